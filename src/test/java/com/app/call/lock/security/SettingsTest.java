/*
 * Tests the Settings tab through MainActivity. Turning protection on walks through usage access
 * and then overlay permission. Each denial shows a toast and leaves the toggle off, and the
 * service is started or stopped with the saved service state kept in step. The password-type
 * dialog switches type directly when the secret for that type exists, and otherwise opens the
 * screen that creates it. The store rows open a store page or a web page depending on which
 * activities can resolve them.
 */
package com.app.call.lock.security;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.call.lock.security.activities.CreatePatternActivity;
import com.app.call.lock.security.activities.MainActivity;
import com.app.call.lock.security.services.MyService;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J11, J12: the Settings tab. */
public class SettingsTest extends AppTestCase {

    /**
     * Sets the usage-stats app op for this app's uid and package, as the system settings screen
     * would.
     */
    private void setUsageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Registers an activity that answers VIEW intents for the scheme, so resolution finds a
     * handler once activity checking is on.
     */
    private void addActivity(String name, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(name, name));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(name, name), filter);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void enableProtectionWalksThroughBothPermissions() {
        ShadowSettings.setCanDrawOverlays(false);
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity main = startMain().get();
        ToggleButton toggle = main.findViewById(R.id.toggle_protect);
        // The row explains usage access in a dialog before sending the user to the settings
        // screen.
        main.findViewById(R.id.layout_enable_protect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        // Access is still ignored on return, so the toast reports the denial, the toggle stays off
        // and the service state stays off.
        shadowOf(main).receiveResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.access_setting_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(PreferenceUtils.getServiceState(app));

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // With usage access held, turning the toggle on goes straight to the overlay permission
        // screen.
        toggle.setChecked(true);
        Intent overlay = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(main).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.overlay_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        // A denied overlay permission also stops MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        toggle.setChecked(true);
        overlay = nextStarted();
        ShadowSettings.setCanDrawOverlays(true);
        // Overlays are granted before the OK result arrives; the service then starts, and its
        // state is saved.
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceUtils.getServiceState(app));

        toggle.setChecked(false);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceUtils.getServiceState(app));
        // With both permissions held, turning the toggle on starts the service without opening any
        // settings screen.
        toggle.setChecked(true);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(nextStarted());

        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // Destroying the service itself also clears the saved state.
        service.destroy();
        assertFalse(PreferenceUtils.getServiceState(app));
    }

    @Test
    public void passwordTypeDialogSwitchesOrCreatesTheType() {
        MainActivity main = startMain().get();
        TextView type = main.findViewById(R.id.tv_pass_type);
        assertEquals(app.getString(R.string.pin_code), type.getText().toString());

        main.findViewById(R.id.layout_password_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_pattern).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent create = nextStarted();
        assertEquals(CreatePatternActivity.class.getName(), create.getComponent().getClassName());
        // Cancelling creation with no pattern stored keeps the PIN type and shows a toast.
        shadowOf(main).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.pattern_has_been_not_setup), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceUtils.getTypeCode(app));

        PreferenceUtils.setPattern("0124", app);
        // The same cancelled result switches to the pattern type once a pattern is stored. So the
        // stored pattern, not the result code, settles the type.
        shadowOf(main).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertEquals(1, PreferenceUtils.getTypeCode(app));
        assertEquals(app.getString(R.string.pattern), type.getText().toString());

        PreferenceUtils.setPinCode("1234", app);
        main.findViewById(R.id.layout_password_type).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_pin).performClick();
        // A PIN already stored lets the dialog switch straight back without opening any screen.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(0, PreferenceUtils.getTypeCode(app));
        assertEquals(app.getString(R.string.pin_code), type.getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.layout_rate_app).performClick();
        assertEquals("market://details?id=com.app.call.lock.security", nextStarted().getDataString());

        // With activity checks on, only registered handlers resolve intents.
        shadowOf(app).checkActivities(true);
        addActivity("web", "http");
        // With only a web handler present, the more-apps row opens the store's website.
        main.findViewById(R.id.layout_more_app).performClick();
        Intent page = nextStarted();
        assertEquals("http", page.getData().getScheme());
        assertEquals("play.google.com", page.getData().getHost());

        addActivity("store", "market");
        // Once a store handler exists, the same row opens a store search instead.
        main.findViewById(R.id.layout_more_app).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Acme%20Apps"), nextStarted().getData());
    }
}

/*
 * Drives MyService with fake usage statistics, phone states and broadcasts, and watches the views
 * it adds to the window manager as lock overlays. bringToFront makes a package the most recently
 * used one, and the service then treats it as the app in front. lock adds rows through DBManager,
 * and overlays reads back what is shown. The PIN overlay and the pattern overlay are each one view
 * reused across apps, so the tests keep the reference and read its texts after the app changes.
 */
package com.app.call.lock.security;

import android.app.Dialog;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.andrognito.patternlockview.PatternLockView;
import com.app.call.lock.security.activities.SplashActivity;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.models.AppObject;
import com.app.call.lock.security.models.ContactObject;
import com.app.call.lock.security.services.MyService;
import com.app.call.lock.security.utils.MyIntent;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J24: the background service and the receivers that start and feed it. */
public class ServiceTest extends AppTestCase {

    /**
     * Set by startService and destroyed after each test, so no polling carries into the next test.
     * It is also used to send a second start command.
     */
    private ServiceController<MyService> service;
    /**
     * Last-used time for the newest usage record. Each bringToFront raises it by 1000 first, so
     * the first call reports 2000 and the next 3000. The latest call always holds the newest time.
     */
    private long used = 1000;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private MyService startService() {
        service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        return service.get();
    }

    /** Brings the app to the front, as the usage statistics report it. */
    private void bringToFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        used += 1000;
        // The wide first and last stamps make the record cover the whole period.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(used).build());
    }

    private List<View> overlays() {
        // Uses the service's base context, whose window manager receives the overlays, and returns
        // the views it currently holds.
        WindowManager wm = (WindowManager) service.get().getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private void lock(String pkg, String name) {
        DBManager.INSTANCE.addAppLock(new AppObject(name, pkg, true, ""));
    }

    @Test
    public void startShowsNotificationAndPollsTheForegroundApp() throws Exception {
        lock("com.example.bank", "Bank");
        PreferenceUtils.setProtectApp(true, app);
        MyService s = startService();
        // The foreground notification asks the user to open the app, and tapping it opens
        // SplashActivity.
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(app.getString(R.string.open_application), n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        idle(400);
        // Nothing locked is in front yet, so polling adds no overlay.
        assertTrue(overlays().isEmpty());
        bringToFront("com.example.bank");
        // Once the locked package is the newest in the usage stats, an overlay appears.
        waitFor(() -> overlays().size() == 1);
    }

    /** Bank and Mail locked behind PIN 1234 and pattern 0248, Bank in front: its PIN overlay. */
    private View bankLockedInFront() throws Exception {
        // The type code stays at its default, so the first overlay is the PIN one.
        PreferenceUtils.setPinCode("1234", app);
        PreferenceUtils.setPattern("0248", app);
        PreferenceUtils.setProtectApp(true, app);
        lock("com.example.bank", "Bank");
        lock("com.example.mail", "Mail");
        // Bank is put in front before the service starts, so the service's first check finds it.
        bringToFront("com.example.bank");
        startService();
        waitFor(() -> overlays().size() == 1);
        return overlays().get(0);
    }

    @Test
    public void lockedAppInFrontGetsPinThenPatternOverlay() throws Exception {
        View pin = bankLockedInFront();
        assertEquals("Bank", text(pin.findViewById(R.id.tv_app_name_pin)));
        RecyclerView keypad = pin.findViewById(R.id.rv_pin);
        tapPin(keypad, "0000");
        assertEquals(app.getString(R.string.pin_incorrect), text(pin.findViewById(R.id.tv_message_pin)));
        idle(500);
        tapPin(keypad, "1234");
        idle(500);
        // The right PIN removes the overlay.
        assertTrue(overlays().isEmpty());
        // A real pause plus idle lets more polls run. Bank is still the newest app, yet it stays
        // unlocked.
        Thread.sleep(700);
        idle(10);
        assertTrue(overlays().isEmpty());

        bringToFront("com.example.mail");
        waitFor(() -> overlays().size() == 1);
        // The same PIN view is shown again, now with Mail's name.
        assertEquals("Mail", text(pin.findViewById(R.id.tv_app_name_pin)));
        pin.findViewById(R.id.tv_cancel_pin).performClick();
        idle(100);
        pin.findViewById(R.id.tv_cancel_pin).performClick();
        // After the second cancel tap, the service has sent the user to the home screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Mail is still locked and in front. Switching to type code 1 replaces the PIN view with a
        // different view, the pattern one.
        PreferenceUtils.setTypeCode(1, app);
        idle(500);
        waitFor(() -> overlays().size() == 1 && overlays().get(0) != pin);
        View pattern = overlays().get(0);
        assertEquals("Mail", text(pattern.findViewById(R.id.tv_app_name_pattern)));
        drawPattern(pattern.findViewById(R.id.pattern_lock_view), "0247");
        assertEquals(app.getString(R.string.pattern_wrong), text(pattern.findViewById(R.id.tv_pattern_message)));
        idle(500);
        drawPattern(pattern.<PatternLockView>findViewById(R.id.pattern_lock_view), "0248");
        idle(500);
        assertTrue(overlays().isEmpty());

        // Bank was unlocked earlier, but it is locked again after another app came to the front.
        bringToFront("com.example.bank");
        waitFor(() -> overlays().size() == 1);
        pattern.findViewById(R.id.tv_pattern_cancel).performClick();
        idle(100);
        pattern.findViewById(R.id.tv_pattern_cancel).performClick();
        idle(500);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void callOverALockedAppTakesItsOverlayAndLeavesTheAppLocked() throws Exception {
        PreferenceUtils.setProtectCall(true, app);
        PreferenceUtils.setProtectAllCall(true, app);
        View pin = bankLockedInFront();
        // All calls are protected, so a call from an unlisted number takes over the existing
        // overlay instead of adding one. The hidden app name marks the call lock.
        app.sendBroadcast(new Intent(MyIntent.HAS_INCOMING).putExtra("NUMBER", "0907654321"));
        idle(10);
        assertEquals(1, overlays().size());
        assertEquals(View.GONE, pin.findViewById(R.id.tv_app_name_pin).getVisibility());
        // The first PIN unlocks only the call. The overlay then returns for Bank with its name
        // shown, and the second PIN unlocks the app.
        tapPin(pin.<RecyclerView>findViewById(R.id.rv_pin), "1234");
        idle(500);
        waitFor(() -> overlays().size() == 1 && pin.findViewById(R.id.tv_app_name_pin).getVisibility() == View.VISIBLE);
        tapPin(pin.<RecyclerView>findViewById(R.id.rv_pin), "1234");
        idle(500);

        PreferenceUtils.setTypeCode(1, app);
        bringToFront("com.example.mail");
        waitFor(() -> overlays().size() == 1 && overlays().get(0) != pin);
        View pattern = overlays().get(0);
        // The same takeover happens on the pattern overlay. The correct pattern clears the call
        // lock, and the overlay stays with the name shown, because Mail is still locked.
        app.sendBroadcast(new Intent(MyIntent.HAS_INCOMING).putExtra("NUMBER", "0907654321"));
        idle(10);
        assertEquals(1, overlays().size());
        assertEquals(View.GONE, pattern.findViewById(R.id.tv_app_name_pattern).getVisibility());
        drawPattern(pattern.findViewById(R.id.pattern_lock_view), "0248");
        idle(300);
        waitFor(() -> overlays().size() == 1 && pattern.findViewById(R.id.tv_app_name_pattern).getVisibility() == View.VISIBLE);
    }

    /**
     * Hands PACKAGE_ADDED to the manifest's receiver for it, as Android does. (Robolectric
     * registers manifest receivers without their data scheme, so sendBroadcast would miss it.)
     */
    private void deliverPackageAdded(String pkg) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Every registered receiver whose filter lists the action gets the intent directly, so
        // data schemes play no part in delivery.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(added.getAction())) {
                w.getBroadcastReceiver().onReceive(app, added);
            }
        }
    }

    @Test
    public void installedAppIsOfferedForLocking() throws Exception {
        startService();
        // The package is installed first, so the dialog can show its name.
        installApp("com.example.notes", "Notes");
        deliverPackageAdded("com.example.notes");
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notes " + app.getString(R.string.has_been_install), text(dialog.findViewById(R.id.tv_add_app_message)));
        // Later closes the dialog without locking anything.
        dialog.findViewById(R.id.tv_later).performClick();
        assertTrue(!dialog.isShowing() && DBManager.INSTANCE.getAllApp().isEmpty());

        // The same install is offered again after Later.
        deliverPackageAdded("com.example.notes");
        idle(10);
        dialog = ShadowDialog.getLatestDialog();
        ImageView icon = dialog.findViewById(R.id.im_app);
        // The icon is set after the dialog shows, so the test waits for it before confirming.
        waitFor(() -> icon.getDrawable() != null);
        dialog.findViewById(R.id.tv_yes).performClick();
        assertTrue(DBManager.INSTANCE.checkAppLocked("com.example.notes"));
        assertEquals("Notes " + app.getString(R.string.has_protected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringingProtectedNumberGetsOverlayUntilTheCallEnds() throws Exception {
        PreferenceUtils.setPinCode("1234", app);
        PreferenceUtils.setProtectCall(true, app);
        DBManager.INSTANCE.addContact(new ContactObject("0901234567", "Alice"));
        startService();
        service.startCommand(0, 2); // started again, as Settings does when it opens with protection on
        // This intent is entry 0 of the broadcast list; the service's own broadcasts follow from
        // entry 1.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(10);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing from a number that is not in the protected list: the service broadcasts
        // HAS_INCOMING with the number, but shows no overlay.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0907654321");
        idle(10);
        assertEquals("0907654321", shadowOf(app).getBroadcastIntents().get(1).getStringExtra("NUMBER"));
        assertTrue(overlays().isEmpty());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle(10);
        // Going back to idle broadcasts HIDE_INCOMING.
        assertEquals(MyIntent.HIDE_INCOMING, shadowOf(app).getBroadcastIntents().get(2).getAction());

        // Ringing from the protected number raises the PIN overlay, and entering the PIN removes
        // it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0901234567");
        idle(10);
        assertEquals(1, overlays().size());
        tapPin(overlays().get(0).<RecyclerView>findViewById(R.id.rv_pin), "1234");
        idle(500);
        assertTrue(overlays().isEmpty());

        PreferenceUtils.setProtectAllCall(true, app);
        // With all calls protected, this short code still adds no overlay, and the broadcast count
        // stays at four.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "*#06#");
        idle(10);
        assertEquals(4, shadowOf(app).getBroadcastIntents().size());
        assertTrue(overlays().isEmpty());
        // Any other number now gets an overlay.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0907654321");
        idle(10);
        assertEquals(1, overlays().size());
        installApp("com.example.notes", "Notes");
        // HIDE_INCOMING sent from another package's context is ignored; only the end of the call
        // removes the overlay.
        app.createPackageContext("com.example.notes", 0).sendBroadcast(new Intent(MyIntent.HIDE_INCOMING));
        idle(10);
        assertEquals(1, overlays().size());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle(10);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItWasOn() {
        // Boot with the saved service state off starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        assertNull(shadowOf(app).getNextStartedService());
        PreferenceUtils.setServiceState(true, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

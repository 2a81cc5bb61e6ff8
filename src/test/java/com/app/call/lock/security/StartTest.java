/*
 * Drives a fresh launch through the shared AppTestCase helpers and checks what it produces first:
 * the splash activity, the database file on disk, a contacts permission request and the new-PIN
 * prompt. It then refuses the request twice. The first time Android would still show a rationale,
 * so a repeat request is expected. The second time it would not, so none is expected.
 */
package com.app.call.lock.security;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.app.call.lock.security.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher start on a fresh install. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherStartsSplashWithPermissionsAndPinScreen() throws Exception {
        assertTrue(app instanceof MyApplication);
        Activity activity = launch().get();
        assertTrue(activity instanceof SplashActivity);
        assertTrue(new File("/data/data/com.app.call.lock.security/databases/AppCallSecurity.db").exists());
        // Passes if READ_CONTACTS is anywhere in the last recorded request, whatever else was
        // asked along with it.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_self_password).getVisibility());
        assertEquals(app.getString(R.string.enter_new_pin),
                text(activity.findViewById(R.id.tv_message)));

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // One result per requested name, all denied, so the results and the names line up index by
        // index.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        answer(activity, asked, refused);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // Compares identity, not equality: a different request object shows that the refusal led
        // to a fresh request.
        assertNotSame(asked, again);
        // Refused with "don't ask again": Android answers at once, so asking again would loop.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        answer(activity, again, refused);
        // The same object means nothing new was requested after the second refusal.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
    }

    /** Hands the user's answer to the activity the way Android does, request flag cleared first. */
    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int[] results) {
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Reached by reflection because this Activity method is not public; it reads the two
        // extras set above to rebuild the names and results.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }
}

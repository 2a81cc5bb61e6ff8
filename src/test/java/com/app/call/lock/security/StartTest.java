package com.app.call.lock.security;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.app.call.lock.security.activities.SplashActivity;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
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
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_self_password).getVisibility());
        assertEquals(app.getString(R.string.enter_new_pin),
                text(activity.findViewById(R.id.tv_message)));
    }
}

/*
 * Runs SplashActivity as the launcher would and checks each way it can end: creating a first PIN,
 * unlocking with a stored PIN or pattern, or cancelling. The message shown after each entry tells
 * which state the screen is in. A successful path must both start MainActivity and finish the
 * splash, while a failure must start nothing. Type code 1 switches the screen from the keypad to
 * the pattern grid.
 */
package com.app.call.lock.security;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.app.call.lock.security.activities.MainActivity;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J5: SplashActivity creates the PIN, unlocks with a PIN or a pattern, and cancels. */
public class LockScreenTest extends AppTestCase {

    /**
     * Runs before every test, so the splash screen starts with the storage, phone and contacts
     * permissions already held.
     */
    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
    }

    /**
     * The success check shared by the tests: the next started activity is MainActivity, and the
     * splash is finishing.
     */
    private static void assertOpensMain(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunCreatesPinAfterMismatch() throws Exception {
        Activity a = launch().get();
        RecyclerView keypad = a.findViewById(R.id.rv_pin);
        // With no stored PIN, the first entry is only remembered, and the screen asks for it
        // again.
        tapPin(keypad, "1234");
        assertEquals(app.getString(R.string.re_enter_pin), text(a.findViewById(R.id.tv_message)));
        idle(300);
        tapPin(keypad, "5678");
        assertEquals(app.getString(R.string.pin_incorrect), text(a.findViewById(R.id.tv_message)));
        // After the mismatch and a pause, the flow starts over from a new first entry rather than
        // asking to confirm again.
        idle(300);
        assertEquals(app.getString(R.string.enter_new_pin), text(a.findViewById(R.id.tv_message)));
        tapPin(keypad, "2468");
        idle(300);
        tapPin(keypad, "2468");
        assertEquals("2468", PreferenceUtils.getPinCode(app));
        assertOpensMain(a);
    }

    @Test
    public void storedPinUnlocksAfterWrongEntryAndBackspace() throws Exception {
        PreferenceUtils.setPinCode("2580", app);
        Activity a = launch().get();
        RecyclerView keypad = a.findViewById(R.id.rv_pin);
        assertEquals(app.getString(R.string.enter_pin), text(a.findViewById(R.id.tv_message)));
        tapPin(keypad, "1111");
        assertEquals(app.getString(R.string.pin_incorrect), text(a.findViewById(R.id.tv_message)));
        // A wrong PIN starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(300);
        // Each < taps the backspace key. The taps 2, 5, 1, remove the 1, 8, 0 leave 2580.
        tapPin(keypad, "251<80");
        assertOpensMain(a);
    }

    @Test
    public void storedPatternUnlocksAfterWrongPattern() throws Exception {
        PreferenceUtils.setTypeCode(1, app);
        PreferenceUtils.setPattern("0125", app);
        Activity a = launch().get();
        PatternLockView grid = a.findViewById(R.id.pattern_splash);
        // 0124 differs from the stored 0125 only in its last cell.
        drawPattern(grid, "0124");
        assertEquals(app.getString(R.string.pattern_wrong), text(a.findViewById(R.id.tv_message_splash_pattern)));
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(500);
        assertEquals(app.getString(R.string.draw_pattern), text(a.findViewById(R.id.tv_message_splash_pattern)));
        drawPattern(grid, "0125");
        assertOpensMain(a);
    }

    @Test
    public void cancelClosesWithoutMainAndBackDoesNothing() throws Exception {
        Activity pin = launch().get();
        // Back is ignored on the lock screen; only the cancel link closes it.
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        pin.findViewById(R.id.tv_splash_cancel_pin).performClick();
        assertTrue(pin.isFinishing());
        assertNull(shadowOf(pin).getNextStartedActivity());

        // Type code 1 makes the next launch show the pattern grid, which has its own cancel link.
        PreferenceUtils.setTypeCode(1, app);
        Activity pattern = launch().get();
        pattern.findViewById(R.id.tv_splash_cancel_pattern).performClick();
        assertTrue(pattern.isFinishing());
        assertNull(shadowOf(pattern).getNextStartedActivity());
    }
}

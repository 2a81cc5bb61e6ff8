/*
 * Drives the password-change flow end to end. Each test stores a PIN or a pattern, taps the change
 * row in MainActivity and checks that the started screen matches the stored type. It then enters a
 * wrong old secret, the right one, a rejected new one and a confirmed new one, asserting the
 * message after each step. The saved value is read back through PreferenceUtils, and the screen
 * must finish once the change is stored.
 */
package com.app.call.lock.security;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.app.call.lock.security.activities.CreatePatternActivity;
import com.app.call.lock.security.activities.CreatePinActivity;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9, J10: Settings' change row opens the creation screen of the stored type. */
public class ChangePasswordTest extends AppTestCase {

    /** Taps Settings' change row in MainActivity and starts the screen it asks for. */
    private Activity openChangeScreen(Class<? extends Activity> expected) {
        Activity main = startMain().get();
        main.findViewById(R.id.layout_change_self_pin).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails here if the row opens the creation screen of the other type.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is built from the captured intent, so it receives whatever extras the change
        // row put in it.
        Activity screen = Robolectric.buildActivity(expected, next).setup().get();
        idle(100);
        return screen;
    }

    @Test
    public void changePinChecksOldThenConfirmsNew() {
        PreferenceUtils.setPinCode("1234", app);
        Activity a = openChangeScreen(CreatePinActivity.class);
        RecyclerView keypad = a.findViewById(R.id.rv_pin_create);
        assertEquals(app.getString(R.string.enter_old_pin), text(a.findViewById(R.id.tv_pin_message)));
        // A wrong old PIN is rejected before any new PIN is asked for.
        tapPin(keypad, "0000");
        assertEquals(app.getString(R.string.old_pin_incorrect), text(a.findViewById(R.id.tv_pin_message)));
        idle(300);
        tapPin(keypad, "1234");
        idle(300);
        assertEquals(app.getString(R.string.enter_new_pin), text(a.findViewById(R.id.tv_pin_message)));
        tapPin(keypad, "5555");
        idle(300);
        // The entries 5555 and then 6666 do not match, so nothing is saved and the flow asks for a
        // new PIN again.
        tapPin(keypad, "6666");
        assertEquals(app.getString(R.string.new_pin_incorrect), text(a.findViewById(R.id.tv_pin_message)));
        idle(300);
        tapPin(keypad, "7777");
        idle(300);
        tapPin(keypad, "7777");
        // Only the matching pair 7777 and 7777 reaches the preferences.
        assertEquals("7777", PreferenceUtils.getPinCode(app));
        idle(300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePatternChecksOldAndLengthThenConfirmsNew() {
        // Type code 1 selects the pattern, which makes the change row open CreatePatternActivity
        // instead of CreatePinActivity.
        PreferenceUtils.setTypeCode(1, app);
        PreferenceUtils.setPattern("0124", app);
        Activity a = openChangeScreen(CreatePatternActivity.class);
        PatternLockView grid = a.findViewById(R.id.pattern_lock_view);
        drawPattern(grid, "0125");
        assertEquals(app.getString(R.string.old_password_wrong), text(a.findViewById(R.id.tv_pattern_message)));
        idle(500);
        drawPattern(grid, "0124");
        idle(200);
        // A three-cell pattern fails the length check; 3678, with four cells, is accepted.
        drawPattern(grid, "345");
        assertEquals(app.getString(R.string.pattern_min), text(a.findViewById(R.id.tv_pattern_message)));
        idle(500);
        drawPattern(grid, "3678");
        idle(300);
        assertEquals(app.getString(R.string.re_draw_pattern), text(a.findViewById(R.id.tv_pattern_message)));
        drawPattern(grid, "3678");
        assertEquals("3678", PreferenceUtils.getPattern(app));
        // The pattern is saved at once, but the screen closes only after a short delay.
        assertFalse(a.isFinishing());
        idle(200);
        assertTrue(a.isFinishing());
    }
}

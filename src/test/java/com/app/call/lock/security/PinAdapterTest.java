/*
 * Hosts PinAdapter in a bare activity with a three-column grid and a PIN length of 4. It records
 * each listener call as text and compares the whole sequence at the end, so both the order of
 * calls and any missing or extra call are checked.
 */
package com.app.call.lock.security;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.call.lock.security.adapter.PinAdapter;
import com.app.call.lock.security.interfaces.PinListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The keypad rules under every PIN screen: length, completion once, backspace (also on an empty PIN). */
public class PinAdapterTest extends AppTestCase {

    @Test
    public void keypadCompletesOnceAtLengthAndBackspaceShortens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        RecyclerView keypad = new RecyclerView(activity);
        keypad.setLayoutManager(new GridLayoutManager(activity, 3));
        keypad.setAdapter(new PinAdapter(activity, 4, new PinListener() {
            public void onCompleted(String pin) { events.add("done " + pin); }
            public void onPinLengthChanged(int length, String pin) { events.add(length + " " + pin); }
            public void onEmpty() { events.add("empty"); }
        }));
        activity.setContentView(keypad);
        idle(10);
        // Position 11 is the last cell of the fourth row, the backspace key. Its icon is hidden
        // while the PIN is empty.
        RecyclerView.ViewHolder back = keypad.findViewHolderForAdapterPosition(11);
        assertEquals(View.GONE, back.itemView.findViewById(R.id.image).getVisibility());
        tapPin(keypad, "<");
        // Backspace on an empty PIN fires no callback, not even onEmpty.
        assertEquals("[]", events.toString());
        tapPin(keypad, "19<0");
        idle(10);
        assertEquals(View.VISIBLE, keypad.findViewHolderForAdapterPosition(11)
                .itemView.findViewById(R.id.image).getVisibility());
        tapPin(keypad, "567");
        tapPin(keypad, "<");
        // Trace: 1, 9, backspace and 0 give 1 1, 2 19, 1 1 and 2 10. Then 5 gives 3 105. The 6
        // reaches four digits, so onCompleted takes the place of the length event. The 7 is
        // ignored at full length, and the last backspace gives 3 105.
        assertEquals("[1 1, 2 19, 1 1, 2 10, 3 105, done 1056, 3 105]", events.toString());
    }
}

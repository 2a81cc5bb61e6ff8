/*
 * Installs three fake launcher apps, opens MainActivity and drives the app-protect page. It checks
 * the list's order, the lock toggles and their toasts, the protect-all button, and the switch that
 * needs the service turned on. Each test starts from the base class's fresh database and Glide.
 */
package com.app.call.lock.security;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.call.lock.security.activities.MainActivity;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.fragment.AppFragment;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J13-J15: the App protect tab, on a screen tall enough to show every row. */
@Config(qualifiers = "h800dp")
public class AppProtectTest extends AppTestCase {

    private MainActivity main;
    private RecyclerView list;

    private void openTab() throws Exception {
        // Labels of mixed case show the sort order: "apple" is listed after "Zoom", so the
        // ordering puts uppercase before lowercase.
        installApp("com.example.zoom", "Zoom");
        installApp("com.example.apple", "apple");
        installApp("com.example.maps", "Maps");
        main = startMain().get();
        // Index 1 selects the page that holds rv_app.
        main.<android.support.v4.view.ViewPager>findViewById(R.id.view_paper_ac_main).setCurrentItem(1);
        list = main.findViewById(R.id.rv_app);
        // Four rows means the three installed apps plus this app itself, which also has a launcher
        // activity. The test waits on both counts: the adapter has its data, and every row has
        // been laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
    }

    private View row(int i) {
        // Rows that are not laid out give a null holder; the tall screen set on the class keeps
        // all four laid out.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private String name(int i) {
        return text(row(i).findViewById(R.id.tv_item_app));
    }

    private boolean toggled(int i) {
        return ((ToggleButton) row(i).findViewById(R.id.toggle_item_lock)).isChecked();
    }

    @Test
    public void listsLaunchableAppsSortedAndLocksThem() throws Exception {
        // Locking Maps before the tab opens makes its toggle start checked. The icon is left empty
        // because only the lock flag matters here.
        DBManager.INSTANCE.addAppLock(new com.app.call.lock.security.models.AppObject("Maps", "com.example.maps", true, ""));
        openTab();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(name(i));
        }
        // This app's own label comes first, then Maps, Zoom and apple, in the case-sensitive
        // order.
        assertEquals("[Call Lock Security, Maps, Zoom, apple]", names.toString());
        // The icon arrives through an asynchronous Glide load, so the test polls for a drawable.
        waitFor(() -> ((ImageView) row(0).findViewById(R.id.img_item_app)).getDrawable() != null);
        assertTrue(toggled(1));
        assertFalse(toggled(2));

        // Row 2 is Zoom. Its toggle stores the lock and shows the label followed by the "locked"
        // text.
        row(2).findViewById(R.id.toggle_item_lock).performClick();
        assertTrue(DBManager.INSTANCE.checkAppLocked("com.example.zoom"));
        assertEquals("Zoom " + app.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
        // Tapping the whole Maps row, not its toggle, also flips the lock; the idle call runs the
        // work posted by the tap.
        row(1).performClick();
        idle(10);
        assertFalse(DBManager.INSTANCE.checkAppLocked("com.example.maps"));
        assertFalse(toggled(1));
        assertEquals("Maps " + app.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());
        // Detaching and attaching the fragment rebuilds its view, so the list must be loaded again
        // from the database.
        rebuildView(main, AppFragment.class);
        list = main.findViewById(R.id.rv_app);
        Thread.sleep(300);
        waitFor(() -> list.getChildCount() == 4);
        // Four rows, not eight, shows that the reload replaces the rows instead of appending to
        // them.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void protectAllThenCancelAll() throws Exception {
        openTab();
        TextView selectAll = main.findViewById(R.id.tv_select_all);
        assertEquals(app.getString(R.string.protect_all), selectAll.getText().toString());
        // One tap locks every listed app and switches the label to "cancel all".
        selectAll.performClick();
        idle(10);
        assertEquals(app.getString(R.string.cancel_all), selectAll.getText().toString());
        // Four stored apps means this app is locked too, along with the three installed ones.
        assertEquals(4, DBManager.INSTANCE.getAllApp().size());
        assertTrue(toggled(3));
        selectAll.performClick();
        idle(10);
        assertEquals(app.getString(R.string.protect_all), selectAll.getText().toString());
        // The second tap unlocks all four and turns the last row's toggle off.
        assertEquals(0, DBManager.INSTANCE.getAllApp().size());
        assertFalse(toggled(3));
    }

    @Test
    public void appProtectionNeedsProtectionEnabled() throws Exception {
        openTab();
        ToggleButton toggle = main.findViewById(R.id.toggle_protect_app);
        // With the service off, the tap only shows a toast; both the toggle and the stored
        // preference stay off.
        main.findViewById(R.id.layout_protect_app).performClick();
        assertEquals(app.getString(R.string.enable_protect_first), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(PreferenceUtils.isProtectApp(app));

        // The service state is set straight in the preferences. The next tap succeeds, so it is
        // read at tap time.
        PreferenceUtils.setServiceState(true, app);
        main.findViewById(R.id.layout_protect_app).performClick();
        assertTrue(toggle.isChecked());
        assertTrue(PreferenceUtils.isProtectApp(app));
    }
}

/*
 * Exercises the frame MainActivity puts around its three pages. It covers the tab strip with its
 * custom views, the toolbar title that follows the pager, the hidden ad bar, results delivered to
 * a recreated activity, and the rate dialog that back opens. The rate test presses back three
 * times in a row, and the third press depends on the preference written during the second.
 */
package com.app.call.lock.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.app.call.lock.security.activities.MainActivity;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6, J7: MainActivity's tabs, toolbar title, ad bar and the rate dialog on back. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void threeTabsWithIconsAndTitlesFollowThePages() {
        MainActivity main = startMain().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout_ac_main);
        ViewPager pager = main.findViewById(R.id.view_paper_ac_main);
        assertEquals(3, tabs.getTabCount());
        // Expected titles in tab order. Each title must appear in its tab and, once its page is
        // current, in the toolbar.
        int[] titles = {R.string.settings, R.string.app_protect, R.string.call_protect};
        for (int i = 0; i < 3; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(app.getString(titles[i]), text(tab.findViewById(R.id.tv_tab)));
            assertTrue(((android.widget.ImageView) tab.findViewById(R.id.im_tab)).getDrawable() != null);
            pager.setCurrentItem(i);
            assertEquals(app.getString(titles[i]), text(main.findViewById(R.id.tv_toolbar_title)));
        }
        // The ad bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_ads_3).getVisibility());
    }

    @Test
    public void resultsAfterTheActivityIsRecreatedReachTheShownSettingsPage() {
        PreferenceUtils.setPinCode("1234", app);
        PreferenceUtils.setPattern("0124", app);
        Bundle state = new Bundle();
        // The first instance saves its state and is fully destroyed, so the second is created from
        // that bundle.
        startMain().saveInstanceState(state).pause().stop().destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create(state).start();
        // Android hands a pending result over before onResume, while the pages are not built yet.
        shadowOf(again.get()).callOnActivityResult(12, Activity.RESULT_OK, null);
        again.resume().visible();
        idle(100);
        // The result is delivered again once the pages exist. With both a PIN and a pattern
        // stored, the same OK result makes the settings page show the pattern label.
        shadowOf(again.get()).callOnActivityResult(12, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.pattern), text(again.get().findViewById(R.id.tv_pass_type)));
    }

    @Test
    public void backAsksForRatingUntilToldNotTo() {
        MainActivity main = startMain().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        // OK on the rate dialog opens the store page for this package and closes the activity.
        dialog.findViewById(R.id.tv_rate_ok).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.app.call.lock.security", store.getDataString());
        assertTrue(main.isFinishing());

        main = startMain().get();
        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_dont_ask)).setChecked(true);
        dialog.findViewById(R.id.tv_not).performClick();
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtils.isShowRate(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        main = startMain().get();
        main.onBackPressed();
        // With that preference cleared, back closes the activity at once. The latest dialog is
        // still the previous one, so no new dialog was created.
        assertTrue(main.isFinishing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}

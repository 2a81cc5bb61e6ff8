/*
 * Hosts three tabbed pages (settings, app protection and call protection) in a ViewPager and keeps
 * the toolbar title in step with the selected page. onCreate looks up the views, then builds the
 * pages and tab views one main-thread turn later. Until that happens the fragments list is empty,
 * and both result handlers check for this before routing. Activity and permission results are
 * forwarded by request code to a fixed page index, and back may open a rating dialog before the
 * activity closes.
 */
package com.app.call.lock.security.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.adapter.ViewPagerAdapter;
import com.app.call.lock.security.dialog.RateAppDialog;
import com.app.call.lock.security.fragment.AppFragment;
import com.app.call.lock.security.fragment.CallFragment;
import com.app.call.lock.security.fragment.SettingsFragment;
import com.app.call.lock.security.utils.Ads;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.app.call.lock.security.utils.Utils;
import com.zer.android.newsdk.ZAndroidSDK;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The result handlers route each of these codes to a fixed index in fragments: codes 1, 2, 11
     * and 12 go to index 0, and code 40 and permission code 3 go to index 2.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1;
    private static final int ACCESS_SETTING_REQUEST_CODE = 2;
    private static final int PERMISSION_REQUEST_CODE = 3;
    private static final int CREATE_PIN_REQUEST_CODE_FROM_DIALOG = 11;
    private static final int CREATE_PATTERN_REQUEST_CODE_FROM_DIALOG = 12;
    private static final int PICK_CONTACT_CODE = 40;
    private Toolbar appToolbar;
    private TextView tvToolbarTitle;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * These three lists run in parallel, one entry per page at the same index: 0 is settings, 1 is
     * app protection, 2 is call protection. onPageSelected and the result routing both depend on
     * this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Integer> tabIcons = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    private RelativeLayout layoutAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        declareUI();
        // doInBackground does no work, so onPostExecute runs on the main thread soon after
        // onCreate returns. Page setup happens there, so fragments stays empty until then.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setViewPaper();
                // Must run after setViewPaper, because it reads mViewPagerAdapter and needs the
                // pager's adapter in order to create the tabs.
                setTabsIcon();
            }
        }.execute();

        IntentFilter filter = new IntentFilter();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {

                }
            }
        };
        registerReceiver(mReceiver, filter);
        layoutAds = findViewById(R.id.layout_ads_3);
        ZAndroidSDK.init(this);
        // The callbacks show or hide the ad container: it is hidden on an error and visible once
        // an ad loads or opens.
        Ads.b(this, layoutAds, new Ads.OnAdsListener() {
            @Override
            public void onError() {
                layoutAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                layoutAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                layoutAds.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ads.f(this);
    }

    private void initView() {
        appToolbar = findViewById(R.id.app_toolbar);
        // The title view is looked up inside the toolbar, and both declareUI and onPageSelected
        // write to it.
        tvToolbarTitle = appToolbar.findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(appToolbar);
        mViewPager = findViewById(R.id.view_paper_ac_main);
        mTabLayout = findViewById(R.id.tab_layout_ac_main);
    }

    private void declareUI() {
        // Matches page 0, the settings page that the pager shows first.
        tvToolbarTitle.setText(getString(R.string.settings));
    }

    private void setViewPaper() {
        fragments.add(new SettingsFragment());
        fragments.add(new AppFragment());
        fragments.add(new CallFragment());
        tabTitles.add(getString(R.string.settings));
        tabTitles.add(getString(R.string.app_protect));
        tabTitles.add(getString(R.string.call_protect));
        tabIcons.add(R.drawable.ic_setting_selector);
        tabIcons.add(R.drawable.ic_app_selector);
        tabIcons.add(R.drawable.ic_call_selector);
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this, fragments,
                tabTitles,tabIcons);
        mViewPager.setAdapter(mViewPagerAdapter);
        // With three pages and a limit of 3, every page stays within the limit of any other, so
        // all three fragments are kept alive while off screen.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0, and any index outside 1 and 2, falls to the settings title.
                switch (position) {
                    case 1:
                        tvToolbarTitle.setText(getString(R.string.app_protect));
                        break;
                    case 2:
                        tvToolbarTitle.setText(getString(R.string.call_protect));
                        break;
                    default:
                        tvToolbarTitle.setText(getString(R.string.settings));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setTabsIcon() {
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager creates the tabs from the adapter, so the custom views can only be
        // set after it. Each tab at index i gets the adapter's view for page i.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mViewPagerAdapter.getTabView(i));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1, 2, 11 and 12 go to the settings fragment at index 0, and code 40 goes to the
        // call fragment at index 2. Any other code goes to the default handling. A result that
        // comes before the pages are built again, after the activity was recreated, is dropped.
        switch (requestCode) {
            case OVERLAY_PERMISSION_REQUEST_CODE:
                if (!fragments.isEmpty() && fragments.get(0) != null) {
                    fragments.get(0).onActivityResult(requestCode,resultCode, data);
                }
                break;
            case ACCESS_SETTING_REQUEST_CODE:
            {
                if (!fragments.isEmpty() && fragments.get(0) != null) {
                    fragments.get(0).onActivityResult(requestCode,resultCode, data);
                }
                break;}
            case PICK_CONTACT_CODE:
                // Checking isEmpty is enough before get(2), because setViewPaper adds all three
                // fragments together, so a list that is not empty always has index 2.
                if (!fragments.isEmpty() && fragments.get(2) != null) {
                    fragments.get(2).onActivityResult(requestCode,resultCode, data);
                }
                break;
            case CREATE_PIN_REQUEST_CODE_FROM_DIALOG:
                if (!fragments.isEmpty() && fragments.get(0) != null) {
                    fragments.get(0).onActivityResult(requestCode,resultCode, data);
                }
                break;
            case CREATE_PATTERN_REQUEST_CODE_FROM_DIALOG:
                if (!fragments.isEmpty() && fragments.get(0) != null) {
                    fragments.get(0).onActivityResult(requestCode,resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the preference allows it, back opens the dialog instead of closing. Both buttons
        // finish the activity, and rate also calls Utils.rateApp first.
        if (PreferenceUtils.isShowRate(this)) {
            RateAppDialog dialog = new RateAppDialog(this, new RateAppDialog.EventButtonClicked() {
                @Override
                public void cancelClicked() {
                    finish();
                }

                @Override
                public void rateClicked() {
                    Utils.rateApp(MainActivity.this);
                    finish();
                }
            });
            // A transparent window background lets only the dialog's own layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Permission results for code 3 go to the call page at index 2, with the same
                // empty-list guard used for activity results.
                if (!fragments.isEmpty() && fragments.get(2) != null) {
                    fragments.get(2).onRequestPermissionsResult(requestCode, permissions,
                            grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver call made in onCreate.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}

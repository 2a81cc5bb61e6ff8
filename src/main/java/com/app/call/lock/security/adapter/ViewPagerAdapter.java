package com.app.call.lock.security.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.call.lock.security.R;

import java.util.ArrayList;

/**
 * Pages over the fragments, with one title and one icon per page at the same index.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    private ArrayList<Integer> tabIcons;

    public ViewPagerAdapter(FragmentManager fm, Context mContext, ArrayList<Fragment> fragments,
                            ArrayList<String> tabTitles, ArrayList<Integer> tabIcons) {
        super(fm);
        this.mContext = mContext;
        this.fragments = fragments;
        this.tabTitles = tabTitles;
        this.tabIcons = tabIcons;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After the activity is recreated, the pager shows the fragments that the fragment manager
     * restored, not the new ones in the list; the list is pointed at the shown ones, so that
     * results handed on by index reach them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    /**
     * The tab's custom view: its icon above its title.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_tab, null);
        ((ImageView) v.findViewById(R.id.im_tab)).setImageResource(tabIcons.get(position));
        ((TextView) v.findViewById(R.id.tv_tab)).setText(tabTitles.get(position));
        return v;
    }
}

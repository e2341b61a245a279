/*
 * Pager adapter over tabs added in order with addFragment. fragments and titles are parallel
 * lists, so index i gives both the page and its tab title.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public static void logPosition(int position) {
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        logPosition(position);
        // position must lie within 0 to getCount()-1, else get throws.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title, Bundle bundle) {
        // Arguments are set before the fragment joins the list, since setArguments has to happen
        // before the fragment is attached.
        fragment.setArguments(bundle);
        fragments.add(fragment);
        titles.add(title);
    }

    public FragmentTabsAdapter(Context context, FragmentManager fm) {
        super(fm);
    }
}

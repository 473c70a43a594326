/*
 * Pages tutorial layouts in a ViewPager, creating a new ANTutorialPageFragment for the layout id
 * at each position.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvalio.antecipadosdk.Activity.Tutorial.ANTutorialPageFragment;
import com.ixvalio.antecipadosdk.R;

import java.util.List;

public class ANTutorialPagerAdapter extends FragmentStatePagerAdapter {

    @NonNull private final List<Integer> listViews;

    public ANTutorialPagerAdapter(@NonNull FragmentManager fm, @NonNull List<Integer> listViews) {
        super(fm);
        this.listViews = listViews;
        // Appends the closing antecipado_tutorial_end layout to the caller's own list, so the page
        // count is one more than the ids passed in; for example, three ids give four pages.
        setupLastView();
    }

    private void setupLastView() {
        listViews.add(R.layout.antecipado_tutorial_end);
    }

    @Override public Fragment getItem(int position) {
        return new ANTutorialPageFragment(listViews.get(position));
    }

    @Override public int getCount() {
        return listViews.size();
    }
}

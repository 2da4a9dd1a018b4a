/*
 * Supplies the three pages of the recipe editor to a ViewPager: summary at 0, steps at 1 and
 * ingredients at 2. Each page is a fragment built from the same recipe key, and tab titles come
 * from string resources. FragmentPagerAdapter calls getItem only for a page that has no fragment
 * yet. setPrimaryItem records the page now shown, and getCurrentFragment lets the host pass
 * actions to it.
 */
package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.fragments.EditRecipeIngredientsFragment;
import com.dramerio.dev.saltea.fragments.EditRecipeStepsFragment;
import com.dramerio.dev.saltea.fragments.EditRecipeSummaryFragment;

/**
 * Pages of the edit recipe screen: summary, steps and ingredients. It also remembers the page on
 * screen, which receives the FAB clicks and the dialog callbacks.
 */
public class EditRecipeSectionsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private String mRecipeKey;
    private Fragment mCurrentFragment;

    public EditRecipeSectionsPagerAdapter(FragmentManager fm, Context context, String recipeKey) {
        super(fm);
        mContext = context;
        mRecipeKey = recipeKey;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = EditRecipeSummaryFragment.newInstance(mRecipeKey);
                break;
            case 1:
                fragment = EditRecipeStepsFragment.newInstance(mRecipeKey);
                break;
            // Any position other than 0 and 1 lands here; getCount keeps positions within 0 to 2,
            // so this is position 2.
            default:
                fragment = EditRecipeIngredientsFragment.newInstance(mRecipeKey);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        switch (position) {
            case 0:
                title = mContext.getString(R.string.tab_summary);
                break;
            case 1:
                title = mContext.getString(R.string.tab_steps);
                break;
            default:
                title = mContext.getString(R.string.tab_ingredients);
        }
        return title;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this as the shown page changes, so mCurrentFragment is null until the
        // first call and then follows the visible page.
        mCurrentFragment = (Fragment) object;
    }

    /**
     * @return the fragment on screen
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}

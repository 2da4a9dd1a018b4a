package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.fragments.ShowRecipeIngredientsFragment;
import com.dramerio.dev.saltea.fragments.ShowRecipeStepsFragment;
import com.dramerio.dev.saltea.fragments.ShowRecipeSummaryFragment;

/**
 * Pages of the show recipe screen: summary, ingredients and steps. It also remembers the page on
 * screen and the FragmentManager tag of the steps page.
 */
public class ShowActivitySectionsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private String mRecipeName;
    private String mStepKey;
    private Fragment mCurrentFragment;
    private String mStepFragmentTag;

    public ShowActivitySectionsPagerAdapter(FragmentManager fm, Context context, String recipeName,
                                            String stepKey) {
        super(fm);
        mContext = context;
        mRecipeName = recipeName;
        mStepKey = stepKey;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = ShowRecipeSummaryFragment.newInstance(mRecipeName);
                break;
            case 1:
                fragment = ShowRecipeIngredientsFragment.newInstance(mRecipeName);
                break;
            default:
                // The step key, when given, makes the steps page scroll to that step.
                fragment = ShowRecipeStepsFragment.newInstance(mRecipeName, mStepKey);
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
                title = mContext.getString(R.string.tab_ingredients);
                break;
            default:
                title = mContext.getString(R.string.tab_steps);
        }
        return title;
    }

    /**
     * The fragment returned here carries the tag the FragmentManager knows it by, so the steps
     * page's tag is kept for getStepFragmentTag.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 2) {
            mStepFragmentTag = fragment.getTag();
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentFragment = (Fragment) object;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged detach and attach every page again, so their views
     * are rebuilt from the recipe.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * @return the fragment on screen
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * @return the FragmentManager tag of the steps page, null until that page has been created
     */
    public String getStepFragmentTag() {
        return mStepFragmentTag;
    }
}

/*
 * Fills a summary screen for one recipe: a people-served icon, the total preparation time in
 * minutes, up to five category icons and the description. onCreate loads the recipe by name from a
 * Realm kept open until onDestroy, and onCreateView reads every shown value from that recipe when
 * the view is built.
 */
package com.dramerio.dev.saltea.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Recipe;

import io.realm.Realm;

/*
 * This fragment shows to the user a summary of the recipe, which it's useful for knowing before
 * starting cooking this recipe
 */
public class ShowRecipeSummaryFragment extends Fragment {

    private static final String ARG_RECIPE_NAME = "recipe";

    private Recipe mRecipe;
    private Realm mRealm;

    public static ShowRecipeSummaryFragment newInstance(String recipeName) {
        ShowRecipeSummaryFragment fragment = new ShowRecipeSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_NAME, recipeName);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowRecipeSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String recipeName = getArguments().getString(ARG_RECIPE_NAME);
            mRealm = Realm.getDefaultInstance();
            mRecipe = mRealm.where(Recipe.class).equalTo("name", recipeName).findFirst();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_recipe_summary, container, false);

        ImageView peopleServed = rootView.findViewById(R.id.summary_people_served);
        // peopleServed is stored as text; only the five listed values pick an icon, and any other
        // value keeps the image from the layout.
        switch (mRecipe.getPeopleServed()) {
            case "1":
                peopleServed.setImageResource(R.drawable.ic_ps_1);
                break;
            case "2":
                peopleServed.setImageResource(R.drawable.ic_ps_2);
                break;
            case "3":
                peopleServed.setImageResource(R.drawable.ic_ps_3);
                break;
            case "4":
                peopleServed.setImageResource(R.drawable.ic_ps_4);
                break;
            case ">4":
                peopleServed.setImageResource(R.drawable.ic_ps_plus);
                break;
        }

        TextView tVPrepTime = rootView.findViewById(R.id.summary_prep_time);
        // Sums totalTime over all steps and divides by 60 in long arithmetic, so totals of 300 and
        // 630 give 930 and show as 15, dropping the remainder.
        long prepTime = ((long) mRecipe.getSteps().sum("totalTime")) / 60;
        tVPrepTime.setText(getString(R.string.summary_prep_time, prepTime));

        ImageView[] sumCat = {  rootView.findViewById(R.id.summary_cat1), rootView.findViewById(R.id.summary_cat2),
                rootView.findViewById(R.id.summary_cat3), rootView.findViewById(R.id.summary_cat4),
                rootView.findViewById(R.id.summary_cat5)  };

        int i;
        // Each category string is used as a drawable resource name in this app's package, and
        // Picasso loads that resource into the matching slot.
        for (i = 0; i < mRecipe.getCategories().size(); i++) {
            sumCat[i].setVisibility(View.VISIBLE);
            int id = getResources().getIdentifier(mRecipe.getCategories().get(i).getCategory(), "drawable", getContext().getPackageName());
            Picasso.with(getContext()).load(id).into(sumCat[i]);
        }
        // i carries on from the first loop, so only the slots after the last category are hidden,
        // up to Recipe.MAX_CATEGORIES.
        for(;i<Recipe.MAX_CATEGORIES;i++) {
            sumCat[i].setVisibility(View.GONE);
        }

        TextView summaryText = rootView.findViewById(R.id.summary_text);
        summaryText.setText(mRecipe.getDescription());

        return rootView;
    }

}

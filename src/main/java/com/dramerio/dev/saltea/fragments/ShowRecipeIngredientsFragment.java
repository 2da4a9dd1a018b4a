/*
 * Lists one recipe's ingredients. newInstance puts the recipe name in the arguments, onCreate
 * opens a Realm and finds the first Recipe with that name, onCreateView gives that recipe's
 * ingredient list to IngredientsFragmentAdapter in a vertical RecyclerView, and onDestroy closes
 * the Realm.
 */
package com.dramerio.dev.saltea.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.adapters.IngredientsFragmentAdapter;
import com.dramerio.dev.saltea.data.Recipe;

import io.realm.Realm;

/*
 * This fragment shows the ingredients of the recipe. Tapping one adds it to the shopping list or
 * takes it out.
 */
public class ShowRecipeIngredientsFragment extends Fragment {

    private static final String ARG_RECIPE_NAME = "recipe";

    private Recipe mRecipe;
    private Realm mRealm;

    public static ShowRecipeIngredientsFragment newInstance(String recipeName) {
        ShowRecipeIngredientsFragment fragment = new ShowRecipeIngredientsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_NAME, recipeName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * name travels in the arguments Bundle.
     */
    public ShowRecipeIngredientsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment is built through newInstance; otherwise
        // neither field is set, and onCreateView needs mRecipe.
        if (getArguments() != null) {
            String recipeName = getArguments().getString(ARG_RECIPE_NAME);
            mRealm = Realm.getDefaultInstance();
            // The Realm stays open because onCreateView reads mRecipe, a managed object, after
            // onCreate returns. onDestroy closes it.
            mRecipe = mRealm.where(Recipe.class).equalTo("name", recipeName).findFirst();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mRealm is null when onCreate had no arguments; the isClosed check keeps close from
        // running twice.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_recipe_ingredients, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.ingredients_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets the recipe's live managed list, which is read through the Realm opened
        // in onCreate.
        IngredientsFragmentAdapter adapter = new IngredientsFragmentAdapter(getContext(), mRecipe.getIngredients());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

}

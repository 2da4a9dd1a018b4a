package com.dramerio.dev.saltea.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.SimpleItemTouchHelperCallback;
import com.dramerio.dev.saltea.adapters.EditIngredientsAdapter;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.dialogs.AddIngredientDialog;

import io.realm.Realm;

/**
 *
 * An EditRecipeIngredientsFragment is a {@link Fragment} subclass includes a {@link RecyclerView}
 *
 */
public class EditRecipeIngredientsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the recipe key and onCreate reads it back.
     */
    private static final String ARG_RECIPE_KEY = "recipeKey";

    // References to Realm DB
    private Realm mRealm;
    /**
     * Managed object read through mRealm, so it is only usable while mRealm is open; onDestroy
     * closes mRealm.
     */
    private Recipe mRecipe;

    private EditIngredientsAdapter mAdapter;

    public EditRecipeIngredientsFragment() {
    }

    /**
     *
     * @param recipeKey The key of the recipe to be shown in {@link EditIngredientsAdapter}
     * @return A new instance of fragment EditRecipeIngredientsFragment.
     */
    public static EditRecipeIngredientsFragment newInstance(String recipeKey) {

        // The key travels in the arguments Bundle rather than a constructor so the fragment keeps
        // it when the framework recreates it through the empty constructor.
        EditRecipeIngredientsFragment fragment = new EditRecipeIngredientsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_KEY, recipeKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Get the recipe from DB
            String recipeKey = getArguments().getString(ARG_RECIPE_KEY);
            // This Realm stays open until onDestroy. onCreateView reads mRecipe, so the fragment
            // must be built with newInstance.
            mRealm = Realm.getDefaultInstance();
            mRecipe = mRealm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // mRealm is null when no arguments were given, and the isClosed check prevents a second
        // close.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_recipe_ingredients, container, false);

        // Get a reference to the RecyclerView
        RecyclerView recyclerView = rootView.findViewById(R.id.edit_recipe_ing_rv);
        recyclerView.setHasFixedSize(true);

        // Set the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Set the divider decorator
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Instantiate the adapter
        mAdapter = new EditIngredientsAdapter(getContext(),
                mRecipe.getIngredients(),
                mRealm);
        recyclerView.setAdapter(mAdapter);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return rootView;
    }

    /**
     * Called when the FAB is clicked
     */
    public void onFabClick() {

        // Create a new AddIngredientDialog so the user can add a new ingredient
        FragmentActivity fa = (FragmentActivity) getContext();

        DialogFragment editIngFragment = new AddIngredientDialog();
        editIngFragment.show(fa.getSupportFragmentManager(), "editIngredient");
    }

    /**
     * Called when an {@link Ingredient} is saved
     * @param ing The new {@link Ingredient}
     * @param origIng The original Ingredient
     */
    public void onIngredientSave(Ingredient ing, Ingredient origIng) {

        // An edit whose quantity, type and name all equal the original writes nothing. These
        // getters on origIng must not return null here.
        if (    origIng != null &&
                origIng.getQuantity().equals(ing.getQuantity()) &&
                origIng.getType().equals(ing.getType()) &&
                origIng.getName().equals(ing.getName())) {

            Log.i("EDIT_RECIPE_ING_FRAG", "Nothing changed so nothing saved");
        }
        else {

            // The user wants to change a pre-existing ingredient
            if (origIng != null) {

                // Get the original ingredient from the DB
                Ingredient ingToChange = mRecipe.getIngredients().where().
                        equalTo("key", origIng.getKey()).
                        findFirst();

                // Make sure the ingredient is still valid
                if (ingToChange.isValid()) {

                    // If the ingredient has been already modified for
                    //  shopping purposes we don't generate a new one
                    if (ingToChange.getShopping() != Ingredient.SHOPPING_NOT_FOR_SHOPPING) {
                        // Generate a copy of the original
                        Ingredient ingToShop = new Ingredient();
                        // The copy gets its own key, so the key lookup on the recipe list keeps
                        // finding the edited original.
                        ingToShop.setKey();
                        ingToShop.setName(ingToChange.getName());
                        ingToShop.setQuantity(ingToChange.getQuantity());
                        ingToShop.setType(ingToChange.getType());
                        ingToShop.setShopping(ingToChange.getShopping());
                        // The copy keeps the old values and shopping state but is marked as not in
                        // the recipe.
                        ingToShop.setIsInRecipe(false);

                        // Inserting the copy and editing the original share one transaction, so
                        // both are committed together.
                        mRealm.beginTransaction();
                        mRealm.copyToRealm(ingToShop);

                        // Once the original is set to 2 here, later edits take the else branch and
                        // only overwrite it.
                        ingToChange.setName(ing.getName());
                        ingToChange.setType(ing.getType());
                        ingToChange.setQuantity(ing.getQuantity());
                        ingToChange.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);

                        mRealm.commitTransaction();
                    }
                    else {
                        // Replace the data from the modified ingredient
                        mRealm.beginTransaction();
                        ingToChange.setName(ing.getName());
                        ingToChange.setType(ing.getType());
                        ingToChange.setQuantity(ing.getQuantity());
                        mRealm.commitTransaction();
                    }
                }

            }
            else {
                // Add the new Ingredient to the RealmList of the Recipe
                mRealm.beginTransaction();
                // New ingredients start at shopping value 2, so deleting one removes it from the
                // DB instead of detaching it.
                ing.setIsInRecipe(true);
                ing.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
                // Adding an unmanaged object to a managed RealmList inside a transaction copies it
                // into Realm.
                mRecipe.getIngredients().add(ing);
                mRealm.commitTransaction();
            }

            // Notify the adapter a change in the DB
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when the user wants to delete an {@link Ingredient}
     * @param ingKey The key of the {@link Ingredient} to be deleted
     */
    public void onIngredientDelete(String ingKey) {

        // Retrieve the ingredient to be deleted
        Ingredient ingToDel = mRecipe.getIngredients().where().
                equalTo("key", ingKey).
                findFirst();
        // An unknown key leaves the list unchanged.
        if (ingToDel != null) {

            // Below 2 the ingredient is only unlinked from the recipe and flagged as not in it, so
            // it stays in the DB. At 2 it is deleted, which also drops it from the list.
            if (ingToDel.getShopping() != Ingredient.SHOPPING_NOT_FOR_SHOPPING) {
                mRealm.beginTransaction();
                ingToDel.setIsInRecipe(false);
                mRecipe.getIngredients().remove(ingToDel);
                mRealm.commitTransaction();
            }
            else {
                mRealm.beginTransaction();
                ingToDel.deleteFromRealm();
                mRealm.commitTransaction();
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Asks the user to confirm deleting one or more recipes, given by key, and warns when some of them
 * have a step that is still counting. Before the dialog is built, the listed recipes are read from
 * the default Realm and those with a counting step are kept; the number of these against the total
 * picks one of three plural messages. On OK, CountService is asked to stop every counting step of
 * those recipes, and then the full key list goes to the host's deleteRecipe, which does the
 * deletion. The host activity must implement DialogClickListener.
 */
package com.dramerio.dev.saltea.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.services.CountService;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DeleteRecipeDialog extends DialogFragment {

    public interface DialogClickListener {
        /**
         * Receives every key passed to newInstance, whether or not its recipe is active.
         */
        void deleteRecipe(ArrayList<String> recipeKeys);
    }

    DialogClickListener mListener;

    /**
     * The keys travel in the arguments bundle, so a recreated dialog gets the same list.
     */
    public static DeleteRecipeDialog newInstance(ArrayList<String> recipeKeys) {
        DeleteRecipeDialog deleteRecipeDialog = new DeleteRecipeDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("RECIPE_KEYS", recipeKeys);
        deleteRecipeDialog.setArguments(args);
        return deleteRecipeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // This expects the arguments set by newInstance; without them args is null.
        final ArrayList<String> recipeKeys = args.getStringArrayList("RECIPE_KEYS");

        final RealmList<Recipe> activeRecipes = getActiveRecipes(recipeKeys);

        String title;
        int actSize = activeRecipes.size();
        int recipeSize = recipeKeys.size();
        // Example with 3 keys: 0 active gives the title plural with 3; 3 active gives the "same"
        // message with 3 and 3; 1 active gives the "active" message with 1 and 3. The first count
        // argument chooses the plural form.
        if (actSize == 0) {
            title = getResources().getQuantityString(R.plurals.dialog_delete_recipe_title,
                    recipeSize, recipeSize);
        } else if (recipeSize == actSize) {
            title = getResources().getQuantityString(R.plurals.dialog_delete_recipe_same,
                    actSize, actSize, recipeSize);
        } else {
            title = getResources().getQuantityString(R.plurals.dialog_delete_recipe_active,
                    actSize, actSize, recipeSize);
        }

        return new AlertDialog.Builder(getContext())
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Counting steps are stopped before deleteRecipe is called, so each stop
                        // request is sent while its recipe is still stored.
                        if (activeRecipes.size() > 0) {
                            for (Recipe r: activeRecipes) {
                                stopActiveRecipe(r.getKey());
                            }
                        }
                        mListener.deleteRecipe(recipeKeys);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing
                    }
                })
                .create();
    }

    /**
     * Looks the recipe up again in a fresh Realm instance and sends one "stop_delete" request to
     * CountService for each step whose counting flag is set.
     */
    private void stopActiveRecipe(String recipeKey) {
        Realm realm = Realm.getDefaultInstance();
        // contains matches any key that includes recipeKey as a substring, and findFirst takes the
        // first such recipe.
        Recipe delRecipe = realm.where(Recipe.class).contains("key", recipeKey).findFirst();
        RealmList<Step> stepList = delRecipe.getSteps();
        if (stepList != null) {
            for(Step step: stepList) {
                if (step.getIsCounting()) {
                    // Use Service to stop the step
                    Intent stopIntent = new Intent(getContext(), CountService.class);
                    stopIntent.putExtra("STEP_KEY", step.getKey());
                    stopIntent.putExtra("ACTION", "stop_delete");
                    getContext().startService(stopIntent);
                }
            }
        }
        realm.close();
    }

    // Go through all recipe steps to see if any of them is counting
    private RealmList<Recipe> getActiveRecipes(ArrayList<String> recipeKeys) {
        Realm realm = Realm.getDefaultInstance();
        // "in" matches recipes whose key equals any listed key; a key with no stored recipe adds
        // nothing.
        RealmResults<Recipe> recipeList = realm.where(Recipe.class)
                .in("key", recipeKeys.toArray(new String[0]))
                .findAll();
        // A new RealmList collects the active recipes found; each recipe is added at most once.
        RealmList<Recipe> delRecipeList = new RealmList<>();
        if(recipeList != null) {
            for (Recipe delRecipe: recipeList) {
                RealmList<Step> stepList = delRecipe.getSteps();
                if (stepList != null) {
                    for(Step step: stepList) {
                        if (step.getIsCounting()) {
                            delRecipeList.add(delRecipe);
                            // The break makes a recipe with several counting steps count only once
                            // toward actSize.
                            break;
                        }
                    }
                }
            }
        }
        realm.close();
        return delRecipeList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement DialogClickListener, the cast fails and is
            // rethrown with a readable message.
            mListener = (DialogClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogClickListener");
        }
    }
}

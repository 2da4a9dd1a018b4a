/*
 * Confirms resetting a recipe's steps, keyed by the "KEY" argument. The message is the general
 * question, or the reset-recipe text when FROM_BUTTON is true, and a counting step overrides
 * either one with a warning. On OK, CountService gets a "stop" request for each counting step, and
 * every step has its finished flag cleared. No listener is attached and no host is notified.
 */
package com.dramerio.dev.saltea.dialogs;

import android.app.Dialog;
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

public class ResetStepsDialog extends DialogFragment {

    // fromButton picks the message shown when no step is counting
    public static ResetStepsDialog newInstance(String recipeKey, boolean fromButton) {
        ResetStepsDialog resetStepsDialog = new ResetStepsDialog();
        Bundle args = new Bundle();
        args.putString("KEY", recipeKey);
        args.putBoolean("FROM_BUTTON", fromButton);
        resetStepsDialog.setArguments(args);
        return resetStepsDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String recipeKey = args.getString("KEY");

        String dialogMessage = getString(R.string.sureQuestion);

        // The counting check runs after this, so it wins: with fromButton true and one step
        // counting, the active warning is shown.
        if (args.getBoolean("FROM_BUTTON")) {
            dialogMessage = getString(R.string.dialog_reset_recipe);
        }

        Realm realm = Realm.getDefaultInstance();
        Recipe recipe = realm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
        if (recipe != null) {
            RealmList<Step> stepsList = recipe.getSteps();
            for (Step step : stepsList) {
                if (step.getIsCounting()) {
                    dialogMessage = getString(R.string.dialog_reset_recipe_active);
                    break;
                }
            }
        }
        realm.close();

        return new AlertDialog.Builder(getContext())
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A new Realm instance is opened because the one used to pick the message
                        // was already closed.
                        Realm realm = Realm.getDefaultInstance();
                        Recipe recipe = realm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
                        if (recipe != null) {
                            for (Step step : recipe.getSteps()) {
                                if (step.getIsCounting()) {
                                    // Stop the step
                                    Intent stopIntent = new Intent(getContext(), CountService.class);
                                    stopIntent.putExtra("STEP_KEY", step.getKey());
                                    // The action is "stop" rather than "stop_delete" because the
                                    // steps remain stored.
                                    stopIntent.putExtra("ACTION", "stop");
                                    getContext().startService(stopIntent);
                                }
                                // Each step gets its own transaction; steps reset before a failing
                                // one stay committed.
                                realm.beginTransaction();
                                // The finished flag is cleared for every step, counting or not.
                                step.setIsFinished(false);
                                realm.commitTransaction();
                            }
                        }
                        realm.close();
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
}

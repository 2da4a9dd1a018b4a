/*
 * Confirms removing all steps of one recipe, whose key arrives in the "KEY" argument. The message
 * is the general question unless one of the recipe's steps is counting, in which case a warning is
 * shown. On OK the recipe is read again, CountService is asked to stop each counting step with
 * "stop_delete", and all steps are deleted from the Realm in one transaction; the recipe itself
 * stays. The host's onOkClick is then called, and the host activity must implement
 * OkClickListener.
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

public class DeleteStepsDialog extends DialogFragment {

    public interface OkClickListener {
        void onOkClick();
    }

    private OkClickListener mListener;

    public static DeleteStepsDialog newInstance(String recipeKey) {
        DeleteStepsDialog deleteStepsDialog = new DeleteStepsDialog();
        Bundle args = new Bundle();
        args.putString("KEY", recipeKey);
        deleteStepsDialog.setArguments(args);
        return deleteStepsDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String recipeKey = args.getString("KEY");

        // This default message stays unless a counting step is found below.
        String dialogMessage = getString(R.string.sureQuestion);

        Realm realm = Realm.getDefaultInstance();
        Recipe recipe = realm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
        if (recipe != null) {
            RealmList<Step> stepsList = recipe.getSteps();
            // One counting step is enough to switch the message, so the loop stops at the first
            // one.
            for (Step step : stepsList) {
                if (step.getIsCounting()) {
                    dialogMessage = getString(R.string.dialog_delete_steps_active);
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
                        // The recipe is fetched again at click time because the Realm instance
                        // used for the message was closed.
                        Realm realm = Realm.getDefaultInstance();
                        Recipe recipe = realm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
                        if (recipe != null) {
                            for (Step step : recipe.getSteps()) {
                                if (step.getIsCounting()) {
                                    // Stop the step
                                    Intent stopIntent = new Intent(getContext(), CountService.class);
                                    stopIntent.putExtra("STEP_KEY", step.getKey());
                                    stopIntent.putExtra("ACTION", "stop_delete");
                                    getContext().startService(stopIntent);

                                }
                            }

                            // Stop requests go out first while the step keys can still be read;
                            // deleteAllFromRealm then removes the Step objects themselves inside
                            // the write transaction.
                            realm.beginTransaction();
                            recipe.getSteps().deleteAllFromRealm();
                            realm.commitTransaction();
                        }
                        realm.close();
                        // The host is notified even when the recipe was not found.
                        mListener.onOkClick();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement OkClickListener, the cast fails and is
            // rethrown with a message.
            mListener = (OkClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OkClickListener");
        }
    }
}

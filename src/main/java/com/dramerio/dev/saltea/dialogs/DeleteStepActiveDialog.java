/*
 * Confirms deleting a single step that is still counting, whose key arrives in the "stepKey"
 * argument. On OK the step is looked up in the default Realm and CountService is asked to stop it
 * with the "stop_delete" action. The step is then deleted in a write transaction, and the host's
 * onDeleteStep is called. The host activity must implement DeleteStepListener.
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
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.services.CountService;

import io.realm.Realm;

public class DeleteStepActiveDialog extends DialogFragment {
    public interface DeleteStepListener {
        void onDeleteStep();
    }
    private DeleteStepListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // There is no factory method, so the caller must set a bundle holding "stepKey"; otherwise
        // args is null.
        final String stepKey = args.getString("stepKey");
        String title = getString(R.string.dialog_delete_step_active);

        return new AlertDialog.Builder(getContext())
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // before anything - stop Step from counting
                        Realm realm = Realm.getDefaultInstance();
                        Step stepToDel = realm.where(Step.class).equalTo("key", stepKey)
                                .findFirst();

                        // If the step no longer exists, nothing is stopped or deleted and the host
                        // is not notified.
                        if(stepToDel != null) {
                            // Stop the step
                            Intent stopIntent = new Intent(getContext(), CountService.class);
                            // The stop request carries the key and is sent before the step is
                            // removed from the Realm.
                            stopIntent.putExtra("STEP_KEY", stepKey);
                            stopIntent.putExtra("ACTION", "stop_delete");
                            getContext().startService(stopIntent);

                            // deleteFromRealm needs an open write transaction, which is committed
                            // before the host is told.
                            realm.beginTransaction();
                            stepToDel.deleteFromRealm();
                            realm.commitTransaction();
                            mListener.onDeleteStep();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement DeleteStepListener, the cast fails and is
            // rethrown with a message.
            mListener = (DeleteStepListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement DeleteStepListener");
        }
    }


}

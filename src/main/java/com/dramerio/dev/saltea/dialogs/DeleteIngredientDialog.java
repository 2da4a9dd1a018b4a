package com.dramerio.dev.saltea.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dramerio.dev.saltea.R;

/**
 * Confirms deleting one ingredient. Nothing is deleted here; the host activity does it through
 * DeleteIngListener.
 */
public class DeleteIngredientDialog extends DialogFragment {

    public interface DeleteIngListener {
        void onIngredientDelete(String ingKey);
    }

    private DeleteIngListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // There is no factory here. The caller must put the ingredient key under "KEY".
        final String ingKey = args.getString("KEY");

        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_delete_ingredient)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mListener.onIngredientDelete(ingKey);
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
            // The host activity must implement DeleteIngListener, or attaching fails.
            mListener = (DeleteIngListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DeleteIngListener");
        }
    }
}

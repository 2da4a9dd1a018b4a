/*
 * Confirms clearing the ingredients already shopped. Shopped ingredients not in a recipe are
 * deleted, and shopped ones in a recipe go back to not-for-shopping. Both sets are queried first,
 * and their combined size is counted for the toast. They are then changed in one transaction, and
 * the host's boughtIngsEmptied is called. The host activity must implement EmptyBoughtInterface.
 */
package com.dramerio.dev.saltea.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Ingredient;

import io.realm.Realm;
import io.realm.RealmResults;

public class EmptyBoughtIngredientsDialog extends DialogFragment {

    public interface EmptyBoughtInterface {
        void boughtIngsEmptied();
    }

    private EmptyBoughtInterface mListener;

    public static EmptyBoughtIngredientsDialog newInstance() {
        return new EmptyBoughtIngredientsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Realm realm = Realm.getDefaultInstance();
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(R.string.delete_bought_ingredients_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete bought ones
                        final RealmResults<Ingredient> ingToDelete = realm.where(Ingredient.class)
                                .equalTo("isInRecipe", false)
                                .equalTo("shopping", Ingredient.SHOPPING_ALREADY_SHOPPED)
                                .findAll();
                        // Counted before the write because live RealmResults drop deleted rows;
                        // for example, 2 deleted plus 3 reset shows 5 in the toast.
                        int ingCount = ingToDelete.size();

                        // Reset the shopping status of bought ones in a recipe
                        final RealmResults<Ingredient> ingToUpdate = realm.where(Ingredient.class)
                                .equalTo("isInRecipe", true)
                                .equalTo("shopping", Ingredient.SHOPPING_ALREADY_SHOPPED)
                                .findAll();
                        // Also counted before the write: once reset, these rows no longer match
                        // the shopped filter and would leave the live results.
                        ingCount += ingToUpdate.size();

                        // Both result sets are final so the transaction block can reach them, and
                        // the delete and the resets commit together.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                ingToDelete.deleteAllFromRealm();

                                // Cart items that are not yet shopped are not touched here.
                                for (Ingredient ingredient : ingToUpdate) {
                                    ingredient.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
                                }
                            }
                        });

                        Toast.makeText(getContext(),
                                getResources().getString(R.string.dialog_bought_deleted, ingCount),
                                Toast.LENGTH_LONG).show();

                        mListener.boughtIngsEmptied();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves all data unchanged and only reports it.
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.dialog_canceled),
                                Toast.LENGTH_LONG).show();
                    }
                });

        realm.close();
        return adb.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement EmptyBoughtInterface, the cast fails and is
            // rethrown with a message.
            mListener = (EmptyBoughtInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EmptyBoughtInterface");
        }
    }
}

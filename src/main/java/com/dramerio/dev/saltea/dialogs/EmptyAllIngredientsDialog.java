/*
 * Confirms emptying the whole shopping list. On OK, one Realm transaction deletes every ingredient
 * that is not in a recipe. In the same transaction, recipe ingredients that are already shopped or
 * in the cart go back to not-for-shopping, and recipe ingredients themselves are kept. A toast
 * then confirms and the host's allIngsEmptied is called, while Cancel only shows a toast. The host
 * activity must implement EmptyAllInterface.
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

public class EmptyAllIngredientsDialog extends DialogFragment {

    public interface EmptyAllInterface {
        void allIngsEmptied();
    }

    private EmptyAllInterface mListener;

    public static EmptyAllIngredientsDialog newInstance() {
        return new EmptyAllIngredientsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Realm realm = Realm.getDefaultInstance();
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(R.string.delete_all_ingredients_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // executeTransaction commits the write, or cancels it if execute throws,
                        // so the delete and the resets are applied together or not at all.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Delete the ones not in a recipe
                                RealmResults<Ingredient> ingToDelete = realm.where(Ingredient.class)
                                        .equalTo("isInRecipe", false)
                                        .findAll();
                                // Reset the shopping status of the ones in a recipe
                                RealmResults<Ingredient> ingToUpdate = realm.where(Ingredient.class)
                                        .equalTo("isInRecipe", true)
                                        .beginGroup()
                                        .equalTo("shopping", Ingredient.SHOPPING_ALREADY_SHOPPED)
                                        .or()
                                        .equalTo("shopping", Ingredient.SHOPPING_TO_CART)
                                        .endGroup()
                                        .findAll();
                                // Both queries run before anything changes, and the delete touches
                                // only isInRecipe false rows, so it cannot change ingToUpdate.
                                ingToDelete.deleteAllFromRealm();

                                // Recipe ingredients in any other shopping state are left as they
                                // are.
                                for (Ingredient ingredient : ingToUpdate) {
                                    ingredient.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
                                }
                            }
                        });

                        Toast.makeText(getContext(),
                                getResources().getString(R.string.dialog_all_deleted),
                                Toast.LENGTH_LONG).show();

                        // Called after the transaction, so the host reads the emptied data.
                        mListener.allIngsEmptied();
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
            // If the host activity does not implement EmptyAllInterface, the cast fails and is
            // rethrown with a message.
            mListener = (EmptyAllInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EmptyAllInterface");
        }
    }
}

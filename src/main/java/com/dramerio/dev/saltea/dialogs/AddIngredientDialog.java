/*
 * Collects an ingredient's type, quantity and name in a dialog and passes the result to the host
 * activity, which must implement DataListener. With no arguments the dialog works in add mode.
 * When arguments are present, the ingredient whose "key" matches is read from the default Realm,
 * its fields fill the form, and it is later passed back as the original next to the new one. The
 * Save button's listener is replaced in onStart, so an empty name keeps the dialog open instead of
 * closing it.
 */
package com.dramerio.dev.saltea.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Ingredient;

import io.realm.Realm;

public class AddIngredientDialog extends DialogFragment {

    /**
     * origIng is null in add mode and holds the edited stored ingredient in edit mode, which lets
     * the receiver tell an insert from a replacement.
     */
    public interface DataListener {
        void onIngredientSave(Ingredient newIng, Ingredient origIng);
    }

    private DataListener mListener;
    /**
     * Set only in onCreateDialog's edit branch; it stays null when the dialog was created without
     * arguments.
     */
    private Ingredient origIng;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View baseView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_ingredient, null);
        // The empty click listeners still make AlertDialog create both buttons; the positive one
        // gets its real handler in onStart.
        builder.setView(baseView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // handled below
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        Spinner spinner = baseView.findViewById(R.id.add_ingredient_spinner);
        // The spinner entries come from a string array resource, so getPosition below finds a
        // stored type only if it equals one of those strings.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.ingredient_type_array, R.layout.spinner_item);
        spinner.setAdapter(adapter);

        // By default it's "Add ingredient" dialog. If "Edit ingredient", fill in data
        Bundle args = getArguments();
        // Any arguments bundle switches to edit mode; its "key" entry selects which ingredient to
        // load.
        if (args != null) {
            builder.setTitle(R.string.dialog_edit_ingredient_title);

            EditText edName = baseView.findViewById(R.id.add_ingredient_text);
            EditText edQuantity = baseView.findViewById(R.id.add_ingredient_quantity);

            Realm realm = Realm.getDefaultInstance();
            origIng = realm.where(Ingredient.class).equalTo("key", args.getString("key"))
                    .findFirst();
            realm.close();

            edQuantity.setText(origIng.getQuantity());
            // ArrayAdapter.getPosition returns -1 when the stored type is not among the array
            // entries.
            int spinnerPosition = adapter.getPosition(origIng.getType());
            spinner.setSelection(spinnerPosition);
            edName.setText(origIng.getName());
        } else {
            builder.setTitle(R.string.dialog_add_ingredient_title);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog,
        // so we have to do it after this point
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // A listener set directly on the Button replaces AlertDialog's own handler, which
            // would dismiss the dialog after any click; dismissal now happens only after a valid
            // save.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fields are found through the root view because this listener only
                    // receives the clicked button.
                    View vv = view.getRootView();
                    Spinner vType = vv.findViewById(R.id.add_ingredient_spinner);
                    EditText vQuantity = vv.findViewById(R.id.add_ingredient_quantity);
                    EditText vName = vv.findViewById(R.id.add_ingredient_text);

                    String type = vType.getSelectedItem().toString();
                    String quantity = vQuantity.getText().toString();
                    String name = vName.getText().toString();

                    // If there's a type, default quantity is 1
                    if (quantity.isEmpty() && !type.isEmpty()) {
                        quantity = "1";
                    }

                    // If there's no title, do nothing
                    if (!name.isEmpty()) {
                        // A new Ingredient with a key from setKey() is built even in edit mode;
                        // the listener gets the old one separately so it can replace it.
                        Ingredient newIng = new Ingredient();
                        newIng.setKey();
                        newIng.setQuantity(quantity);
                        newIng.setType(type);
                        newIng.setName(name);

                        mListener.onIngredientSave(newIng, origIng);

                        dialog.dismiss();
                    } else {
                        // With an empty name the hint turns red and a toast is shown, while the
                        // dialog stays open for correction.
                        vName.setHintTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
                        Toast.makeText(getContext(), R.string.dialog_nothing_to_save, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement DataListener, the cast fails and is rethrown
            // with a readable message, which stops the attach.
            mListener = (DataListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DataListener");
        }
    }
}

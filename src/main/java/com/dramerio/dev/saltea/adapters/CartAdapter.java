/*
 * Adapts Realm ingredient results to a ListView for the shopping list. Each row shows the
 * ingredient text and a checkbox for its shopping state, and ticking the box writes the new state
 * to Realm in its own transaction. Tapping the text opens the edit dialog, and the delete icon
 * opens the delete dialog; both take the ingredient key as an argument. The context must be a
 * FragmentActivity, because the dialogs are shown through its fragment manager.
 */
package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.dialogs.AddIngredientDialog;
import com.dramerio.dev.saltea.dialogs.DeleteIngredientDialog;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmBaseAdapter;

/**
 * Adapter to build the shopping list
 */

public class CartAdapter extends RealmBaseAdapter<Ingredient> implements ListAdapter{

    private Context mContext;
    /**
     * Told after every checkbox toggle, once Realm and the row are updated.
     */
    private CheckIngredientListener mListener;

    public CartAdapter(Context context, OrderedRealmCollection<Ingredient> realmResults,
                       CheckIngredientListener listener) {
        super(realmResults);
        this.mContext = context;
        this.mListener = listener;
    }

    private static class ViewHolder{
        TextView tIng;
        CheckBox checkBox;
        ImageView delButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new view is inflated only when none is passed in, and its looked-up
        // children are cached in the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.shopping_cart_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.cart_check);
            viewHolder.tIng = convertView.findViewById(R.id.cart_ingredient);
            viewHolder.delButton = convertView.findViewById(R.id.cart_ing_delete);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Ingredient ing = adapterData.get(position);
        // Trimming removes the gap left when the leading parts are empty, for example an empty
        // quantity and type with the name "salt" gives "salt".
        String ingString = ing.getQuantity() + " " + ing.getType() + " " + ing.getName();
        viewHolder.tIng.setText(ingString.trim());
        // Recycled views keep their old check and strike state, so both known shopping states set
        // the checkbox and paint flags explicitly.
        if (ing.getShopping() == Ingredient.SHOPPING_ALREADY_SHOPPED){
            viewHolder.checkBox.setChecked(true);
            viewHolder.tIng.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (ing.getShopping() == Ingredient.SHOPPING_TO_CART){
            viewHolder.checkBox.setChecked(false);
            viewHolder.tIng.setPaintFlags(0);
        }
        // A final copy so the click listener below can reach this row's views.
        final ViewHolder holder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, the checkbox has already toggled, so isChecked is the
                // new state.
                if(holder.checkBox.isChecked()){
                    holder.checkBox.setChecked(true);
                    // Each toggle opens its own Realm, writes inside a transaction and closes it
                    // again.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    ing.setShopping(Ingredient.SHOPPING_ALREADY_SHOPPED);
                    realm.commitTransaction();
                    realm.close();
                    holder.tIng.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else{
                    holder.checkBox.setChecked(false);
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    ing.setShopping(Ingredient.SHOPPING_TO_CART);
                    realm.commitTransaction();
                    realm.close();
                    holder.tIng.setPaintFlags(0);
                }
                // Runs in both branches, so the listener hears about checks and unchecks alike.
                mListener.ingredientChecked();
            }
        });
        viewHolder.tIng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(ing.getKey());
            }
        });
        viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(ing.getKey());
            }
        });
        return convertView;
    }

    public interface CheckIngredientListener{
        void ingredientChecked();
    }

    /**
     * @param ingKey
     * Opens DeleteIngredient Dialog to delete ingredient from the list
     */
    private void showDeleteDialog(String ingKey) {
        // The cast fails for any context that is not a FragmentActivity.
        FragmentActivity fa = (FragmentActivity) mContext;
        DialogFragment dialog = new DeleteIngredientDialog();
        Bundle args = new Bundle();
        // DeleteIngredientDialog reads its key under "KEY", while AddIngredientDialog in
        // openDialog uses "key".
        args.putString("KEY", ingKey);
        dialog.setArguments(args);
        dialog.show(fa.getSupportFragmentManager(), "deleteIngredientDialog");
    }

    /**
     * @param ingKey
     * Opens AddIngredient Dialog to edit ingredient from the list
     */
    private void openDialog(String ingKey) {
        FragmentActivity fa = (FragmentActivity) mContext;
        DialogFragment editIngFragment = new AddIngredientDialog();
        Bundle args = new Bundle();
        args.putString("key", ingKey);
        editIngFragment.setArguments(args);
        editIngFragment.show(fa.getSupportFragmentManager(), "editIngredient");
    }
}

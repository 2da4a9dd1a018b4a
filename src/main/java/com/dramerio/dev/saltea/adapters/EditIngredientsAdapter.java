/*
 * Shows a recipe's ingredients in a RecyclerView on the edit screen. Tapping a row opens the edit
 * dialog, and tapping its delete icon opens the delete dialog; both are keyed by the ingredient.
 * Drag moves swap two entries in the underlying Realm list inside a write transaction on the Realm
 * the caller passes in. Automatic Realm updates are off, so the list is only redrawn through
 * explicit notify calls such as the one in onItemMove.
 */
package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.dev.saltea.ItemTouchHelperAdapter;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.dialogs.AddIngredientDialog;
import com.dramerio.dev.saltea.dialogs.DeleteIngredientDialog;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

/**
 * Used to display the ingredients list in the EditRecipe Activity
 */

public class EditIngredientsAdapter extends RealmRecyclerViewAdapter<Ingredient, EditIngredientsAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    private Context mContext;
    /**
     * Supplied by the caller and used only for the write transaction in onItemMove; this class
     * never closes it.
     */
    private Realm mRealm;

    public EditIngredientsAdapter(Context context, OrderedRealmCollection<Ingredient> data, Realm realm){
        // false turns off automatic change listening, so data changes only show up through notify
        // calls.
        super(data, false);
        this.mContext = context;
        this.mRealm = realm;
    }

    @Override
    public EditIngredientsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_recipe_ing_item,
                parent, false);
        return new ViewHolder(itemView, new ViewHolder.MyClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The delete icon is an ImageView and the row is not, so the view type decides
                // between deleting and editing.
                if (view instanceof ImageView){
                    FragmentActivity fa = (FragmentActivity) mContext;
                    DialogFragment dialog = new DeleteIngredientDialog();
                    Ingredient ingToDel = getData().get(position);
                    Bundle args = new Bundle();
                    args.putString("KEY", ingToDel.getKey());
                    dialog.setArguments(args);
                    dialog.show(fa.getSupportFragmentManager(), "deleteIngredientDialog");
                } else {
                    Ingredient ingOrig = getData().get(position);
                    FragmentActivity fa = (FragmentActivity) mContext;
                    DialogFragment editIngFragment = new AddIngredientDialog();
                    Bundle args = new Bundle();
                    args.putString("key", ingOrig.getKey());
                    editIngFragment.setArguments(args);
                    editIngFragment.show(fa.getSupportFragmentManager(), "editIngredient");
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        interface MyClickListener {
            void onClick(View view, int position);
        }

        private TextView ing;
        private ImageView delete;
        private MyClickListener mListener;

        public ViewHolder(View itemView, MyClickListener listener) {
            super(itemView);
            ing = itemView.findViewById(R.id.edit_ing_item_name);
            delete = itemView.findViewById(R.id.edit_ing_item_delete);
            this.mListener = listener;
            itemView.setOnClickListener(this);
            // The row and its delete icon share this listener, and onClick tells them apart by the
            // view it receives.
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION shows up while the row is being removed or laid out again, and such
            // taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mListener.onClick(v, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(EditIngredientsAdapter.ViewHolder holder, int position) {
        Ingredient ing = getData().get(position);
        // For example the name Flour, quantity 200 and type g render as bold "Flour" followed by
        // italic "200 g".
        Spanned ingName = Html.fromHtml("<b>"+ing.getName()+"</b>" +
                " <i>"+ing.getQuantity() + " " + ing.getType()+"</i>");
        holder.ing.setText(ingName);
    }

    /**
     * Swap the Ingredients
     * @param fromPosition
     * @param toPosition
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        int max = getItemCount();
        // Both positions are clamped to the range 0 to getItemCount() before they are used as
        // indexes.
        if (fromPosition < 0) fromPosition = 0;
        if (fromPosition > max) fromPosition = max;
        if (toPosition > max) toPosition = max;
        if (toPosition < 0) toPosition = 0;
        Ingredient ingTo = getData().get(toPosition);
        Ingredient ingFrom = getData().get(fromPosition);
        mRealm.beginTransaction();
        // The two entries are swapped, not shifted: moving 0 to 2 exchanges items 0 and 2 and
        // leaves item 1 in place. Both writes happen in one transaction.
        getData().set(toPosition, ingFrom);
        getData().set(fromPosition, ingTo);
        mRealm.commitTransaction();
        // Needed because auto-update is off; without it the rows would not move on screen.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {

    }
}

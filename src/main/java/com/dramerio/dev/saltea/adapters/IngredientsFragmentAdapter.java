/*
 * Shows an ingredient list where each row reads the name in bold and quantity and type in italics,
 * with a cart icon chosen by the ingredient's shopping state. Tapping a row flips that state
 * between not-for-shopping and to-cart through the default Realm; with auto-update on, the
 * committed change redraws the row without a notify call here.
 */
package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Ingredient;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

public class IngredientsFragmentAdapter extends RealmRecyclerViewAdapter<Ingredient, IngredientsFragmentAdapter.ViewHolder> {

    private Context mContext;

    public IngredientsFragmentAdapter(Context context, OrderedRealmCollection<Ingredient> data) {
        // Auto-update is on: Realm changes to the collection refresh the list.
        super(data, true);
        mContext = context;
    }

    @Override
    public IngredientsFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.fragment_ingredients_recyclerview,parent,false);
        ViewHolder viewHolder=new ViewHolder(v,new ViewHolder.MyClickListener(){

            @Override
            public void onClick(View caller, int position) {
                // The position comes from getAdapterPosition in the holder, so it matches the
                // current data.
                Ingredient ing = getData().get(position);
                if(ing.getShopping() == Ingredient.SHOPPING_NOT_FOR_SHOPPING){
                    // A default instance is opened just for this write and closed right after the
                    // commit.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    ing.setShopping(Ingredient.SHOPPING_TO_CART);
                    realm.commitTransaction();
                    realm.close();
                }else{
                    // Any other shopping value, not only to-cart, is reset to not-for-shopping.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    ing.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
                    realm.commitTransaction();
                    realm.close();
                }
            }

        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ingredient ing = getData().get(position);
        // A quantity of 2 with type cups gives the italic part "2 cups" after the bold name.
        Spanned ingText = Html.fromHtml("<b>" + ing.getName() + "</b> <i>" + ing.getQuantity() + " " + ing.getType() + "</i>");
        holder.mTextView.setText(ingText);
        // Add-cart icon for items not for shopping, remove-cart icon for any other state, matching
        // what a tap will do.
        if(ing.getShopping() == Ingredient.SHOPPING_NOT_FOR_SHOPPING){
            holder.mImageView.setImageResource(R.drawable.ic_add_cart_circle);
        }else{
            holder.mImageView.setImageResource(R.drawable.ic_remove_cart_circle);
        }
    }

    /**
     * Inner class for onclick on Recyclerview items
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        interface MyClickListener{
            void onClick(View caller, int position);
        }
        private MyClickListener mListener;
        ImageView mImageView;
        TextView mTextView;
        ViewHolder(View v,MyClickListener listener){
            super(v);
            mListener = listener;
            mImageView = v.findViewById(R.id.recyclerview_ingredient_image);
            mTextView = v.findViewById(R.id.recyclerview_ingredient_name);
            // The whole row is the click target.
            v.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // NO_POSITION shows up while the row is being removed or laid out again, and such
            // taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mListener.onClick(v,position);
            }

        }

    }

}

/*
 * Fills a ListView of recipes from a Realm collection, reusing row views through a holder kept in
 * each view's tag. Each row shows the recipe image loaded by Picasso, the name, a checkbox visible
 * only while the ListView marks that position checked, and one icon per category in a fixed set of
 * slots.
 */
package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Recipe;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class RecipeListAdapter extends RealmBaseAdapter<Recipe> implements ListAdapter {
    private Context mContext;

    public RecipeListAdapter(Context context, OrderedRealmCollection<Recipe> realmResults) {
        super(realmResults);
        mContext = context;
    }

    private static class ViewHolder {
        ImageView recipeImage;
        TextView recipeName;
        CheckBox checkBox;
        /**
         * One slot per possible category; getView fills five of them from the layout.
         */
        ImageView[] recipeCat = new ImageView[Recipe.MAX_CATEGORIES];

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A new row is inflated and its views looked up once; a reused row takes them back from
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.recipe_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.recipeImage = convertView.findViewById(R.id.recipe_image);
            viewHolder.recipeName = convertView.findViewById(R.id.recipe_text_name);
            viewHolder.checkBox = convertView.findViewById(R.id.recipe_check);
            viewHolder.recipeCat[0] = convertView.findViewById(R.id.recipe_cat1);
            viewHolder.recipeCat[1] = convertView.findViewById(R.id.recipe_cat2);
            viewHolder.recipeCat[2] = convertView.findViewById(R.id.recipe_cat3);
            viewHolder.recipeCat[3] = convertView.findViewById(R.id.recipe_cat4);
            viewHolder.recipeCat[4] = convertView.findViewById(R.id.recipe_cat5);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Recipe recipe = adapterData.get(position);
        Picasso.with(mContext).load(recipe.getImg()).centerCrop().fit().into(viewHolder.recipeImage);
        //If the position is checked, then checkbox will be visible
        if (((ListView) parent).isItemChecked(position)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        //We load the categories images
        int i =0;
        // One slot per category is shown and filled with the drawable whose resource name equals
        // the category string, looked up in this app's package at run time.
        while (i<recipe.getCategories().size()){
            viewHolder.recipeCat[i].setVisibility(View.VISIBLE);
            int id = mContext.getResources().getIdentifier(recipe.getCategories().get(i).getCategory(),"drawable",mContext.getPackageName());
            Picasso.with(mContext).load(id).into(viewHolder.recipeCat[i]);
            i++;
        }
        //We set visibility to GONE the rest
        while (i<Recipe.MAX_CATEGORIES) {
            viewHolder.recipeCat[i].setVisibility(View.GONE);
            i++;
        }
        //And finally
        viewHolder.recipeName.setText(recipe.getName());

        return convertView;
    }

}

/*
 * Shows the shopping cart as a live Realm query of ingredients whose shopping value is below
 * SHOPPING_NOT_FOR_SHOPPING, sorted by shopping value descending, then by name. Saves and
 * deletions arrive as dialog callbacks and run in transactions on mRealm, which is opened in
 * onCreate and closed in onDestroy. Two flags record whether the delete-bought and delete-all menu
 * items should be visible. The callbacks update them and call invalidateOptionsMenu so
 * onCreateOptionsMenu re-applies them. The save and delete handlers here never delete an
 * ingredient that is in a recipe; they set it to SHOPPING_NOT_FOR_SHOPPING, which drops it from
 * the query.
 */
package com.dramerio.dev.saltea;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dramerio.dev.saltea.adapters.CartAdapter;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.dialogs.AddIngredientDialog;
import com.dramerio.dev.saltea.dialogs.DeleteIngredientDialog;
import com.dramerio.dev.saltea.dialogs.EmptyAllIngredientsDialog;
import com.dramerio.dev.saltea.dialogs.EmptyBoughtIngredientsDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class CartActivity extends AppCompatActivity implements AddIngredientDialog.DataListener, CartAdapter.CheckIngredientListener,
        EmptyAllIngredientsDialog.EmptyAllInterface, EmptyBoughtIngredientsDialog.EmptyBoughtInterface, DeleteIngredientDialog.DeleteIngListener {

    /**
     * Bound to the adapter and read again by the callbacks, so it must stay valid while mRealm is
     * open.
     */
    private RealmResults<Ingredient> mIngredients;
    private Realm mRealm;
    private boolean mShowDeleteBoughtButton = false;
    private boolean mShowDeleteAllButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_cart);

        mRealm = Realm.getDefaultInstance();

        mIngredients = mRealm.where(Ingredient.class).lessThan("shopping", Ingredient.SHOPPING_NOT_FOR_SHOPPING).sort("shopping",Sort.DESCENDING, "name",Sort.ASCENDING).findAll();

        // Sets the initial menu flags from the data as it was loaded; later changes reach them
        // only through the callbacks below.
        if(!mIngredients.isEmpty()){
            mShowDeleteAllButton = true;
        }
        if(mIngredients.where().equalTo("shopping", Ingredient.SHOPPING_ALREADY_SHOPPED).count() > 0){
            mShowDeleteBoughtButton = true;
        }
        CartAdapter adapter = new CartAdapter(this, mIngredients, this);
        ListView listView = findViewById(R.id.cart_list);
        listView.setAdapter(adapter);

        FloatingActionButton fab = findViewById(R.id.activity_cart_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogFragment addIngFragment = new AddIngredientDialog();
                addIngFragment.show(getSupportFragmentManager(), "addIngredient");

            }
        });

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        // The options menu is rebuilt after each invalidateOptionsMenu, so visibility is set both
        // ways on each pass rather than relying on the XML default.
        if (mShowDeleteBoughtButton){
            menu.findItem(R.id.action_cart_delete_bought).setVisible(true);
        } else {
            menu.findItem(R.id.action_cart_delete_bought).setVisible(false);
        }

        if (mShowDeleteAllButton){
            menu.findItem(R.id.action_cart_delete_all).setVisible(true);
        } else {
            menu.findItem(R.id.action_cart_delete_all).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = true;

        switch (id){
            case R.id.action_cart_delete_bought:
                emptyBoughtIngredients();
                break;
            case R.id.action_cart_delete_all:
                emptyAllIngredients();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onIngredientSave(Ingredient ing, Ingredient origIng) {
        // An edit that leaves quantity, type and name unchanged writes nothing. A new ingredient,
        // with a null origIng, is always saved.
        if(origIng != null && origIng.getQuantity().equals(ing.getQuantity()) && origIng.getType().equals(ing.getType()) && origIng.getName().equals(ing.getName())){
            Log.i("CART_ACTIVITY", "Nothing changed so nothing saved");
        } else {
            mRealm.beginTransaction();
            ing.setIsInRecipe(false);
            ing.setShopping(Ingredient.SHOPPING_TO_CART);
            // Removes the record being edited, looked up by the original key, before copying the
            // new version in. A record that belongs to a recipe is kept and only taken out of the
            // cart.
            if (origIng != null) {
                Ingredient ingToDelete = mRealm.where(Ingredient.class).equalTo("key", origIng.getKey()).findFirst();
                if (ingToDelete != null && ingToDelete.isValid()) {
                    if (ingToDelete.getIsInRecipe()) {
                        ingToDelete.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
                    } else {
                        ingToDelete.deleteFromRealm();
                    }
                }
            }
            mRealm.copyToRealm(ing);
            mRealm.commitTransaction();
        }

        // Runs on both branches: after any save the cart holds at least the edited item, so
        // delete-all is shown.
        mShowDeleteAllButton = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onIngredientDelete(String ingKey) {
       Ingredient ing = mRealm.where(Ingredient.class).equalTo("key", ingKey).findFirst();
       if(ing != null) {
           if (ing.getIsInRecipe()) {
               mRealm.beginTransaction();
               ing.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
               mRealm.commitTransaction();
           } else {
               mRealm.beginTransaction();
               ing.deleteFromRealm();
               mRealm.commitTransaction();
           }
       }

       // Reads the query after the commit, so removing the last cart item hides delete-all.
       if(mIngredients.isEmpty()){
           mShowDeleteAllButton = false;
       }

       // Reused to refresh the delete-bought flag and the menu, because the removed item may have
       // been the last bought one.
       ingredientChecked();

    }

    @Override
    public void ingredientChecked() {
        // Queries within the cart results, so it counts only items that are both in the cart and
        // marked as already shopped.
        if(mIngredients.where().equalTo("shopping", Ingredient.SHOPPING_ALREADY_SHOPPED).count() > 0){
            mShowDeleteBoughtButton = true;
        } else {
            mShowDeleteBoughtButton = false;
        }
        invalidateOptionsMenu();
    }

    private void emptyBoughtIngredients(){
        DialogFragment adb = new EmptyBoughtIngredientsDialog();
        adb.show(getSupportFragmentManager(), "emptyBought");
    }

    private void emptyAllIngredients(){
        DialogFragment aad = EmptyAllIngredientsDialog.newInstance();
        aad.show(getSupportFragmentManager(), "emptyAll");
    }

    @Override
    public void allIngsEmptied(){
        mShowDeleteAllButton = false;
        mShowDeleteBoughtButton = false;
        invalidateOptionsMenu();
    }

    @Override
    public void boughtIngsEmptied(){
        mShowDeleteBoughtButton = false;
        // Emptying the bought items can leave the cart empty, and delete-all is hidden then too.
        if(mIngredients.isEmpty()){
            mShowDeleteAllButton = false;
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing mRealm invalidates mIngredients, so nothing should read the results after this.
        if(mRealm != null && !mRealm.isClosed()){
            mRealm.close();
        }
    }

}

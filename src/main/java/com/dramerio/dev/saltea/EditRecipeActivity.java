/*
 * Hosts the editor for one recipe, identified by a key from the launching intent, as tabbed pages
 * in a ViewPager backed by EditRecipeSectionsPagerAdapter. The floating button and the dialog
 * callbacks this activity implements are forwarded to the adapter's current fragment only when it
 * has the expected type, so a callback arriving while another page is current is ignored. Deleting
 * removes the recipe through Realm and returns to ListActivity. Write access to external storage
 * is requested on creation if not yet granted.
 */
package com.dramerio.dev.saltea;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dramerio.dev.saltea.adapters.EditRecipeSectionsPagerAdapter;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.dialogs.AddIngredientDialog;
import com.dramerio.dev.saltea.dialogs.DeleteIngredientDialog;
import com.dramerio.dev.saltea.dialogs.DeleteRecipeDialog;
import com.dramerio.dev.saltea.dialogs.DeleteStepActiveDialog;
import com.dramerio.dev.saltea.dialogs.DeleteStepsDialog;
import com.dramerio.dev.saltea.fragments.EditRecipeIngredientsFragment;
import com.dramerio.dev.saltea.fragments.EditRecipeStepsFragment;

import io.realm.Realm;

import java.util.ArrayList;

public class EditRecipeActivity extends AppCompatActivity implements AddIngredientDialog.DataListener,
        DeleteRecipeDialog.DialogClickListener, DeleteIngredientDialog.DeleteIngListener,
        DeleteStepsDialog.OkClickListener, DeleteStepActiveDialog.DeleteStepListener {

    /**
     * Null if the intent lacks the extra. It is handed to the adapter and used as the key to
     * delete.
     */
    private String mRecipeKey;

    private EditRecipeSectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_recipe);

        Toolbar toolbar = findViewById(R.id.edit_recipe_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);         // Show back button

        Intent intent = getIntent();
        mRecipeKey = intent.getStringExtra(ListActivity.EXTRA_RECIPE_KEY);           // Get recipe KEY

        // The adapter gets the application context and the recipe key; every fragment lookup below
        // goes through it.
        mSectionsPagerAdapter =                                     // Create the adapter
                new EditRecipeSectionsPagerAdapter(getSupportFragmentManager(),
                        getApplicationContext(), mRecipeKey);

        // Set up the ViewPager with the sections adapter.
        final ViewPager viewPager = findViewById(R.id.edit_recipe_container);
        viewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.edit_recipe_tabs);
        tabLayout.setupWithViewPager(viewPager);

        final FloatingActionButton fab = findViewById(R.id.edit_recipe_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = mSectionsPagerAdapter.getCurrentFragment(); // Get fragment on screen

                // Each page type runs its own add action; any other page ignores the button.
                if (fragment instanceof EditRecipeStepsFragment) {
                    ((EditRecipeStepsFragment) fragment).onFabClick();
                } else if (fragment instanceof EditRecipeIngredientsFragment) {
                    ((EditRecipeIngredientsFragment) fragment).onFabClick();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Page 0 has no add action, so the button is hidden there. This runs only on page
                // changes, so the button's state on the first page shown comes from the layout.
                if (position == 0) fab.hide();                  // First tab
                else fab.show();                                // Steps or ing tab
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. The prompt is asynchronous and the rest of setup does not wait for
            // it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_recipe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_edit_delete:
                // The delete dialog takes a list of keys, so the single key is wrapped.
                ArrayList<String> keyList = new ArrayList<>();
                keyList.add(mRecipeKey);

                DeleteRecipeDialog dialog = DeleteRecipeDialog.newInstance(keyList);
                dialog.show(getSupportFragmentManager(), "deleteDialog");

                handled = true;
                break;
            default:
                // Any other item goes to the default handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onIngredientSave(Ingredient ing, Ingredient origIng) {
        Fragment fragment = mSectionsPagerAdapter.getCurrentFragment();

        // Using instanceof should not be a problem because this method will only be invoked
        // when an ingredient dialog has been created
        if (fragment instanceof EditRecipeIngredientsFragment) {
            ((EditRecipeIngredientsFragment) fragment).onIngredientSave(ing, origIng);
        }
    }

    @Override
    public void onIngredientDelete(String ingKey) {
        Fragment fragment = mSectionsPagerAdapter.getCurrentFragment();

        if (fragment instanceof EditRecipeIngredientsFragment) {
            ((EditRecipeIngredientsFragment) fragment).onIngredientDelete(ingKey);
        }
    }

    @Override
    public void deleteRecipe(ArrayList<String> recipeKeys) {
        Realm realm = Realm.getDefaultInstance();                       // Realm reference

        // Only the first key is used. Realm's contains is a substring match on the key field, and
        // findFirst takes the first recipe whose key includes it.
        Recipe delRecipe = realm.where(Recipe.class).contains("key", recipeKeys.get(0)).findFirst();

        if (delRecipe != null) {
            // Realm writes must run inside a transaction, so the cascade delete's changes commit
            // together.
            realm.beginTransaction();
            delRecipe.cascadeDelete();
            realm.commitTransaction();
        }

        // Each getDefaultInstance call must be paired with a close, so the instance is released
        // before leaving.
        realm.close();

        Intent intent = new Intent(getBaseContext(), ListActivity.class);
        // If a ListActivity is already in the task, every activity above it, this one included, is
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onOkClick() {
        // A confirmation from the steps dialog reaches only the steps page.
        Fragment fragment = mSectionsPagerAdapter.getCurrentFragment();

        if (fragment instanceof EditRecipeStepsFragment) {
            ((EditRecipeStepsFragment) fragment).onOkClick();
        }
    }

    @Override
    public void onDeleteStep() {            // Step selected to delete
        Fragment fragment = mSectionsPagerAdapter.getCurrentFragment();

        if (fragment instanceof EditRecipeStepsFragment) {
            ((EditRecipeStepsFragment) fragment).onStepDelete();
        }
    }
}

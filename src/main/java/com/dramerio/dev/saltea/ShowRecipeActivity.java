/*
 * Shows one stored recipe, picked by the key in the starting intent, in tabbed pages under a
 * collapsing toolbar with a header image. The Realm instance opened in onCreate stays open until
 * onDestroy, because the recipe is a live Realm object that onResume and the menu handlers keep
 * reading. The menu opens the cart or edit screens, or sends the recipe key to a service to share
 * or export it. Deleting is done in two steps: the menu only shows DeleteRecipeDialog, and the
 * actual removal happens in deleteRecipe when the dialog calls back.
 */
package com.dramerio.dev.saltea;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dramerio.dev.saltea.adapters.ShowActivitySectionsPagerAdapter;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.dialogs.DeleteRecipeDialog;
import com.dramerio.dev.saltea.fragments.ShowRecipeStepsFragment;
import com.dramerio.dev.saltea.services.ExportImportService;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Show recipe activity. In this activity you can follow the recipe, reset it,
 * and delete, edit, export or share the recipe.
 */
public class ShowRecipeActivity extends AppCompatActivity implements DeleteRecipeDialog.DialogClickListener{

    /**
     * Managed Realm object that is read through mRealm, so it is only valid while mRealm is open.
     */
    private Recipe mRecipe;
    private ImageView mImgTitle;
    private Realm mRealm;
    private ShowActivitySectionsPagerAdapter mSectionsPagerAdapter;
    private CollapsingToolbarLayout mCtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_recipe);

        // This Realm is held for the whole life of the activity and closed in onDestroy.
        mRealm = Realm.getDefaultInstance();

        Intent intent = getIntent();
        // findFirst returns null when no recipe has this key, and the lines below read from the
        // result directly, so the intent must carry the key of an existing recipe.
        mRecipe = mRealm.where(Recipe.class).equalTo("key", intent.getStringExtra(ListActivity.EXTRA_RECIPE_KEY))
                .findFirst();
        // STEP_KEY is optional; getStringExtra returns null when it is absent, and that value is
        // passed to the pager adapter as is.
        String stepKey = intent.getStringExtra("STEP_KEY");

        final Toolbar toolbar = findViewById(R.id.activity_show_toolbar);
        toolbar.setTitle(mRecipe.getName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Kept in a field so onResume can set the title again.
        mCtl = findViewById(R.id.activity_show_collapsing_toolbar);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new ShowActivitySectionsPagerAdapter(getSupportFragmentManager(),
                this, mRecipe.getName(), stepKey);

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = findViewById(R.id.activity_show_container);
        viewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.activity_show_tabs);
        tabLayout.setupWithViewPager(viewPager);

        mImgTitle = findViewById(R.id.show_recipe_img_title);
        // fit() sizes the image to the ImageView's measured bounds, and centerCrop fills the view
        // by cutting off the overflow.
        Picasso.with(this)
                .load(mRecipe.getImg())
                .centerCrop()
                .fit()
                .into(mImgTitle);

        // Open the right tab
        if (intent.hasExtra("SHOW_LIST")){
            // Index 2 is the third tab, so the adapter must supply at least three pages when
            // SHOW_LIST is present.
            tabLayout.getTabAt(2).select();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_recipe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handle;
        int id = item.getItemId();
        switch (id){
            case R.id.action_show_cart:
                startActivity(new Intent().setClass(this, CartActivity.class));
                handle = true;
                break;
            case R.id.action_show_edit:
                Intent intent = new Intent(this, EditRecipeActivity.class);
                // Passes the same key so the edit screen loads this recipe from Realm.
                intent.putExtra(ListActivity.EXTRA_RECIPE_KEY, mRecipe.getKey());
                startActivity(intent);
                handle = true;
                break;
            case R.id.action_show_delete:
                ArrayList<String> keyList = new ArrayList<>();
                keyList.add(mRecipe.getKey());
                // The dialog gets a one-element key list, and on confirm it calls deleteRecipe
                // with that list.
                DeleteRecipeDialog dialog = DeleteRecipeDialog.newInstance(keyList);
                dialog.show(getSupportFragmentManager(), "deleteDialog");
                // Call own delete method in the callback
                handle = true;
                break;
            case R.id.action_show_share:
                ArrayList<String> keyShare = new ArrayList<>();
                keyShare.add(mRecipe.getKey());
                // Share and export build the same single-key intent and differ only in the action
                // string the service receives.
                Intent intentShare = new Intent(this, ExportImportService.class);
                intentShare.putExtra(ExportImportService.EXTRA_RECIPEKEYS, keyShare);
                intentShare.setAction(ExportImportService.ACTION_SHARE);
                startService(intentShare);
                handle = true;
                break;
            case R.id.action_show_export:
                ArrayList<String> keyExport = new ArrayList<>();
                keyExport.add(mRecipe.getKey());
                Intent intentExport = new Intent(this, ExportImportService.class);
                intentExport.putExtra(ExportImportService.EXTRA_RECIPEKEYS, keyExport);
                intentExport.setAction(ExportImportService.ACTION_EXPORT);
                startService(intentExport);
                handle = true;
                break;
            default:
                // Unhandled items, such as the Up arrow enabled in onCreate, fall through to the
                // default handling.
                handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name and image are applied again here because returning from the edit screen may
        // have changed them on the live recipe object.
        mSectionsPagerAdapter.notifyDataSetChanged();
        Picasso.with(this)
                .load(mRecipe.getImg())
                .centerCrop()
                .fit()
                .into(mImgTitle);
        mCtl.setTitle(mRecipe.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps close from being called on a Realm that is already closed.
        if(mRealm != null && !mRealm.isClosed()){
            mRealm.close();
        }
    }

    /**
     * @param v
     * OnClickListener for the FAB. It resets the recipe if any step is counting or finished.
     */
    public void onResetClick(View v){

        // Check if the recipe is active.
        boolean isActive = false;
        // Every step is checked, and null entries are skipped; the recipe counts as active when at
        // least one step is counting or finished.
        for (Step step : mRecipe.getSteps()){
            if (step != null && (step.getIsCounting() || step.getIsFinished())){
                isActive = true;
            }
        }

        // If so, reset it
        if (isActive){
            // The reset only runs when the visible page is the steps fragment; on any other tab
            // the click does nothing.
            Fragment fragment = mSectionsPagerAdapter.getCurrentFragment();
            if (fragment instanceof ShowRecipeStepsFragment){
                ((ShowRecipeStepsFragment) fragment).resetSteps(true);
            }
        }
    }

    /**
     * @param recipeKeys
     * Callback for DeleteRecipeDialog
     */
    @Override
    public void deleteRecipe(ArrayList<String> recipeKeys) {
        // Delete the recyclerview in the steps fragment
        String tag = mSectionsPagerAdapter.getStepFragmentTag();
        // The steps list is torn down before the delete transaction, while its step objects are
        // still valid.
        Fragment stepFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (stepFragment != null){
            ((ShowRecipeStepsFragment) stepFragment).deleteRecyclerview();
        }
        // Only the first key is used, which fits the single-key list built in
        // onOptionsItemSelected.
        Recipe delRecipe = mRealm.where(Recipe.class).contains("key", recipeKeys.get(0)).findFirst();
        if (delRecipe != null){
            // cascadeDelete writes to Realm, so it runs inside an explicit transaction.
            mRealm.beginTransaction();
            delRecipe.cascadeDelete();
            mRealm.commitTransaction();
        }
        Intent intent = new Intent(getBaseContext(), ListActivity.class);
        // CLEAR_TOP brings back an existing ListActivity and finishes every activity above it,
        // including this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

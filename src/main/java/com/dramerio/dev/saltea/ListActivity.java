package com.dramerio.dev.saltea;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dramerio.dev.saltea.adapters.RecipeListAdapter;
import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.dialogs.DeleteRecipeDialog;
import com.dramerio.dev.saltea.services.ExportImportService;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * This screen lists recipes, optionally filtered by name search and categories, and ordered by
 * date or name according to PREFS_SORTED.
 */
public class ListActivity extends AppCompatActivity implements DeleteRecipeDialog.DialogClickListener
{
    public final static String EXTRA_RECIPE_KEY = "RECIPE_KEY";
    private static final String PREFS_FIRST_TIME = "FIRST_TIME"; // Prefs name for first app execution
    private static final String PREFS_SORTED = "SORTED"; // Prefs name for sort preference

    private RecipeListAdapter mAdapter;
    private RealmResults<Recipe> mRecipes; // Array of recipes retrieved from the database
    private Realm mRealm;
    private boolean mPermission;
    SharedPreferences mPrefs;
    private ListView mListView;
    private ArrayList<String> mRecipesSelected;
    private ArrayList<String> mCategories;
    private FloatingActionButton mFab;
    private SearchView mSearchView;
    private CategoryDrawer mCategoryDrawer;
    private String mQuery;
    private boolean permissionFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.activity_list_toolbar);
        setSupportActionBar(toolbar);

        mRealm = Realm.getDefaultInstance();

        // Obtain shared preferences (app configuration)
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);


        // If it is the first time executing the app, fill the base categories
        if (!mPrefs.getBoolean(PREFS_FIRST_TIME, false))
        {
            // Categories are filled before the flag is stored, so an empty flag means they have
            // not been created yet.
            Utils.fillCategories(this);

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            // A stored true means the first run is already done. PREFS_SORTED false selects date
            // order, and true selects name order.
            prefsEditor.putBoolean(PREFS_FIRST_TIME, true);
            prefsEditor.putBoolean(PREFS_SORTED, false);
            prefsEditor.apply();
        }

        // Get saved data, if any
        if (savedInstanceState != null)
        {
            // Restored lists keep the selection and category filter across configuration changes.
            // A stale search intent is not processed again.
            mRecipesSelected = savedInstanceState.getStringArrayList("RECIPES_SELECTED");
            mCategories = savedInstanceState.getStringArrayList("CATEGORIES");
            mQuery = savedInstanceState.getString("QUERY");
        }
        // No saved data found, so create a new lists
        else
        {
            mRecipesSelected = new ArrayList<>();
            mCategories = new ArrayList<>();
        }

        // Get the ListView and populate it
        mListView = findViewById(R.id.recipe_list);
        // This must run after mCategories is set, so restored category filters apply to the first
        // query.
        retrieveAndSortRecipes(); // Retrieve recipes of the database in alphabetic or date order

        // Enable multiselect in ListView
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new ModeListener());

        mFab = findViewById(R.id.activity_list_fab);
        mFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DialogFragment dialog = new CreateRecipeDialog();
                dialog.show(getSupportFragmentManager(), "createRecipeDialog");
            }
        });

        // Fill the AdView with ads
        MobileAds.initialize(this, getString(R.string.app_id));
        AdView listActivityAdView = findViewById(R.id.listActivityAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        listActivityAdView.loadAd(adRequest);

        // Listen click events in ListView
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Retrieve the recipe associated with the clicked row
                Recipe recipe = mRecipes.get(position);

                // If some data is retrieved, start ShowRecipeActivity and show it
                if (recipe != null)
                {
                    Intent intent = new Intent().setClass(getApplicationContext(), ShowRecipeActivity.class);
                    intent.putExtra(EXTRA_RECIPE_KEY, recipe.getKey());
                    startActivity(intent);
                }
            }
        });

        mCategoryDrawer = findViewById(R.id.activity_list_search_categories);

        // Unless it's a new drawer, fill currently selected categories when changing configuration
        if(!mCategories.isEmpty())
        {
            // The drawer is refilled from the restored names so it matches the filter in use.
            mCategoryDrawer.setDrawer(mCategories.toArray(new String[0]));
        }

        // When category of the drawer change, update the recipe list and reflect it in the mCategories array
        mCategoryDrawer.setOnChangeEventListener(new CategoryDrawer.OnChangeEventListener()
        {
            @Override
            public void onChange(String catNameNew, String catNameOld, int pos)
            {
                // Entries carry the "cat_ic_" prefix because they are compared directly against
                // categoryName in queries. Removal must use the same prefix or nothing matches.
                if(catNameOld != null)
                    mCategories.remove("cat_ic_" + catNameOld);
                if(catNameNew!=null)
                {
                    // A slot past the end is appended rather than inserted, which avoids an
                    // IndexOutOfBoundsException. For example, with size 1 and pos 3 the name lands
                    // at index 1.
                    if(pos>mCategories.size())
                        mCategories.add("cat_ic_" + catNameNew);
                    else
                    {
                        mCategories.add(pos, "cat_ic_" + catNameNew);
                    }
                }
                if(mCategories.isEmpty())
                {
                    if (!mPrefs.getBoolean(PREFS_SORTED, false))
                    {
                        mRecipes = mRealm.where(Recipe.class).sort("date").findAll();
                    } else {
                        mRecipes = mRealm.where(Recipe.class).sort("name").findAll();
                    }
                    // Row positions change with the new results, so earlier selections no longer
                    // match their rows.
                    mRecipesSelected.clear();
                }
                else
                {
                    // Retrieve recipes from database in alphabetic or date order
                    RealmQuery<Recipe> query = mRealm.where(Recipe.class);
                    for(String cat: mCategories)
                    {
                        // Each equalTo is ANDed onto the query, so a recipe stays only if, for
                        // every selected name, one of its linked categories has that name.
                        query = query.equalTo("categories.categoryName", cat);
                    }
                    if (!mPrefs.getBoolean(PREFS_SORTED, false))
                    {
                        mRecipes = query.sort("date").findAll();
                    } else {
                        mRecipes = query.sort("name").findAll();
                    }
                    mRecipesSelected.clear();
                }

                mAdapter = new RecipeListAdapter(getApplicationContext(), mRecipes);
                mListView.setAdapter(mAdapter);
            }
        });

        // A search or import that started the activity is handled once the list and the drawer
        // exist
        if (savedInstanceState == null)
        {
            processNewIntent(getIntent());
        }

        askForPermission();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This refreshes rows after returning from activities that may have edited recipes.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ask the user's permission to write on the SD card
     */
    private void askForPermission()
    {
        // Check permission for writing in external storage
        if (ContextCompat.checkSelfPermission(ListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            // Permission not granted, so ask for it
            mPermission = false;
            // Until the user answers, mPermission stays false, and the context menu drops export.
            ActivityCompat.requestPermissions(ListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        else
        {
            // Permission granted, so no need to ask for it
            mPermission = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_list, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.action_list_search).getActionView();
        if (searchManager != null)
        {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        mSearchView.setSubmitButtonEnabled(true);

        // Get the searchview and expand it if necessary
        MenuItem searchItem = menu.findItem(R.id.action_list_search);
        // mQuery is non-null here only after a restore from saved state. doSearch clears it after
        // a search intent.
        if (mQuery != null)
        {
            // The expand listener is attached further down, so expanding here does not run it. The
            // same visibility changes are therefore applied by hand.
            searchItem.expandActionView();
            // Passing true submits the restored query again, so the list is filtered once more.
            mSearchView.setQuery(mQuery, true);
            menu.findItem(R.id.action_list_cart).setVisible(false);
            menu.findItem(R.id.action_list_sort).setVisible(false);
            menu.findItem(R.id.action_list_about).setVisible(false);
            findViewById(R.id.listActivityAdView).setVisibility(View.GONE);
            mCategoryDrawer.setVisibility(View.VISIBLE);
            mFab.hide();

            // This is cleared so later menu rebuilds, such as the one from invalidateOptionsMenu
            // after sorting, do not expand the search again.
            mQuery = null;
        }

        // Hide other menu items while searching, or show them if user closes the searchview
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                menu.findItem(R.id.action_list_cart).setVisible(false);
                menu.findItem(R.id.action_list_sort).setVisible(false);
                menu.findItem(R.id.action_list_about).setVisible(false);
                findViewById(R.id.listActivityAdView).setVisibility(View.GONE);
                mCategoryDrawer.setVisibility(View.VISIBLE);
                mFab.hide();

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                menu.findItem(R.id.action_list_cart).setVisible(true);
                menu.findItem(R.id.action_list_sort).setVisible(true);
                menu.findItem(R.id.action_list_about).setVisible(true);
                findViewById(R.id.listActivityAdView).setVisibility(View.VISIBLE);
                mCategoryDrawer.setVisibility(View.GONE);
                // Closing search clears every category filter, so the full list returns in the
                // current order.
                mCategoryDrawer.resetDrawer();
                mRecipesSelected.clear();
                mFab.show();
                if(!mPrefs.getBoolean(PREFS_SORTED, false))
                {
                    mRecipes = mRealm.where(Recipe.class).sort("date").findAll();
                }
                else
                {
                    mRecipes = mRealm.where(Recipe.class).sort("name").findAll();
                }
                mAdapter = new RecipeListAdapter(getApplicationContext(), mRecipes);
                mListView.setAdapter(mAdapter);
                mCategories.clear();
                return true;
            }
        });

        // Title the sort item with the order that is not currently active
        if (!mPrefs.getBoolean(PREFS_SORTED, false))
        {
            menu.findItem(R.id.action_list_sort).setTitle(R.string.action_sort_alphabetic);
        }
        else
        {
            menu.findItem(R.id.action_list_sort).setTitle(R.string.action_sort_date);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_list_search)
        {
            // Handle search item click here
            return true;
        } else if (id == R.id.action_list_cart)
        {
            Intent intent = new Intent().setClass(this, CartActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_list_sort)
        {
            // The sort flag flips on each tap. The list is requeried and the menu is rebuilt so
            // the sort title shows the other order.
            if (!mPrefs.getBoolean(PREFS_SORTED, false))
            {
                mPrefs.edit().putBoolean(PREFS_SORTED, true).apply();
            }
            else
            {
                mPrefs.edit().putBoolean(PREFS_SORTED, false).apply();
            }
            retrieveAndSortRecipes();
            invalidateOptionsMenu();
        } else if (id == R.id.action_list_about)
        {
            Intent intent = new Intent().setClass(this, AboutActivity.class);
            startActivity(intent);
        } else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putStringArrayList("RECIPES_SELECTED", mRecipesSelected);
        outState.putStringArrayList("CATEGORIES", mCategories);
        // The query is saved only while the search view is expanded, so onCreate restores a search
        // only if one was open.
        if(mSearchView != null && !mSearchView.isIconified())
            outState.putString("QUERY", mSearchView.getQuery().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Realm is closed only if it is still open, so calling this twice is harmless.
        if (mRealm != null && !mRealm.isClosed()) mRealm.close();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        processNewIntent(intent);

        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        setIntent(intent);
    }

    /**
     * If launched with an intent, extract the needed information from it
     * @param intent: intent with the information to process
     */
    private void processNewIntent(Intent intent)
    {
        // A search and an import are checked independently. An intent with either action is
        // handled.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            doSearch();
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction()) || ExportImportService.ACTION_IMPORT.equals(intent.getAction()))
        {
            Uri data = intent.getData();

            // Get the path of the data
            String path = "";
            if (data != null && data.getScheme().equals("content"))
            {
                ContentResolver cr = getContentResolver();
                // Content URIs do not expose a file name, so the provider's display name is used
                // to read the extension.
                String[] projection = {OpenableColumns.DISPLAY_NAME}; // A column name within an "openable"'s table
                Cursor metaCursor = cr.query(data, projection, null, null, null); // URI for the "openable".
                if (metaCursor != null) // If some results have been retrieved, obtain the corresponding path
                {
                    try
                    {
                        if (metaCursor.moveToFirst())
                        {
                            path = metaCursor.getString(0);
                        }
                    } finally
                    {
                        // The cursor is closed even when moveToFirst or getString throws.
                        metaCursor.close();
                    }
                }
            } else if (data != null) // We cannot get the content URI, so take some alternative method
            {
                // For non-content schemes, the last path segment is taken as the file name.
                path = data.getLastPathSegment();
            }

            try
            {
                // Check the extension, if it is not saltea, alert user an launch an error dialog
                int dialogType;
                // When the path has no dot, lastIndexOf returns -1 and substring(-1) throws
                // StringIndexOutOfBoundsException, which the catch below turns into the
                // invalid-file dialog. An empty path goes the same way. For example, "soup.saltea"
                // yields ".saltea", while "soup" throws.
                if (path.substring(path.lastIndexOf(".")).equals(".saltea"))
                {
                    // Check the write permission
                    askForPermission();
                    // requestPermissions does not wait for the user, so the permission is checked
                    // again right away. A first-time request therefore leads to the dialog for a
                    // missing permission.
                    if (ContextCompat.checkSelfPermission(ListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {

                        // Permission granted, so no need to ask for it
                        mPermission = true;
                        // Dialog types match the cases in ImportRecipeDialog: 0 offers the import,
                        // 1 means write permission is missing, and 2 means the file is not a
                        // .saltea file.
                        dialogType = 0;
                    }
                    else
                    {
                        mPermission = false;
                        dialogType = 1;
                    }
                }
                else
                {
                    dialogType = 2;
                }

                // Create the dialog asking whether to import or not
                DialogFragment dialog = ImportRecipeDialog.newInstance(dialogType, data);
                dialog.show(getSupportFragmentManager(), "importRecipeDialog");
            }
            catch (StringIndexOutOfBoundsException e) // It is not a saltea file
            {
                // Create the dialog telling the file is invalid
                DialogFragment dialog = ImportRecipeDialog.newInstance(2, data);
                dialog.show(getSupportFragmentManager(), "importRecipeDialog");
            }
        }
    }

    /**
     * This method is called when the user searches some recipe. It consists in filtering the
     * already obtained recipes (if any) or retrieving new ones from the database with the sort
     * criteria (the one in the query). In any case, the process is finished by reflecting changes
     * in the ListView
     */
    private void doSearch()
    {
        // Before searching we check if there are recipes retrieved
        if(!mRecipes.isEmpty())
        {
            if (!mPrefs.getBoolean(PREFS_SORTED, false))
            {
                // A non-empty list is narrowed further, so a search inside selected categories
                // keeps that filter. The asterisks match any text, so "tor" finds "Tortilla" in
                // any case.
                mRecipes = mRecipes.where().like("name", "*" + mQuery + "*", Case.INSENSITIVE).sort("date").findAll();
            } else {
                mRecipes = mRecipes.where().like("name", "*" + mQuery + "*", Case.INSENSITIVE).sort("name").findAll();
            }
        }
        else
        {
            // Retrieve recipes from database in alphabetic or date order
            if (!mPrefs.getBoolean(PREFS_SORTED, false)) {
                // Otherwise all recipes are searched, and the category filter is dropped to match.
                mRecipes = mRealm.where(Recipe.class).like("name", "*" + mQuery + "*", Case.INSENSITIVE).sort("date").findAll();
            } else {
                mRecipes = mRealm.where(Recipe.class).like("name", "*" + mQuery + "*", Case.INSENSITIVE).sort("name").findAll();
            }
            mCategories.clear();
            mCategoryDrawer.resetDrawer();
        }

        // A new adapter is needed because mRecipes now refers to different results.
        mAdapter = new RecipeListAdapter(getApplicationContext(), mRecipes);
        mListView.setAdapter(mAdapter);
        // Clearing mQuery keeps onCreateOptionsMenu from treating this search as one restored from
        // saved state.
        mQuery = null;
    }

    /**
     * Delete recipes specified by the keys in recipeKeys
     * @param recipeKeys: keys of recipes to delete
     */
    @Override
    public void deleteRecipe(ArrayList<String> recipeKeys)
    {
        int length = recipeKeys.size();
        // The first count picks the plural form and the second fills the number into the text. The
        // toast is shown before the delete runs.
        Toast.makeText(getApplicationContext(), getResources().getQuantityString(R.plurals.toast_deleted_recipes, length, length), Toast.LENGTH_LONG).show();

        // Delete the selected recipes
        String[] keys = recipeKeys.toArray(new String[0]);
        RealmResults<Recipe> delRecipes = mRealm.where(Recipe.class).in("key", keys).findAll();
        mRealm.beginTransaction();
        // Walking from the last index down keeps the indices still to visit valid if the results
        // shrink as each recipe is removed.
        for (int i = delRecipes.size() - 1; i >= 0; i--)
        {
            delRecipes.get(i).cascadeDelete(); // Cascade delete the selected recipes
        }
        mRealm.commitTransaction();
    }

    /**
     * The purpose of this method is to retrieve recipes from the database following an criteria;
     * which can be the names of categories or non existing, in which case only alphabetical or date
     * ordering criteria is used*/
    private void retrieveAndSortRecipes()
    {
        // With no categories selected, all recipes are listed. Otherwise only those having every
        // selected category are listed.
        if(mCategories.isEmpty())
        {
            if (!mPrefs.getBoolean(PREFS_SORTED, false))
            {
                mRecipes = mRealm.where(Recipe.class).sort("date").findAll();
            } else {
                mRecipes = mRealm.where(Recipe.class).sort("name").findAll();
            }
        }
        else
        {
            // Retrieve recipes from database in alphabetic or date order
            RealmQuery<Recipe> query = mRealm.where(Recipe.class);
            for(String cat: mCategories)
            {
                query = query.equalTo("categories.categoryName", cat);
            }
            if (!mPrefs.getBoolean(PREFS_SORTED, false))
            {
                mRecipes = query.sort("date").findAll();
            } else {
                mRecipes = query.sort("name").findAll();
            }
        }

        mAdapter = new RecipeListAdapter(this, mRecipes);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The purpose of this method is to start the ExportImportService for running the import of a
     * recipe
     * @param data: string pointing to the file of the recipe to import
     */
    private void doImportRecipe(String data)
    {
        Intent intent = new Intent();
        intent.setAction(ExportImportService.ACTION_IMPORT);
        intent.setClass(getApplicationContext(), ExportImportService.class);
        // The Uri string comes from ImportRecipeDialog arguments, so this is the same data the
        // user was asked about.
        intent.setData(Uri.parse(data));
        startService(intent);
    }

    /**
     * The purpose of this class is to manage the multichoice mode of the ListView
     */
    private class ModeListener implements AbsListView.MultiChoiceModeListener
    {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
        {
            // Negative positions are ignored.
            if(position > -1)
            {
                int offset = mListView.getFirstVisiblePosition();
                // Child views are indexed from the first visible row, not the adapter. With row 5
                // first on screen, position 7 is child 2.
                CheckBox checkBox = mListView.getChildAt(position - offset).findViewById(R.id.recipe_check);
                if (checked)
                {
                    checkBox.setVisibility(View.VISIBLE);

                    // Fill the selected recipe to the mRecipesSelected array
                    if (!mRecipesSelected.contains(mRecipes.get(position).getKey()))
                        mRecipesSelected.add(mRecipes.get(position).getKey());

                    // Hide the single-recipe menu items when several recipes are selected
                    if (mRecipesSelected.size() > 1)
                    {
                        // Menu still holds the export item
                        if (mPermission)
                        {
                            // These positions follow the inflation order of
                            // context_menu_list_activity. They must be kept in step with that
                            // menu, and with the shifted set below, whenever items are added or
                            // reordered.
                            mode.getMenu().getItem(4).setVisible(false);
                            mode.getMenu().getItem(2).setVisible(false);
                            mode.getMenu().getItem(0).setVisible(false);
                        }
                        // Export item was removed, so the positions are shifted
                        else
                        {
                            // onPrepareActionMode removes the export item when permission is
                            // missing, so every item after it moves down one index.
                            mode.getMenu().getItem(0).setVisible(false);
                            mode.getMenu().getItem(1).setVisible(false);
                            mode.getMenu().getItem(3).setVisible(false);
                        }
                    }
                }
                else
                {
                    checkBox.setVisibility(View.GONE);

                    // Delete the recipe from the mRecipesSelected array
                    mRecipesSelected.remove(mRecipes.get(position).getKey());

                    // Show/Hide menus accordingly
                    if (mRecipesSelected.size() < 2)
                    {
                        // Menu still holds the export item
                        if (mPermission)
                        {
                            mode.getMenu().getItem(4).setVisible(true);
                            mode.getMenu().getItem(2).setVisible(true);
                            mode.getMenu().getItem(0).setVisible(true);
                        }
                        // Export item was removed, so the positions are shifted
                        else
                        {
                            mode.getMenu().getItem(0).setVisible(true);
                            mode.getMenu().getItem(1).setVisible(true);
                            mode.getMenu().getItem(3).setVisible(true);
                        }
                    }
                }

                // The title shows the number of selected recipes.
                mode.setTitle(String.valueOf(mRecipesSelected.size()));
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.context_menu_list_activity, menu);

            // The drawer is hidden while selecting and shown again in onDestroyActionMode if
            // search is still open.
            if (mCategoryDrawer.isShown())
            {
                mCategoryDrawer.setVisibility(View.GONE);
                mFab.show();
            }

            mode.setTitle(String.valueOf(mRecipesSelected.size()));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning true tells the framework the menu changed. Returning false leaves it as
            // inflated, with export kept.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                mPermission = false;
                menu.removeItem(R.id.listActivity_context_menu_export); // Disable export current recipe
                // permissionFlag limits the toast to once per activity instance.
                if(permissionFlag)
                {
                    Toast.makeText(getApplicationContext(), R.string.permission_message, Toast.LENGTH_LONG).show();
                    permissionFlag = false;
                }
                return true;
            } else
            {
                mPermission = true;
                return false;
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.listcActivity_context_menu_duplicate:
                    // Only the first selected key is used. Multiple selections are not duplicated.
                    Recipe oldRecipe = mRealm.where(Recipe.class).equalTo("key", mRecipesSelected.get(0)).findFirst();
                    Recipe newRecipe = new Recipe();
                    newRecipe.setKey();
                    newRecipe.setName(Utils.getRecipeName(oldRecipe.getName()));
                    newRecipe.setImg(oldRecipe.getImg());
                    newRecipe.setDescription(oldRecipe.getDescription());
                    newRecipe.setPeopleServed(oldRecipe.getPeopleServed());
                    newRecipe.setCategories(new RealmList<Category>());
                    // Categories are linked, not copied, so the duplicate shares the same category
                    // objects as the original.
                    for(Category cat : oldRecipe.getCategories())
                    {
                        newRecipe.getCategories().add(cat);
                    }
                    newRecipe.setIngredients(new RealmList<Ingredient>());
                    for(Ingredient ing : oldRecipe.getIngredients())
                    {
                        // Ingredients and steps get fresh keys so the copy does not share rows
                        // with the original recipe.
                        Ingredient newIngredient = new Ingredient();
                        newIngredient.setKey();
                        newIngredient.setName(ing.getName());
                        newIngredient.setQuantity(ing.getQuantity());
                        newIngredient.setType(ing.getType());
                        newIngredient.setIsInRecipe(true);
                        newIngredient.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
                        newRecipe.getIngredients().add(newIngredient);
                    }
                    newRecipe.setSteps(new RealmList<Step>());
                    for(Step st : oldRecipe.getSteps())
                    {
                        Step newStep = new Step();
                        newStep.setKey();
                        newStep.setDescription(st.getDescription());
                        newStep.setTotalTime(st.getTotalTime());
                        // Each timer starts at its full time and stopped, whatever the source
                        // recipe's timer state was.
                        newStep.setCurrentTime(st.getTotalTime());
                        newStep.setIsCounting(false);
                        newStep.setIsFinished(false);
                        newRecipe.getSteps().add(newStep);
                    }
                    mRealm.beginTransaction();
                    mRealm.copyToRealm(newRecipe);
                    mRealm.commitTransaction();
                    mode.finish();
                    return true;
                case R.id.listActivity_context_menu_delete:
                    // Send the selected recipes to DeleteRecipeDialog to ask for confirmation
                    ArrayList<String> recipesToDelCopy = (ArrayList<String>) mRecipesSelected.clone();
                    DeleteRecipeDialog newFragment = DeleteRecipeDialog.newInstance(recipesToDelCopy);
                    newFragment.show(getSupportFragmentManager(), "deleteRecipeDialog");
                    mode.finish();
                    return true;

                case R.id.listActivity_context_menu_edit:
                    // Open EditRecipeActivity for editing the recipe
                    Intent intentEdit = new Intent(getApplicationContext(), EditRecipeActivity.class);
                    // The key is read before the list is cleared, and the clear must stay after
                    // this line.
                    intentEdit.putExtra(EXTRA_RECIPE_KEY, mRecipesSelected.get(0));
                    mRecipesSelected.clear();
                    startActivity(intentEdit);
                    mode.finish();
                    return true;

                case R.id.listActivity_context_menu_share:
                    // Start ExportImportService to share the selected recipes
                    Intent intentShare = new Intent(getApplicationContext(), ExportImportService.class);
                    intentShare.putExtra(ExportImportService.EXTRA_RECIPEKEYS, (ArrayList<String>) mRecipesSelected.clone());
                    intentShare.setAction(ExportImportService.ACTION_SHARE);
                    startService(intentShare);
                    mode.finish();
                    return true;

                case R.id.listActivity_context_menu_export:
                    // Start ExportImportService to export the selected recipes
                    Intent intentExport = new Intent(getApplicationContext(), ExportImportService.class);
                    intentExport.putExtra(ExportImportService.EXTRA_RECIPEKEYS, (ArrayList<String>) mRecipesSelected.clone());
                    intentExport.setAction(ExportImportService.ACTION_EXPORT);
                    startService(intentExport);
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Selections never outlive the action mode.
            mRecipesSelected.clear();
            if(mSearchView != null && !mSearchView.isIconified())
            {
                mCategoryDrawer.setVisibility(View.VISIBLE);
                mFab.hide();
            }
        }
    }

    /**
     * The purpose of the ImportRecipeDialog is to ask the user whether to import the recipe or not
     */
    public static class ImportRecipeDialog extends DialogFragment
    {
        public static ImportRecipeDialog newInstance(int dialogType, Uri data)
        {
            ImportRecipeDialog ird = new ImportRecipeDialog();
            Bundle args = new Bundle();
            args.putInt("TYPE", dialogType);
            // The Uri is stored as a string so it survives in fragment arguments. doImportRecipe
            // parses it back.
            args.putString("DATA", data.toString());
            ird.setArguments(args);

            return ird;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final AlertDialog dialog;
            // If no arguments are present, a generic error dialog is shown instead.
            if(getArguments() != null)
            {
                final int dialogType = getArguments().getInt("TYPE");
                final String data = getArguments().getString("DATA");

                switch (dialogType)
                {
                    case 0: // Positive dialog
                        dialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialog_import_recipe)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which)
                                    {
                                        ((ListActivity)getActivity()).doImportRecipe(data);

                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create();
                        break;
                    case 1: // Banned dialog
                         // There is no button here, so the user can only dismiss the dialog.
                         dialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialog_import_recipe_banned)
                                .create();
                        break;
                    case 2: // Invalid file dialog
                        dialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialog_import_recipe_invalid)
                                .create();
                        break;
                   default:
                        dialog = new AlertDialog.Builder(getActivity())
                                .setMessage("ERROR")
                                .create();
                        break;
                }
            }
            else
            {
                dialog = new AlertDialog.Builder(getActivity())
                        .setMessage("ERROR")
                        .create();
            }
            return dialog;
        }
    }

    /**
     * The purpose of the CreateRecipeDialog is to ask the user the name of the new recipe and
     * create a new recipe in database with that name
     */
    public static class CreateRecipeDialog extends DialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_add_recipe, null);
            adb.setView(view);
            adb.setMessage(R.string.dialog_create_recipe_title)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            EditText et = view.findViewById(R.id.dialog_create_recipe_name);
                            String recipeName = et.getText().toString();
                            // An empty name falls back to a name built from the field's hint.
                            if (recipeName.isEmpty()) recipeName = Utils.getRecipeName(et.getHint().toString());

                            // The dialog opens and closes its own Realm instance. newRecipe stays
                            // unmanaged, which is why its key can still be read after close.
                            Realm realm = Realm.getDefaultInstance();
                            Recipe newRecipe = new Recipe();
                            newRecipe.setKey();
                            newRecipe.setName(recipeName);
                            realm.beginTransaction();
                            realm.copyToRealm(newRecipe);
                            realm.commitTransaction();
                            realm.close();

                            Intent intent = new Intent(getContext(), EditRecipeActivity.class);
                            intent.putExtra(ListActivity.EXTRA_RECIPE_KEY, newRecipe.getKey());
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                        }
                    });

            return adb.create();
        }
    }
}

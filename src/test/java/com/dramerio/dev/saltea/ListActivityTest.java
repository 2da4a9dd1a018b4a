/*
 * Drives ListActivity under Robolectric. The tests cover first-run seeding, sorting, creating and
 * naming recipes, search and category filtering, the multi-select action mode (duplicate, export,
 * share, delete) and the delete cascade. They also cover the about screen and app-start setup.
 * launch() starts the list and waits until all four seeded recipes are both in the adapter and
 * laid out as rows, which the selection tests need before they call setItemChecked. The action
 * mode is read through reflection, and the service intents the list starts are run with
 * SampleData.run. Recipe and ingredient counts asserted after edits are sums of the seeded
 * recipes' per-recipe totals.
 */
package com.dramerio.dev.saltea;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.dialogs.DeleteRecipeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dramerio.dev.saltea.SampleData.dialog;
import static com.dramerio.dev.saltea.SampleData.idle;
import static com.dramerio.dev.saltea.SampleData.message;
import static com.dramerio.dev.saltea.SampleData.ok;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void firstRunSeedsCategoriesAndSampleRecipesOldestFirst() {
        // This class has no setUp marking the first run as done, so launching the list seeds the
        // data in the background, and the test waits for four rows.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.recipe_list);
        SampleData.idleUntil(new SampleData.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 4;
            }
        });

        Realm realm = Realm.getDefaultInstance();
        // The seed stores 25 categories.
        assertEquals(25, realm.where(Category.class).count());
        String[] names = {"Paella", "Vegetable purée", "Fideuà", "Baked dorada"};
        // The default order is by creation date, oldest first.
        for (int i = 0; i < 4; i++) {
            Recipe recipe = (Recipe) list.getAdapter().getItem(i);
            assertEquals(names[i], recipe.getName());
        }
        Recipe paella = (Recipe) list.getAdapter().getItem(0);
        assertEquals(13, paella.getIngredients().size());
        assertEquals(12, paella.getSteps().size());
        assertEquals(4, paella.getCategories().size());
        realm.close();
    }

    private static final String[] BY_DATE = {"Paella", "Vegetable purée", "Fideuà", "Baked dorada"};

    // The launcher list after the first run's seeding
    private static ActivityController<ListActivity> launch() {
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        final ListView list = controller.get().findViewById(R.id.recipe_list);
        SampleData.idleUntil(new SampleData.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 4 && list.getChildCount() == 4;
            }
        });
        return controller;
    }

    private static List<String> names(ListActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.recipe_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Recipe) adapter.getItem(i)).getName());
        return names;
    }

    // The menu the toolbar shows, once a rebuild has run
    private static Menu optionsMenu(ListActivity activity) {
        // Idling first lets a pending menu rebuild run, so the toolbar's menu shows the current
        // titles.
        idle();
        return ((Toolbar) activity.findViewById(R.id.activity_list_toolbar)).getMenu();
    }

    private static String sortTitle(ListActivity activity) {
        return optionsMenu(activity).findItem(R.id.action_list_sort).getTitle().toString();
    }

    @Test
    public void sortMenuFlipsOrderAndNamesTheOtherOrder() {
        ListActivity activity = launch().get();
        // The sort item is titled with the order it switches to, not the order now shown.
        assertEquals("Sort by name", sortTitle(activity));

        shadowOf(activity).clickMenuItem(R.id.action_list_sort);
        // By name: B, F, P, V.
        assertEquals(Arrays.asList("Baked dorada", "Fideuà", "Paella", "Vegetable purée"), names(activity));
        assertEquals("Sort by date", sortTitle(activity));

        shadowOf(activity).clickMenuItem(R.id.action_list_sort);
        assertEquals(Arrays.asList(BY_DATE), names(activity));
        assertEquals("Sort by name", sortTitle(activity));
    }

    @Test
    public void fabCreatesRecipeAndOpensItsEditor() {
        ListActivity activity = launch().get();
        activity.findViewById(R.id.activity_list_fab).performClick();
        AlertDialog dialog = dialog(activity, "createRecipeDialog");
        ((EditText) dialog.findViewById(R.id.dialog_create_recipe_name)).setText("Tortilla");
        ok(dialog);

        // Confirming the dialog stores Tortilla and starts EditRecipeActivity with its key under
        // EXTRA_RECIPE_KEY.
        Recipe tortilla = SampleData.recipe("Tortilla");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditRecipeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(tortilla.getKey(), edit.getStringExtra(ListActivity.EXTRA_RECIPE_KEY));
        EditRecipeActivity editor = Robolectric.buildActivity(EditRecipeActivity.class, edit).setup().get();
        idle();
        assertEquals("Tortilla", ((TextView) editor.findViewById(R.id.edit_sum_title)).getText().toString());

        // An empty name takes the field's hint
        activity.findViewById(R.id.activity_list_fab).performClick();
        // With the name field left empty, the recipe takes the hint's name, "New recipe".
        ok(dialog(activity, "createRecipeDialog"));
        assertEquals(SampleData.recipe("New recipe").getKey(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(ListActivity.EXTRA_RECIPE_KEY));
        // Four seeded recipes, plus Tortilla, plus New recipe, gives six.
        assertEquals(6, names(activity).size());
    }

    @Test
    public void recipeNameTakesFirstFreeSuffixCaseSensitively() {
        SampleData.seed();
        // "Paella" is taken, so the first free suffix is 1; once "Paella 1" exists, the next is 2.
        assertEquals("Paella 1", Utils.getRecipeName("Paella"));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Recipe taken = new Recipe();
        // setKey() gives the new recipe its key before it is copied into Realm.
        taken.setKey();
        taken.setName("Paella 1");
        realm.copyToRealm(taken);
        realm.commitTransaction();
        assertEquals("Paella 2", Utils.getRecipeName("Paella"));
        // Lower-case "paella" matches no stored name, so it comes back unchanged: the check is
        // case sensitive.
        assertEquals("paella", Utils.getRecipeName("paella"));
        assertEquals("Tortilla", Utils.getRecipeName("Tortilla"));
    }

    @Test
    public void searchAndCategoriesNarrowTheListUntilSearchCollapses() {
        ActivityController<ListActivity> controller = launch();
        ListActivity activity = controller.get();
        Menu menu = optionsMenu(activity);
        // The search view is expanded first, and the new intent then delivers the query; the
        // upper-case "PAE" still matches Paella.
        menu.findItem(R.id.action_list_search).expandActionView();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "PAE"));
        assertEquals(Arrays.asList("Paella"), names(activity));

        CategoryDrawer drawer = activity.findViewById(R.id.activity_list_search_categories);
        // Tapping a category lists that category's recipes without the earlier PAE query: three
        // recipes carry guiso.
        drawer.findViewById(R.id.cat_guiso).performClick();
        assertEquals(Arrays.asList("Paella", "Vegetable purée", "Fideuà"), names(activity));
        // A second category narrows the list to recipes carrying both categories.
        drawer.findViewById(R.id.cat_medio).performClick();
        assertEquals(Arrays.asList("Paella", "Fideuà"), names(activity));

        menu.findItem(R.id.action_list_search).collapseActionView();
        // Collapsing the search clears the query and the categories, bringing back the full list
        // in date order.
        assertEquals(Arrays.asList(BY_DATE), names(activity));

        // A search intent can also start the list
        ListActivity searched = Robolectric.buildActivity(ListActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "PAE")).setup().get();
        assertEquals(Arrays.asList("Paella"), names(searched));
    }

    @Test
    public void categoryFilterAndSearchCombine() {
        ActivityController<ListActivity> controller = launch();
        ListActivity activity = controller.get();
        optionsMenu(activity).findItem(R.id.action_list_search).expandActionView();
        CategoryDrawer drawer = activity.findViewById(R.id.activity_list_search_categories);
        drawer.findViewById(R.id.cat_guiso).performClick();
        drawer.findViewById(R.id.cat_medio).performClick();
        // Guiso, medio and pasta together leave only Fideuà.
        drawer.findViewById(R.id.cat_pasta).performClick();
        assertEquals(Arrays.asList("Fideuà"), names(activity));
        // Taking a category out widens the list again
        drawer.findViewById(R.id.cat_pasta).performClick();
        assertEquals(Arrays.asList("Paella", "Fideuà"), names(activity));
        // A search inside the chosen categories keeps them
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fIdEu"));
        assertEquals(Arrays.asList("Fideuà"), names(activity));
    }

    private static ActionMode actionMode(ListView list) {
        // The list keeps its multi-choice action mode in this private field, which is null when no
        // selection mode is open.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    @Test
    public void duplicateCopiesTheRecipeWithFreshKeys() {
        ListActivity activity = launch().get();
        ListView list = activity.findViewById(R.id.recipe_list);
        // Row 0 is Paella in date order.
        list.setItemChecked(0, true);
        actionMode(list).getMenu().performIdentifierAction(R.id.listcActivity_context_menu_duplicate, 0);
        idle();

        // The copy takes the first free name and, being newest, is listed last.
        assertEquals(Arrays.asList("Paella", "Vegetable purée", "Fideuà", "Baked dorada", "Paella 1"), names(activity));
        Recipe paella = SampleData.recipe("Paella");
        Recipe copy = SampleData.recipe("Paella 1");
        assertNotEquals(paella.getKey(), copy.getKey());
        assertEquals(paella.getCategories(), copy.getCategories());
        assertEquals(13, paella.getIngredients().size());
        assertEquals(12, paella.getSteps().size());
        assertEquals(13, copy.getIngredients().size());
        assertEquals(12, copy.getSteps().size());
        // One index covers all 12 steps and the first 12 of the 13 ingredients.
        for (int i = 0; i < 12; i++) {
            Ingredient ing = copy.getIngredients().get(i);
            assertEquals(paella.getIngredients().get(i).getName(), ing.getName());
            assertNotEquals(paella.getIngredients().get(i).getKey(), ing.getKey());
            assertEquals(paella.getSteps().get(i).getDescription(), copy.getSteps().get(i).getDescription());
            assertNotEquals(paella.getSteps().get(i).getKey(), copy.getSteps().get(i).getKey());
        }
        Realm realm = Realm.getDefaultInstance();
        // The four seeded recipes have 13, 11, 14 and 10 ingredients, and the copy adds 13, for 61
        // in all; steps are 12, 6, 8 and 7, plus 12, for 45.
        assertEquals(13 + 11 + 14 + 10 + 13, realm.where(Ingredient.class).count());
        assertEquals(12 + 6 + 8 + 7 + 12, realm.where(Step.class).count());
        // Duplicating closes the action mode.
        assertNull(actionMode(list));
    }

    /**
     * Edit, share and duplicate show only when exactly one recipe is selected, while delete shows
     * for any selection.
     */
    private static void assertSingleItems(Menu menu, boolean visible) {
        for (int id : new int[]{R.id.listActivity_context_menu_edit, R.id.listActivity_context_menu_share,
                R.id.listcActivity_context_menu_duplicate}) {
            assertEquals(visible, menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.listActivity_context_menu_delete).isVisible());
    }

    @Test
    public void contextMenuHidesSingleRecipeItemsForSeveralRecipes() {
        ListActivity activity = launch().get();
        ListView list = activity.findViewById(R.id.recipe_list);
        // The first pass runs without the storage permission and the second with it granted.
        for (boolean granted : new boolean[]{false, true}) {
            if (granted) {
                // The user grants the storage permission the list asked for
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The grant is handed to the list as if the system had answered its request.
                activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
            list.setItemChecked(0, true);
            Menu menu = actionMode(list).getMenu();
            // The export item exists in the menu only once the permission is granted.
            assertEquals(granted, menu.findItem(R.id.listActivity_context_menu_export) != null);
            assertSingleItems(menu, true);
            // With two rows checked, the single-recipe items hide; unchecking row 0 leaves one
            // row, so they show again.
            list.setItemChecked(2, true);
            assertSingleItems(menu, false);
            list.setItemChecked(0, false);
            assertSingleItems(menu, true);
            // Ending the mode clears the selection, so the next pass starts fresh.
            actionMode(list).finish();
        }
        assertEquals("Storage permission is needed to export recipes.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportAndShareHandTheSelectedRecipesToTheService() {
        // This class has no setUp, so these lines repeat ExportImportServiceTest's: grant storage,
        // mount it and reset the file provider roots.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SampleData.clearFileProviderRoots();
        ListActivity activity = launch().get();
        ListView list = activity.findViewById(R.id.recipe_list);

        // Rows 0 and 2 are Paella and Fideuà, and export writes one zip for each.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        runSelectionAction(activity, list, R.id.listActivity_context_menu_export);
        String[] files = SampleData.downloads().list();
        assertNotNull(files);
        Arrays.sort(files);
        assertEquals(Arrays.asList("Fideuà.saltea", "Paella.saltea"), Arrays.asList(files));

        list.setItemChecked(1, true);
        // No app answers ACTION_SEND in this test, so sharing ends in the no-app toast.
        runSelectionAction(activity, list, R.id.listActivity_context_menu_share);
        assertEquals(app.getString(R.string.toast_no_app_to_share), ShadowToast.getTextOfLatestToast());
    }

    // Chooses the item in the selection menu and runs the real service on the intent the list started
    private static void runSelectionAction(ListActivity activity, ListView list, int item) {
        // The toast count is taken before the click, so the wait ends on the service's new toast.
        final int toasts = ShadowToast.shownToastCount();
        actionMode(list).getMenu().performIdentifierAction(item, 0);
        SampleData.run(shadowOf(activity).getNextStartedService(), () -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void deletingSelectedRecipesCascadesAndToasts() {
        ListActivity activity = launch().get();
        ListView list = activity.findViewById(R.id.recipe_list);
        // Deletes Paella and Fideuà, so the dialog uses the plural message.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        actionMode(list).getMenu().performIdentifierAction(R.id.listActivity_context_menu_delete, 0);
        AlertDialog dialog = dialog(activity, "deleteRecipeDialog");
        assertEquals("Delete 2 recipes?", message(dialog));
        ok(dialog);

        assertEquals("2 recipes deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Vegetable purée", "Baked dorada"), names(activity));
        Realm realm = Realm.getDefaultInstance();
        // Only Vegetable purée's 6 steps and 11 ingredients and Baked dorada's 7 steps and 10
        // ingredients remain, so the deleted recipes' rows went with them.
        assertEquals(6 + 7, realm.where(Step.class).count());
        assertEquals(11 + 10, realm.where(Ingredient.class).count());
    }

    @Test
    public void deleteDialogPicksItsMessageByCountingSteps() {
        ListActivity activity = launch().get();
        String paella = SampleData.recipe("Paella").getKey();
        String fideua = SampleData.recipe("Fideuà").getKey();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Paella's fourth step is marked as counting, which changes the delete dialog's message.
        Step counting = SampleData.recipe("Paella").getSteps().get(3);
        counting.setIsCounting(true);
        realm.commitTransaction();

        // Each dialog is shown under its own tag so that dialog() finds the right one.
        DeleteRecipeDialog.newInstance(new ArrayList<>(Arrays.asList(paella))).show(activity.getSupportFragmentManager(), "same");
        assertEquals("1 of 1 recipe has a step counting. Delete it?", message(dialog(activity, "same")));
        DeleteRecipeDialog.newInstance(new ArrayList<>(Arrays.asList(fideua))).show(activity.getSupportFragmentManager(), "plain");
        // Fideuà has no counting step, so its dialog asks plainly.
        assertEquals("Delete 1 recipe?", message(dialog(activity, "plain")));
        DeleteRecipeDialog.newInstance(new ArrayList<>(Arrays.asList(paella, fideua))).show(activity.getSupportFragmentManager(), "active");
        AlertDialog active = dialog(activity, "active");
        assertEquals("1 of 2 recipes has a step counting. Delete them?", message(active));

        // The counting step is stopped before the recipes go
        ok(active);
        // Confirming starts a service with the counting step's key and the stop_delete action.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(counting.getKey(), stop.getStringExtra("STEP_KEY"));
        assertEquals("stop_delete", stop.getStringExtra("ACTION"));
        // Both recipes are deleted, leaving two.
        assertEquals(2, SampleData.recipeCount());
    }

    @Test
    public void cascadeDeleteKeepsCartIngredientsOnly() {
        SampleData.seed();
        Realm realm = Realm.getDefaultInstance();
        Recipe paella = SampleData.recipe("Paella");
        // The ingredients are copied into a plain list first, because the recipe's own list goes
        // away with it.
        List<Ingredient> ingredients = new ArrayList<>(paella.getIngredients());
        realm.beginTransaction();
        // The first three ingredients get one shopping state each, and cascadeDelete runs in the
        // same transaction.
        ingredients.get(0).setShopping(Ingredient.SHOPPING_ALREADY_SHOPPED);
        ingredients.get(1).setShopping(Ingredient.SHOPPING_TO_CART);
        ingredients.get(2).setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.cascadeDelete();
        realm.commitTransaction();

        assertNull(SampleData.recipe("Paella"));
        // Paella's 12 steps are gone, leaving 6 + 8 + 7.
        assertEquals(6 + 8 + 7, realm.where(Step.class).count());
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient stored = realm.where(Ingredient.class).equalTo("key", ingredients.get(i).getKey()).findFirst();
            // The already-shopped and to-cart ingredients survive with isInRecipe false; the
            // not-for-shopping one and the rest are deleted.
            assertEquals(i < 2, stored != null);
            if (stored != null) assertFalse(stored.getIsInRecipe());
        }
    }

    @Test
    public void aboutMenuOpensAboutScreen() {
        ListActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_list_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen shows the app name.
        assertEquals("Saltea", ((TextView) screen.findViewById(R.id.about_name)).getText().toString());
    }

    @Test
    public void appStartConfiguresRealmAndNotificationChannels() {
        Realm realm = Realm.getDefaultInstance();
        // No list is launched in this test, so nothing is seeded, and Realm's default
        // configuration already works at app start.
        assertEquals(0, realm.where(Recipe.class).count());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // App start creates two channels, Saltea and Sound, and Sound has high importance.
        assertEquals("Saltea", manager.getNotificationChannel("Saltea").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("Sound").getImportance());
    }
}

/*
 * Drives EditRecipeActivity under Robolectric on the seeded Paella recipe, opened by its key with
 * one pager page shown. It covers summary edits saved on pause, the five category slots, adding,
 * editing, moving and deleting steps and ingredients, and deleting the recipe. Helpers wrap Realm
 * writes, give the RecyclerViews a size so rows can be found and clicked, and run popup menu
 * items. Deleting a step that is counting must start a service with a stop_delete request for that
 * step. An ingredient still on the cart outlives its removal from the recipe.
 */
package com.dramerio.dev.saltea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.MenuAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dramerio.dev.saltea.SampleData.dialog;
import static com.dramerio.dev.saltea.SampleData.idle;
import static com.dramerio.dev.saltea.SampleData.ok;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditRecipeActivityTest {

    private Recipe mRecipe;

    /**
     * Page 0 is the summary, 1 the steps and 2 the ingredients; idling lets the chosen page's
     * fragment be created.
     */
    private ActivityController<EditRecipeActivity> open(int page) {
        SampleData.seed();
        mRecipe = SampleData.recipe("Paella");
        ActivityController<EditRecipeActivity> c = Robolectric.buildActivity(EditRecipeActivity.class,
                new Intent().putExtra("RECIPE_KEY", mRecipe.getKey())).setup();
        ((ViewPager) c.get().findViewById(R.id.edit_recipe_container)).setCurrentItem(page);
        idle();
        return c;
    }

    /**
     * Both calls get the thread's cached default Realm, so begin and commit act on one instance.
     */
    private static void write(Runnable change) {
        Realm.getDefaultInstance().beginTransaction();
        change.run();
        Realm.getDefaultInstance().commitTransaction();
    }

    private List<String> categories() {
        List<String> names = new ArrayList<>();
        // Stored categories carry the cat_ic_ prefix; stripping it leaves names such as arroz.
        for (Category c : mRecipe.getCategories()) names.add(c.getCategory().substring("cat_ic_".length()));
        return names;
    }

    @Test
    public void summaryEditsAreStoredOnPause() {
        ActivityController<EditRecipeActivity> c = open(0);
        EditRecipeActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.edit_sum_title)).setText("");
        ((EditText) activity.findViewById(R.id.edit_sum_description)).setText("Rice with things");
        ((Spinner) activity.findViewById(R.id.edit_sum_people)).setSelection(4, true);
        activity.findViewById(R.id.edit_sum_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssetsGalleryActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///android_asset/img_rec_pasta.png")));
        idle();
        // Pausing the activity is what stores the summary fields checked below.
        c.pause();

        // The cleared title is stored as New recipe, and spinner position 4 as >4.
        assertEquals("New recipe", mRecipe.getName());
        assertEquals("Rice with things", mRecipe.getDescription());
        assertEquals(">4", mRecipe.getPeopleServed());
        assertEquals("file:///android_asset/img_rec_pasta.png", mRecipe.getImg());
    }

    @Test
    public void categoryDrawerAddsSwapsRemovesAtMostFive() {
        EditRecipeActivity a = open(0).get();
        int[] taps = {R.id.drawerShow, R.id.cat_facil, R.id.cat_pasta};     // add one, the 6th is ignored
        for (int id : taps) a.findViewById(id).performClick();
        // Paella starts with four categories; facil fills the fifth slot, and pasta, a sixth,
        // changes nothing.
        assertEquals(Arrays.asList("arroz", "pollo", "guiso", "medio", "facil"), categories());
        a.findViewById(R.id.cat1).performClick();                           // swap slot 1 with medio
        a.findViewById(R.id.cat_medio).performClick();
        // With slot 1 picked, tapping medio, already in slot 3, swaps the two: pollo goes to 3.
        assertEquals(Arrays.asList("arroz", "medio", "guiso", "pollo", "facil"), categories());
        a.findViewById(R.id.cat_arroz).performClick();                      // remove
        // Tapping arroz, already held, removes it and leaves its slot 0 empty.
        assertEquals(Arrays.asList("medio", "guiso", "pollo", "facil"), categories());
        a.findViewById(R.id.cat2).performClick();                           // replace guiso
        a.findViewById(R.id.cat_pasta).performClick();
        a.findViewById(R.id.cat_dificil).performClick();                    // fills the empty slot 0
        // With slot 2 picked, pasta replaces guiso; dificil then goes into the empty slot 0.
        assertEquals(Arrays.asList("dificil", "medio", "pasta", "pollo", "facil"), categories());
        int[] slots = {R.id.cat0, R.id.cat1, R.id.cat2, R.id.cat3, R.id.cat4};
        // Each slot view's tag names the category it holds.
        for (int i = 0; i < 5; i++) assertEquals(categories().get(i), a.findViewById(slots[i]).getTag());
    }

    private static RecyclerView rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // EXACTLY specs fix the RecyclerView at 480x4000 so it binds rows for
        // findViewHolderForAdapterPosition.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static boolean popup(Activity a, int row, int itemId) {
        rows(a, R.id.edit_steps_recyclerview).findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.edit_step_item_menu).performClick();
        // The popup's content is a ListView backed by a MenuAdapter, which gives the menu to run
        // the item on.
        ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        // Returns false when the menu has no enabled item with that id.
        boolean done = ((MenuAdapter) menu.getAdapter()).getAdapterMenu().performIdentifierAction(itemId, 0);
        idle();
        return done;
    }

    private List<String> stepKeys() {
        List<String> keys = new ArrayList<>();
        for (Step step : mRecipe.getSteps()) keys.add(step.getKey());
        return keys;
    }

    @Test
    public void stepsTabAddsEditsMovesAndDeletesSteps() {
        EditRecipeActivity a = open(1).get();
        a.findViewById(R.id.edit_recipe_fab).performClick();
        // The twelve seeded steps plus the one the FAB adds.
        assertEquals(13, mRecipe.getSteps().size());
        View row = rows(a, R.id.edit_steps_recyclerview).findViewHolderForAdapterPosition(0).itemView;
        ((EditText) row.findViewById(R.id.edit_step_item_hour)).setText("1");
        ((EditText) row.findViewById(R.id.edit_step_item_min)).setText("30");
        ((EditText) row.findViewById(R.id.edit_step_item_desc)).setText("Heat the oil");
        // 1 h 30 min is stored as 1 x 3600 + 30 x 60 = 5400 seconds.
        assertEquals(5400, mRecipe.getSteps().get(0).getTotalTime());
        assertEquals("Heat the oil", mRecipe.getSteps().get(0).getDescription());

        List<String> k = stepKeys();
        assertFalse(popup(a, 0, R.id.edit_step_item_menu_up));              // no "up" on the first row
        popup(a, 0, R.id.edit_step_item_menu_after);
        popup(a, 0, R.id.edit_step_item_menu_before);
        // After inserts a blank step below row 0, then before inserts one above it: 15 steps, with
        // the old first at 1 and the blank at 2.
        assertEquals(15, mRecipe.getSteps().size());
        assertEquals(k.get(0), stepKeys().get(1));
        assertNull(mRecipe.getSteps().get(2).getDescription());
        k = stepKeys();
        popup(a, 2, R.id.edit_step_item_menu_up);
        // Each edit of k repeats the move on the expected keys: up and down swap with the
        // neighbour, and top and bottom move to the ends.
        k.add(1, k.remove(2));
        popup(a, 0, R.id.edit_step_item_menu_down);
        k.add(1, k.remove(0));
        popup(a, 2, R.id.edit_step_item_menu_top);
        k.add(0, k.remove(2));
        popup(a, 1, R.id.edit_step_item_menu_bottom);
        k.add(k.remove(1));
        ((ItemTouchHelperAdapter) rows(a, R.id.edit_steps_recyclerview).getAdapter()).onItemMove(3, 4);
        // A drag from 3 to 4, as the touch callback reports it, swaps the two rows.
        k.add(3, k.remove(4));
        popup(a, 0, R.id.edit_step_item_menu_del);
        // Deleting row 0 leaves the other 14 keys in order and removes the step from the store.
        assertEquals(k.subList(1, 15), stepKeys());
        assertEquals(0, Realm.getDefaultInstance().where(Step.class).equalTo("key", k.get(0)).count());
    }

    private void setCounting(int step) {
        // Marks a step as running, which makes deleting it send a stop request.
        write(() -> mRecipe.getSteps().get(step).setIsCounting(true));
    }

    private static void assertStopDelete(String stepKey) {
        // Takes the next started service intent, which must ask to stop and delete this step.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("stop_delete", stop.getStringExtra("ACTION"));
        assertEquals(stepKey, stop.getStringExtra("STEP_KEY"));
    }

    @Test
    public void countingStepsAreStoppedBeforeDeletingAfterAConfirm() {
        EditRecipeActivity a = open(1).get();
        setCounting(0);
        String counting = mRecipe.getSteps().get(0).getKey();
        popup(a, 0, R.id.edit_step_item_menu_del);
        // A counting step is not removed until the dialog is confirmed.
        assertEquals(12, mRecipe.getSteps().size());                         // asks first
        ok(dialog(a, "deleteStepDialog"));
        assertEquals(11, mRecipe.getSteps().size());
        assertStopDelete(counting);

        setCounting(3);
        counting = mRecipe.getSteps().get(3).getKey();
        // Deleting all steps also asks first, through deleteStepsDialog.
        shadowOf(a).clickMenuItem(R.id.action_edit_delete_steps);
        idle();
        ok(dialog(a, "deleteStepsDialog"));
        assertEquals(0, mRecipe.getSteps().size());
        // 6 + 8 + 7 are the steps of the other three recipes: Paella's steps leave the store, not
        // only the list.
        assertEquals(6 + 8 + 7, Realm.getDefaultInstance().where(Step.class).count());
        assertStopDelete(counting);
        assertEquals(0, rows(a, R.id.edit_steps_recyclerview).getChildCount());
    }

    @Test
    public void deleteFromEditScreenRemovesRecipeKeepingCartIngredients() {
        EditRecipeActivity a = open(0).get();
        Ingredient onCart = mRecipe.getIngredients().get(2);
        write(() -> onCart.setShopping(Ingredient.SHOPPING_TO_CART));
        // A cart ingredient and a counting step set up the two things a recipe delete must handle.
        setCounting(1);
        String counting = mRecipe.getSteps().get(1).getKey();
        shadowOf(a).clickMenuItem(R.id.action_edit_delete);
        idle();
        ok(dialog(a, "deleteDialog"));

        assertNull(SampleData.recipe("Paella"));
        assertEquals(3, SampleData.recipeCount());
        // The ingredient on the cart stays stored but no longer in a recipe; Paella's steps are
        // deleted, and a stop request goes out for the counting one.
        assertTrue(onCart.isValid());
        assertFalse(onCart.getIsInRecipe());
        assertEquals(6 + 8 + 7, Realm.getDefaultInstance().where(Step.class).count());
        assertStopDelete(counting);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static void tapIngredient(Activity a, int row, int viewId) {
        View item = rows(a, R.id.edit_recipe_ing_rv).findViewHolderForAdapterPosition(row).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        idle();
    }

    private static void saveIngredient(EditRecipeActivity a, String name, String quantity) {
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("editIngredient")).getDialog();
        ((EditText) d.findViewById(R.id.add_ingredient_text)).setText(name);
        ((EditText) d.findViewById(R.id.add_ingredient_quantity)).setText(quantity);
        ok(dialog(a, "editIngredient"));
    }

    @Test
    public void ingredientsTabAddsReordersAndDeletesIngredients() {
        EditRecipeActivity a = open(2).get();
        a.findViewById(R.id.edit_recipe_fab).performClick();
        idle();
        saveIngredient(a, "Saffron", "2");
        // Saved after the 13 seeded ingredients, in the recipe and off the list (2).
        Ingredient added = mRecipe.getIngredients().get(13);
        assertEquals("Saffron", added.getName());
        assertEquals("2", added.getQuantity());
        assertEquals(2, added.getShopping());
        assertTrue(added.getIsInRecipe());

        Ingredient first = mRecipe.getIngredients().get(0), second = mRecipe.getIngredients().get(1);
        ((ItemTouchHelperAdapter) rows(a, R.id.edit_recipe_ing_rv).getAdapter()).onItemMove(0, 1);
        // onItemMove(0, 1) swaps the first two ingredients in the recipe's own list.
        assertEquals(Arrays.asList(second, first), mRecipe.getIngredients().subList(0, 2));

        write(() -> first.setShopping(Ingredient.SHOPPING_ALREADY_SHOPPED));
        // After the swap, first sits at row 1.
        tapIngredient(a, 1, R.id.edit_ing_item_delete);
        assertEquals(14, mRecipe.getIngredients().size());                  // asks first
        ok(dialog(a, "deleteIngredientDialog"));
        assertFalse(mRecipe.getIngredients().contains(first));
        assertTrue(first.isValid());                                         // stays on the cart
        assertFalse(first.getIsInRecipe());
        tapIngredient(a, 12, R.id.edit_ing_item_delete);
        ok(dialog(a, "deleteIngredientDialog"));
        // Saffron, off the list, moved from 13 to row 12 once first left; deleting it removes it
        // from the store.
        assertEquals(12, mRecipe.getIngredients().size());
        assertFalse(added.isValid());

        // A tap on a row that is being removed, before the list is laid out again, is ignored
        RecyclerView list = rows(a, R.id.edit_recipe_ing_rv);
        View leaving = list.findViewHolderForAdapterPosition(0).itemView;
        write(() -> mRecipe.getIngredients().remove(0));
        // Until the next layout, the old holder's adapter position is RecyclerView.NO_POSITION.
        list.getAdapter().notifyItemRemoved(0);
        leaving.performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("editIngredient"));
    }

    @Test
    public void editingACartIngredientLeavesACopyOnTheCart() {
        EditRecipeActivity a = open(2).get();
        Ingredient ing = mRecipe.getIngredients().get(0);
        String name = ing.getName(), quantity = ing.getQuantity();
        write(() -> ing.setShopping(Ingredient.SHOPPING_TO_CART));
        Realm realm = Realm.getDefaultInstance();
        // Counts every stored Ingredient, recipe and cart alike.
        long stored = realm.where(Ingredient.class).count();
        tapIngredient(a, 0, 0);
        // Editing an ingredient on the cart changes it in the recipe and takes it off the list
        // (2); a cart-only copy keeps the old name and quantity.
        saveIngredient(a, "Bomba rice", "500");

        assertEquals("Bomba rice", ing.getName());
        assertEquals("500", ing.getQuantity());
        assertEquals(2, ing.getShopping());
        Ingredient copy = realm.where(Ingredient.class).equalTo("name", name).equalTo("isInRecipe", false).findFirst();
        assertEquals(quantity, copy.getQuantity());
        assertEquals(Ingredient.SHOPPING_TO_CART, copy.getShopping());
        assertFalse(mRecipe.getIngredients().contains(copy));
        assertEquals(stored + 1, realm.where(Ingredient.class).count());

        tapIngredient(a, 0, 0);                                              // no longer on the cart: no copy
        saveIngredient(a, "Round rice", "400");
        assertEquals("Round rice", ing.getName());
        // The count stays at stored + 1: no second copy.
        assertEquals(stored + 1, realm.where(Ingredient.class).count());
    }
}

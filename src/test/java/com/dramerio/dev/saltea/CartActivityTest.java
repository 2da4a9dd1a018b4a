/*
 * Tests the shopping list screen, CartActivity, under Robolectric against the default Realm. It
 * covers the list's order and look, adding through the FAB dialog, editing, ticking bought,
 * deleting single rows, bulk deletes, and when the bulk delete menu items show. Data comes from
 * the sample recipes and from store, which adds cart-only items; rows idles the looper and reads
 * the ListView's row texts. In these tests shopping 1 marks an item still to buy, 0 one ticked
 * bought, and 2 a recipe ingredient off the list.
 */
package com.dramerio.dev.saltea;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dramerio.dev.saltea.SampleData.dialog;
import static com.dramerio.dev.saltea.SampleData.idle;
import static com.dramerio.dev.saltea.SampleData.ok;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    private Realm realm;

    @Before
    public void openRealm() {
        // The same default Realm the activities use, so writes here reach them and their writes
        // reach the asserts.
        realm = Realm.getDefaultInstance();
    }

    @Test
    public void shoppingListFromListMenuAddsEditsTicksAndDeletes() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Launching ListActivity stores the four sample recipes; the loop idles until they exist
        // so Paella can be read.
        SampleData.idleUntil(new SampleData.Condition() {
            @Override
            public boolean holds() {
                return SampleData.recipeCount() == 4;
            }
        });
        Recipe paella = SampleData.recipe("Paella");
        Ingredient rice = paella.getIngredients().get(0);
        Ingredient chicken = paella.getIngredients().get(1);
        realm.beginTransaction();
        rice.setShopping(1);
        chicken.setShopping(1);
        realm.commitTransaction();
        store("Apples", 0);
        store("Milk", 1);

        shadowOf(list).clickMenuItem(R.id.action_list_cart);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), intent.getComponent().getClassName());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        ListView listView = cart.findViewById(R.id.cart_list);
        // Still-to-buy rows come first in name order (Chicken, Milk, Rice), then bought Apples;
        // each row reads quantity, unit, name.
        assertEquals(Arrays.asList("500 g Chicken", "1 kg Milk", "400 g Rice", "1 kg Apples"), rows(listView));
        View apples = row(listView, "1 kg Apples");
        assertTrue(((CheckBox) apples.findViewById(R.id.cart_check)).isChecked());
        // Compares the whole flag set: the strike-through flag alone.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, ((TextView) apples.findViewById(R.id.cart_ingredient)).getPaintFlags());
        assertTrue(visible(cart, R.id.action_cart_delete_all));

        // add through the FAB
        cart.findViewById(R.id.activity_cart_fab).performClick();
        AlertDialog add = dialog(cart, "addIngredient");
        ((EditText) add.findViewById(R.id.add_ingredient_text)).setText("Eggs");
        ((EditText) add.findViewById(R.id.add_ingredient_quantity)).setText("6");
        select(add, "unit(s)");
        ok(dialog(cart, "addIngredient"));
        Ingredient eggs = realm.where(Ingredient.class).equalTo("name", "Eggs").findFirst();
        // An item added on the cart is to buy (1) and belongs to no recipe.
        assertEquals("unit(s)", eggs.getType());
        assertEquals(1, eggs.getShopping());
        assertFalse(eggs.getIsInRecipe());

        // edit the recipe's rice: a cart copy replaces the row, the recipe keeps its own
        row(listView, "400 g Rice").findViewById(R.id.cart_ingredient).performClick();
        AlertDialog edit = dialog(cart, "editIngredient");
        // The edit dialog opens with the rice's own unit selected.
        assertEquals("g", ((Spinner) edit.findViewById(R.id.add_ingredient_spinner)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.add_ingredient_quantity)).setText("500");
        ok(dialog(cart, "editIngredient"));
        // The recipe's rice drops off the list (2) and stays in the recipe; the list now shows a
        // 500 g cart copy in its place.
        assertEquals(2, rice.getShopping());
        assertTrue(paella.getIngredients().contains(rice));
        // New Eggs takes its place in name order among the rows still to buy.
        assertEquals(Arrays.asList("500 g Chicken", "6 unit(s) Eggs", "1 kg Milk", "500 g Rice", "1 kg Apples"), rows(listView));

        // tick Milk bought
        row(listView, "1 kg Milk").findViewById(R.id.cart_check).performClick();
        View milk = row(listView, "1 kg Milk");
        // Ticking writes 0 at once, and Milk moves below the rows still to buy with its text
        // struck through.
        assertEquals(0, realm.where(Ingredient.class).equalTo("name", "Milk").findFirst().getShopping());
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, ((TextView) milk.findViewById(R.id.cart_ingredient)).getPaintFlags());
        assertTrue(visible(cart, R.id.action_cart_delete_bought));

        // delete a cart-only row and a recipe's row
        row(listView, "1 kg Apples").findViewById(R.id.cart_ing_delete).performClick();
        ok(dialog(cart, "deleteIngredientDialog"));
        row(listView, "500 g Chicken").findViewById(R.id.cart_ing_delete).performClick();
        ok(dialog(cart, "deleteIngredientDialog"));
        // A cart-only item is removed from the store; a recipe's item only drops off the list (2)
        // and stays in its recipe.
        assertNull(realm.where(Ingredient.class).equalTo("name", "Apples").findFirst());
        assertEquals(2, chicken.getShopping());
        assertTrue(paella.getIngredients().contains(chicken));
        assertEquals(Arrays.asList("6 unit(s) Eggs", "500 g Rice", "1 kg Milk"), rows(listView));
    }

    @Test
    public void addDialogKeepsAnEmptyNameOpenAndDefaultsTheQuantityOfATypedOne() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        cart.findViewById(R.id.activity_cart_fab).performClick();
        AlertDialog add = dialog(cart, "addIngredient");
        EditText name = add.findViewById(R.id.add_ingredient_text);
        select(add, "kg");
        // OK with the name left empty.
        ok(dialog(cart, "addIngredient"));
        // The dialog stays open, a toast explains, and the name hint turns red; nothing is stored.
        assertTrue(add.isShowing());
        assertEquals(cart.getString(R.string.dialog_nothing_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(cart.getResources().getColor(android.R.color.holo_red_light), name.getCurrentHintTextColor());
        assertEquals(0, realm.where(Ingredient.class).count());

        name.setText("Flour");
        ok(dialog(cart, "addIngredient"));
        assertFalse(add.isShowing());
        Ingredient flour = realm.where(Ingredient.class).findFirst();
        // The untouched quantity field is saved as 1, with the chosen unit kg.
        assertEquals("1", flour.getQuantity());
        assertEquals("kg", flour.getType());
        assertEquals("Flour", flour.getName());
    }

    @Test
    public void deleteBoughtThenDeleteAllKeepRecipeIngredients() {
        SampleData.seed();
        Recipe paella = SampleData.recipe("Paella");
        Ingredient bought = paella.getIngredients().get(0);
        Ingredient pending = paella.getIngredients().get(1);
        realm.beginTransaction();
        bought.setShopping(0);
        pending.setShopping(1);
        realm.commitTransaction();
        store("Apples", 0);
        store("Bread", 1);
        // Bought: Paella's first ingredient and Apples. To buy: its second ingredient (Chicken),
        // Bread and Milk.
        store("Milk", 1);
        int recipeSize = paella.getIngredients().size();

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView listView = cart.findViewById(R.id.cart_list);
        // opened with bought rows, the list offers to delete them at once
        assertTrue(visible(cart, R.id.action_cart_delete_bought));
        // Ticks Milk, so three rows are bought: Paella's first ingredient, Apples and Milk.
        row(listView, "1 kg Milk").findViewById(R.id.cart_check).performClick();
        shadowOf(cart).clickMenuItem(R.id.action_cart_delete_bought);
        ok(dialog(cart, "emptyBought"));
        assertEquals(cart.getString(R.string.dialog_bought_deleted, 3), ShadowToast.getTextOfLatestToast());
        // The bought recipe ingredient only leaves the list (2); Bread and Chicken are what
        // remains.
        assertEquals(2, bought.getShopping());
        assertEquals(Arrays.asList("1 kg Bread", "500 g Chicken"), rows(listView));
        // Of the three cart-only items, Apples and Milk are deleted and Bread remains.
        assertEquals(1, realm.where(Ingredient.class).equalTo("isInRecipe", false).count());
        assertFalse(visible(cart, R.id.action_cart_delete_bought));
        assertTrue(visible(cart, R.id.action_cart_delete_all));
        // reopened with pending rows only, it hides the item
        CartActivity pendingOnly = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertFalse(visible(pendingOnly, R.id.action_cart_delete_bought));
        assertTrue(visible(pendingOnly, R.id.action_cart_delete_all));

        // Delete all empties the list: cart-only Bread goes from the store, the recipe's Chicken
        // goes to 2, and the recipe keeps its size.
        shadowOf(cart).clickMenuItem(R.id.action_cart_delete_all);
        ok(dialog(cart, "emptyAll"));
        assertEquals(0, rows(listView).size());
        assertEquals(2, pending.getShopping());
        assertEquals(0, realm.where(Ingredient.class).equalTo("isInRecipe", false).count());
        assertEquals(recipeSize, paella.getIngredients().size());
        assertFalse(visible(cart, R.id.action_cart_delete_all));
    }

    /**
     * Stores a cart-only item of 1 kg with the given shopping value; setKey runs on the unmanaged
     * object before copyToRealm stores it.
     */
    private void store(String name, int shopping) {
        Ingredient ing = new Ingredient();
        ing.setKey();
        ing.setName(name);
        ing.setQuantity("1");
        ing.setType("kg");
        ing.setShopping(shopping);
        realm.beginTransaction();
        realm.copyToRealm(ing);
        realm.commitTransaction();
    }

    /**
     * Idles so pending changes reach the adapter, then populateItems has the shadow ListView build
     * a child per item so getChildAt works; the texts come back in display order.
     */
    private static List<String> rows(ListView listView) {
        idle();
        shadowOf(listView).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            rows.add(((TextView) listView.getChildAt(i).findViewById(R.id.cart_ingredient)).getText().toString());
        }
        return rows;
    }

    /**
     * Fails with the text as its message when no row shows it; the index into the texts is also
     * the child index.
     */
    private static View row(ListView listView, String text) {
        int i = rows(listView).indexOf(text);
        assertTrue(text, i >= 0);
        return listView.getChildAt(i);
    }

    /**
     * Selects the index of type in ingredient_type_array, then idles so queued selection work
     * runs.
     */
    private static void select(AlertDialog dialog, String type) {
        String[] types = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ingredient_type_array);
        ((Spinner) dialog.findViewById(R.id.add_ingredient_spinner)).setSelection(Arrays.asList(types).indexOf(type));
        idle();
    }

    private static boolean visible(CartActivity cart, int id) {
        // Idles so a queued menu rebuild is done before the item is read.
        idle();
        // the window action bar's Toolbar holds the options menu that invalidateOptionsMenu rebuilds
        Toolbar bar = cart.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id).isVisible();
    }
}

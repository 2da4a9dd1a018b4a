/*
 * Realm model at the root of a recipe, holding ordered lists of its steps, ingredients and
 * categories. setKey gives the recipe its random key and its creation time together. cascadeDelete
 * removes the recipe and its steps, but keeps ingredients that are still on the shopping list.
 * Like any deleteFromRealm call, it must run inside a write transaction.
 */
package com.dramerio.dev.saltea.data;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.UUID;

/**
 * Recipe realm class which contains all the other classes inside
 */
public class Recipe extends RealmObject {

    // Variables
    @PrimaryKey
    private String key;
    private String name;
    private String description;
    /**
     * Creation time in milliseconds since the epoch, set only by setKey.
     */
    private long date;
    private String img;
    private String peopleServed;
    private RealmList<Step> steps;
    private RealmList<Ingredient> ingredients;
    private RealmList<Category> categories;

    // Pre-defined constants
    public static int MAX_CATEGORIES = 5;

    /**
     * Delete all the elements of the recipe and the recipe itself
     */
    public void cascadeDelete(){
        // Delete all the steps and its content
        getSteps().deleteAllFromRealm();

        // Delete all the ingredients and its content
        Iterator<Ingredient> ingIterator = getIngredients().iterator();
        // Every ingredient is unlinked from this recipe; shopping values 0 and 1 keep the object
        // with isInRecipe false, while value 2 deletes it.
        while (ingIterator.hasNext()) {
            Ingredient ing = ingIterator.next();
            // Removing through the iterator, not the list, lets the list shrink while the loop
            // walks it.
            ingIterator.remove();
            // For example, an ingredient marked SHOPPING_TO_CART (1) stays stored for the shopping
            // list, while one marked SHOPPING_NOT_FOR_SHOPPING (2) is deleted.
            if (ing.getShopping() < Ingredient.SHOPPING_NOT_FOR_SHOPPING) {
                ing.setIsInRecipe(false);
            } else {
                ing.deleteFromRealm();
            }
        }

        // Delete the recipe itself
        this.deleteFromRealm();
    }

    /**
     * Getters
     */
    public String getKey() {
        return key;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public String getPeopleServed() {
        return peopleServed;
    }

    public RealmList<Step> getSteps() {
        return steps;
    }

    public RealmList<Ingredient> getIngredients() {
        return ingredients;
    }

    public RealmList<Category> getCategories() {
        return categories;
    }


    /**
     * Setters
     */
    public void setKey() {
        // Besides the key, this stamps the current time into date, so calling it again changes
        // both values.
        this.key = UUID.randomUUID().toString();

        // Set date created
        this.date = new GregorianCalendar().getTimeInMillis();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImg(String uri) {
        this.img = uri;
    }

    public void setPeopleServed(String peopleServed) {
        this.peopleServed = peopleServed;
    }

    /**
     * The setters replace the list reference itself rather than adding to the current list.
     */
    public void setSteps(RealmList<Step> steps) {
        this.steps = steps;
    }

    public void setIngredients(RealmList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public void setCategories(RealmList<Category> categories) {
        this.categories = categories;
    }

}

/*
 * Realm model for one ingredient, keyed by a random UUID, with a trimmed name and quantity. The
 * shopping field holds one of three constants, and isInRecipe marks whether a recipe still lists
 * the ingredient. Recipe.cascadeDelete reads both fields to decide whether the ingredient outlives
 * its recipe.
 */
package com.dramerio.dev.saltea.data;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * Ingredient realm class to store each ingredient attached to the recipe
 */
public class Ingredient extends RealmObject {

    // Variables
    @PrimaryKey
    private String key;
    private String name;
    private String type;
    private String quantity;
    private int shopping;
    private boolean isInRecipe;

    // Constants for the shopping flag
    @Ignore
    public static final int SHOPPING_ALREADY_SHOPPED = 0;
    @Ignore
    public static final int SHOPPING_TO_CART = 1;
    /**
     * Recipe.cascadeDelete keeps ingredients whose shopping value is below this one, so only
     * states 0 and 1 survive a recipe deletion.
     */
    @Ignore
    public static final int SHOPPING_NOT_FOR_SHOPPING = 2;

    /**
     * Getters
     */
    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getShopping() {
        return shopping;
    }

    public boolean getIsInRecipe() {
        return isInRecipe;
    }

    /**
     * Setters
     */
    public void setKey() {
        // Each call draws a new random UUID, so it should run once, before the object is stored.
        this.key = UUID.randomUUID().toString();
    }

    public void setName(String name) {
        // Surrounding spaces are dropped, e.g. " salt " is stored as "salt"; a null name throws
        // NullPointerException.
        this.name = name.trim();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQuantity(String quantity) {
        // Trimmed like the name, and a null quantity throws as well.
        this.quantity = quantity.trim();
    }

    public void setShopping(int shopping) {
        this.shopping = shopping;
    }

    public void setIsInRecipe(boolean isInRecipe) {
        this.isInRecipe = isInRecipe;
    }
}

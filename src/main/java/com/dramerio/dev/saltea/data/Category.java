package com.dramerio.dev.saltea.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Category realm class to store each category associated to a recipe
 */
public class Category extends RealmObject{

    // Variables
    @PrimaryKey
    private String categoryName;

    /**
     * Getters
     */
    public String getCategory() {
        return categoryName;
    }

    /**
     * Setters
     */
    public void setCategory(String category) {
        // The name is the primary key, so each distinct name is one row.
        this.categoryName = category;
    }
}

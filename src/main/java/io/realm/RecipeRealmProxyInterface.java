/*
 * Declares getter and setter pairs for a recipe's fields, including links to Category, Ingredient
 * and Step objects, so implementers expose every field through one naming pattern.
 */
package io.realm;

import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Step;

public interface RecipeRealmProxyInterface {
    /**
     * The three list-valued fields use RealmList, Realm's list type, which keeps linked objects as
     * ordered collections rather than copies of their fields.
     */
    public RealmList<Category> realmGet$categories();
    public long realmGet$date();
    public String realmGet$description();
    public String realmGet$img();
    public RealmList<Ingredient> realmGet$ingredients();
    public String realmGet$key();
    public String realmGet$name();
    public String realmGet$peopleServed();
    public RealmList<Step> realmGet$steps();
    public void realmSet$categories(RealmList<Category> value);
    /**
     * date is a primitive long, so it always holds a number and cannot be null.
     */
    public void realmSet$date(long value);
    public void realmSet$description(String value);
    public void realmSet$img(String value);
    public void realmSet$ingredients(RealmList<Ingredient> value);
    public void realmSet$key(String value);
    public void realmSet$name(String value);
    public void realmSet$peopleServed(String value);
    public void realmSet$steps(RealmList<Step> value);
}

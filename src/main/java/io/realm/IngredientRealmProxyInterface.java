/*
 * Declares paired realmGet$ and realmSet$ accessors for six ingredient fields, one getter and one
 * setter per field.
 */
package io.realm;

public interface IngredientRealmProxyInterface {
    public boolean realmGet$isInRecipe();
    public String realmGet$key();
    public String realmGet$name();
    public String realmGet$quantity();
    /**
     * shopping and isInRecipe are primitives, so unlike the String fields they cannot be null.
     */
    public int realmGet$shopping();
    public String realmGet$type();
    public void realmSet$isInRecipe(boolean value);
    public void realmSet$key(String value);
    public void realmSet$name(String value);
    public void realmSet$quantity(String value);
    public void realmSet$shopping(int value);
    public void realmSet$type(String value);
}

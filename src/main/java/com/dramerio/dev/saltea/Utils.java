/*
 * Seeds and reads the app's default Realm store of recipes, and converts durations between hour
 * and minute fields and seconds. fillCategories writes 25 Category rows in a background
 * transaction. Only in that transaction's success callback does it call fillRecipes, which finds
 * those categories by name, attaches them to four sample recipes built from string and integer
 * resources, and writes the recipes in one synchronous transaction. getRecipeName asks the store
 * for names already taken and returns the first free variant made by adding a counter. The two
 * time converters undo each other down to the minute: strings to seconds, and seconds back to two
 * zero-padded strings.
 */
package com.dramerio.dev.saltea;

import android.content.Context;
import android.content.res.Resources;

import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Locale;

/**
 * Only static methods and no fields, so nothing is shared between calls except what is stored in
 * the default Realm.
 */
public class Utils {
    /**
     * Returns recipeName unchanged when no stored Recipe has that name; otherwise appends " 1", "
     * 2" and so on to the original and returns the first candidate no stored Recipe has. For
     * example, if "Paella" and "Paella 1" exist, the first query finds "Paella", the loop tries
     * "Paella 1" (found, num becomes 2), then "Paella 2" (not found) and returns "Paella 2". One
     * query runs per candidate, so the cost grows with the number of taken suffixes.
     */
    public static String getRecipeName(String recipeName) {
        // This instance must be closed before returning; the Recipe objects found through it are
        // read only while it is open.
        Realm realm = Realm.getDefaultInstance();

        // Keeps the untouched name so every candidate is the original plus one counter, giving
        // "Paella 2" rather than stacked suffixes like "Paella 1 2".
        String recipeNameOld = recipeName;
        // findFirst yields null when nothing matches, and that null is the signal that the name is
        // free.
        Recipe recipeByName = realm.where(Recipe.class).equalTo("name", recipeName).findFirst();
        if (recipeByName != null) {
            int num = 1;
            // On entry the comparison holds because the query just matched this name, and after
            // each later hit the found name is the candidate just queried. In practice the loop
            // ends through the break, not through this condition.
            while (recipeByName.getName().equalsIgnoreCase(recipeName)) {
                recipeName = recipeNameOld + " " + num;
                recipeByName = realm.where(Recipe.class).equalTo("name", recipeName).findFirst();
                // A miss means recipeName now holds a free candidate, which is returned as is.
                if (recipeByName == null) {
                    break;
                }
                // Raised only after a candidate turned out to be taken, so numbering starts at 1
                // and skips no value.
                num++;
            }
        }

        // The result is a plain Java String, so closing the instance does not affect it.
        realm.close();
        return recipeName;
    }

    // Stores the default categories and, once done, the sample recipes
    static void fillCategories(final Context context) {
        // The OnSuccess callback captures this instance and closes it there, so it stays open
        // until the background write commits. The execute method receives its own Realm parameter,
        // which shadows this variable.
        final Realm realm = Realm.getDefaultInstance();

        // The array length and the filled indices 0 to 24 must agree, because the transaction
        // copies every element of the array; adding a category means growing the length and
        // filling the new slot.
        final Category[] categories = new Category[25];
        // fillRecipes later finds categories by comparing categoryName with these same literals,
        // so a name changed here must also change in those lookups, or the lookup returns null.
        categories[0] = new Category();
        categories[0].setCategory("cat_ic_acido");
        categories[1] = new Category();
        categories[1].setCategory("cat_ic_arroz");
        categories[2] = new Category();
        categories[2].setCategory("cat_ic_asado");
        categories[3] = new Category();
        categories[3].setCategory("cat_ic_bebida");
        categories[4] = new Category();
        categories[4].setCategory("cat_ic_caliente");
        categories[5] = new Category();
        categories[5].setCategory("cat_ic_carne");
        categories[6] = new Category();
        categories[6].setCategory("cat_ic_dificil");
        categories[7] = new Category();
        categories[7].setCategory("cat_ic_facil");
        categories[8] = new Category();
        categories[8].setCategory("cat_ic_fastfood");
        categories[9] = new Category();
        categories[9].setCategory("cat_ic_frio");
        categories[10] = new Category();
        categories[10].setCategory("cat_ic_fruta");
        categories[11] = new Category();
        categories[11].setCategory("cat_ic_gluten");
        categories[12] = new Category();
        categories[12].setCategory("cat_ic_guiso");
        categories[13] = new Category();
        categories[13].setCategory("cat_ic_hortaliza");
        categories[14] = new Category();
        categories[14].setCategory("cat_ic_legumbre");
        categories[15] = new Category();
        categories[15].setCategory("cat_ic_light");
        categories[16] = new Category();
        categories[16].setCategory("cat_ic_marisco");
        categories[17] = new Category();
        categories[17].setCategory("cat_ic_masa");
        categories[18] = new Category();
        categories[18].setCategory("cat_ic_medio");
        categories[19] = new Category();
        categories[19].setCategory("cat_ic_pasta");
        categories[20] = new Category();
        categories[20].setCategory("cat_ic_pescado");
        categories[21] = new Category();
        categories[21].setCategory("cat_ic_picante");
        categories[22] = new Category();
        categories[22].setCategory("cat_ic_pollo");
        categories[23] = new Category();
        categories[23].setCategory("cat_ic_postre");
        categories[24] = new Category();
        categories[24].setCategory("cat_ic_salado");

        // executeTransactionAsync runs execute on a background thread with a Realm instance of its
        // own, so only the unmanaged Category objects built above cross threads. The success
        // callback comes back on the calling thread after the commit.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Each unmanaged category is copied into the store; the managed copy that
                // copyToRealm returns is not kept.
                for (Category c : categories){
                    realm.copyToRealm(c);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            // Runs only after the category transaction has committed, which is what fillRecipes
            // needs.
            @Override
            public void onSuccess() {
                // Must come after the commit because fillRecipes queries the categories just
                // written; called any earlier, its lookups would find nothing.
                Utils.fillRecipes(context);
                // Closes the instance opened at the start of fillCategories; fillRecipes opens and
                // closes its own.
                realm.close();
            }
        });
    }

    /**
     * Builds four unmanaged Recipe objects, each holding its ingredients, its steps and references
     * to stored categories, then copies all four in a single synchronous transaction on the thread
     * that delivered the success callback. Recipe names are taken from resources as is and are not
     * passed through getRecipeName.
     */
    private static void fillRecipes(Context context) {
        // Resources is used for both string and integer lookups, so every text and timing of the
        // sample data comes from resource files rather than from this code.
        Realm realm = Realm.getDefaultInstance();
        Resources res = context.getResources();

        //  PAELLA //////////////////
        RealmList<Category> catPaellas = new RealmList<>();
        // Each findFirst looks up one category by its exact name and returns null if
        // fillCategories has not stored it; list order follows the order of these adds.
        catPaellas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_arroz").findFirst());
        catPaellas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_pollo").findFirst());
        catPaellas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_guiso").findFirst());
        catPaellas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_medio").findFirst());

        // setKey is called before any other setter on each object, and the same order is repeated
        // for the other three recipes.
        final Recipe paella = new Recipe();

        paella.setKey();
        paella.setName(res.getString(R.string.recipe1_name));
        paella.setDescription(res.getString(R.string.recipe1_description));
        paella.setImg(res.getString(R.string.recipe1_img));
        paella.setPeopleServed(res.getString(R.string.recipe1_people_served));
        // The ingredient and step lists are created empty here so the getIngredients().add and
        // getSteps().add calls below have a list to append to.
        paella.setIngredients(new RealmList<Ingredient>());
        paella.setSteps(new RealmList<Step>());
        paella.setCategories(catPaellas);

        // Each sample ingredient takes name, quantity and type from resources named by recipe and
        // ingredient number, and gets the same two flags: setIsInRecipe(true) and
        // Ingredient.SHOPPING_NOT_FOR_SHOPPING. The order of the adds sets its place in the list;
        // this recipe has 13 ingredients.
        final Ingredient r1i1 = new Ingredient();
        r1i1.setKey();
        r1i1.setName(res.getString(R.string.recipe1_ingredient1_name));
        r1i1.setQuantity(res.getString(R.string.recipe1_ingredient1_quantity));
        r1i1.setType(res.getString(R.string.recipe1_ingredient1_type));
        r1i1.setIsInRecipe(true);
        r1i1.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i1);

        final Ingredient r1i2 = new Ingredient();
        r1i2.setKey();
        r1i2.setName(res.getString(R.string.recipe1_ingredient2_name));
        r1i2.setQuantity(res.getString(R.string.recipe1_ingredient2_quantity));
        r1i2.setType(res.getString(R.string.recipe1_ingredient2_type));
        r1i2.setIsInRecipe(true);
        r1i2.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i2);

        final Ingredient r1i3 = new Ingredient();
        r1i3.setKey();
        r1i3.setName(res.getString(R.string.recipe1_ingredient3_name));
        r1i3.setQuantity(res.getString(R.string.recipe1_ingredient3_quantity));
        r1i3.setType(res.getString(R.string.recipe1_ingredient3_type));
        r1i3.setIsInRecipe(true);
        r1i3.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i3);

        final Ingredient r1i4 = new Ingredient();
        r1i4.setKey();
        r1i4.setName(res.getString(R.string.recipe1_ingredient4_name));
        r1i4.setQuantity(res.getString(R.string.recipe1_ingredient4_quantity));
        r1i4.setType(res.getString(R.string.recipe1_ingredient4_type));
        r1i4.setIsInRecipe(true);
        r1i4.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i4);

        final Ingredient r1i5 = new Ingredient();
        r1i5.setKey();
        r1i5.setName(res.getString(R.string.recipe1_ingredient5_name));
        r1i5.setQuantity(res.getString(R.string.recipe1_ingredient5_quantity));
        r1i5.setType(res.getString(R.string.recipe1_ingredient5_type));
        r1i5.setIsInRecipe(true);
        r1i5.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i5);

        final Ingredient r1i6 = new Ingredient();
        r1i6.setKey();
        r1i6.setName(res.getString(R.string.recipe1_ingredient6_name));
        r1i6.setQuantity(res.getString(R.string.recipe1_ingredient6_quantity));
        r1i6.setType(res.getString(R.string.recipe1_ingredient6_type));
        r1i6.setIsInRecipe(true);
        r1i6.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i6);

        final Ingredient r1i7 = new Ingredient();
        r1i7.setKey();
        r1i7.setName(res.getString(R.string.recipe1_ingredient7_name));
        r1i7.setQuantity(res.getString(R.string.recipe1_ingredient7_quantity));
        r1i7.setType(res.getString(R.string.recipe1_ingredient7_type));
        r1i7.setIsInRecipe(true);
        r1i7.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i7);

        final Ingredient r1i8 = new Ingredient();
        r1i8.setKey();
        r1i8.setName(res.getString(R.string.recipe1_ingredient8_name));
        r1i8.setQuantity(res.getString(R.string.recipe1_ingredient8_quantity));
        r1i8.setType(res.getString(R.string.recipe1_ingredient8_type));
        r1i8.setIsInRecipe(true);
        r1i8.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i8);

        final Ingredient r1i9 = new Ingredient();
        r1i9.setKey();
        r1i9.setName(res.getString(R.string.recipe1_ingredient9_name));
        r1i9.setQuantity(res.getString(R.string.recipe1_ingredient9_quantity));
        r1i9.setType(res.getString(R.string.recipe1_ingredient9_type));
        r1i9.setIsInRecipe(true);
        r1i9.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i9);

        final Ingredient r1i10 = new Ingredient();
        r1i10.setKey();
        r1i10.setName(res.getString(R.string.recipe1_ingredient10_name));
        r1i10.setQuantity(res.getString(R.string.recipe1_ingredient10_quantity));
        r1i10.setType(res.getString(R.string.recipe1_ingredient10_type));
        r1i10.setIsInRecipe(true);
        r1i10.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i10);

        final Ingredient r1i11 = new Ingredient();
        r1i11.setKey();
        r1i11.setName(res.getString(R.string.recipe1_ingredient11_name));
        r1i11.setQuantity(res.getString(R.string.recipe1_ingredient11_quantity));
        r1i11.setType(res.getString(R.string.recipe1_ingredient11_type));
        r1i11.setIsInRecipe(true);
        r1i11.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i11);

        final Ingredient r1i12 = new Ingredient();
        r1i12.setKey();
        r1i12.setName(res.getString(R.string.recipe1_ingredient12_name));
        r1i12.setQuantity(res.getString(R.string.recipe1_ingredient12_quantity));
        r1i12.setType(res.getString(R.string.recipe1_ingredient12_type));
        r1i12.setIsInRecipe(true);
        r1i12.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i12);

        final Ingredient r1i13 = new Ingredient();
        r1i13.setKey();
        r1i13.setName(res.getString(R.string.recipe1_ingredient13_name));
        r1i13.setQuantity(res.getString(R.string.recipe1_ingredient13_quantity));
        r1i13.setType(res.getString(R.string.recipe1_ingredient13_type));
        r1i13.setIsInRecipe(true);
        r1i13.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        paella.getIngredients().add(r1i13);

        // Each step takes total time and current time from the same integer resource, so the two
        // start out equal, and both flags start false. The order of the adds sets the step order;
        // this recipe has 12 steps.
        Step r1p1 = new Step();
        r1p1.setKey();
        r1p1.setDescription(res.getString(R.string.recipe1_step1_description));
        r1p1.setTotalTime(res.getInteger(R.integer.recipe1_step1_time));
        r1p1.setCurrentTime(res.getInteger(R.integer.recipe1_step1_time));
        r1p1.setIsFinished(false);
        r1p1.setIsCounting(false);
        paella.getSteps().add(r1p1);

        Step r1p2 = new Step();
        r1p2.setKey();
        r1p2.setDescription(res.getString(R.string.recipe1_step2_description));
        r1p2.setTotalTime(res.getInteger(R.integer.recipe1_step2_time));
        r1p2.setCurrentTime(res.getInteger(R.integer.recipe1_step2_time));
        r1p2.setIsFinished(false);
        r1p2.setIsCounting(false);
        paella.getSteps().add(r1p2);

        Step r1p3 = new Step();
        r1p3.setKey();
        r1p3.setDescription(res.getString(R.string.recipe1_step3_description));
        r1p3.setTotalTime(res.getInteger(R.integer.recipe1_step3_time));
        r1p3.setCurrentTime(res.getInteger(R.integer.recipe1_step3_time));
        r1p3.setIsFinished(false);
        r1p3.setIsCounting(false);
        paella.getSteps().add(r1p3);

        Step r1p4 = new Step();
        r1p4.setKey();
        r1p4.setDescription(res.getString(R.string.recipe1_step4_description));
        r1p4.setTotalTime(res.getInteger(R.integer.recipe1_step4_time));
        r1p4.setCurrentTime(res.getInteger(R.integer.recipe1_step4_time));
        r1p4.setIsFinished(false);
        r1p4.setIsCounting(false);
        paella.getSteps().add(r1p4);

        Step r1p5 = new Step();
        r1p5.setKey();
        r1p5.setDescription(res.getString(R.string.recipe1_step5_description));
        r1p5.setTotalTime(res.getInteger(R.integer.recipe1_step5_time));
        r1p5.setCurrentTime(res.getInteger(R.integer.recipe1_step5_time));
        r1p5.setIsFinished(false);
        r1p5.setIsCounting(false);
        paella.getSteps().add(r1p5);

        Step r1p6 = new Step();
        r1p6.setKey();
        r1p6.setDescription(res.getString(R.string.recipe1_step6_description));
        r1p6.setTotalTime(res.getInteger(R.integer.recipe1_step6_time));
        r1p6.setCurrentTime(res.getInteger(R.integer.recipe1_step6_time));
        r1p6.setIsFinished(false);
        r1p6.setIsCounting(false);
        paella.getSteps().add(r1p6);

        Step r1p7 = new Step();
        r1p7.setKey();
        r1p7.setDescription(res.getString(R.string.recipe1_step7_description));
        r1p7.setTotalTime(res.getInteger(R.integer.recipe1_step7_time));
        r1p7.setCurrentTime(res.getInteger(R.integer.recipe1_step7_time));
        r1p7.setIsFinished(false);
        r1p7.setIsCounting(false);
        paella.getSteps().add(r1p7);

        Step r1p8 = new Step();
        r1p8.setKey();
        r1p8.setDescription(res.getString(R.string.recipe1_step8_description));
        r1p8.setTotalTime(res.getInteger(R.integer.recipe1_step8_time));
        r1p8.setCurrentTime(res.getInteger(R.integer.recipe1_step8_time));
        r1p8.setIsFinished(false);
        r1p8.setIsCounting(false);
        paella.getSteps().add(r1p8);

        Step r1p9 = new Step();
        r1p9.setKey();
        r1p9.setDescription(res.getString(R.string.recipe1_step9_description));
        r1p9.setTotalTime(res.getInteger(R.integer.recipe1_step9_time));
        r1p9.setCurrentTime(res.getInteger(R.integer.recipe1_step9_time));
        r1p9.setIsFinished(false);
        r1p9.setIsCounting(false);
        paella.getSteps().add(r1p9);

        Step r1p10 = new Step();
        r1p10.setKey();
        r1p10.setDescription(res.getString(R.string.recipe1_step10_description));
        r1p10.setTotalTime(res.getInteger(R.integer.recipe1_step10_time));
        r1p10.setCurrentTime(res.getInteger(R.integer.recipe1_step10_time));
        r1p10.setIsFinished(false);
        r1p10.setIsCounting(false);
        paella.getSteps().add(r1p10);

        Step r1p11 = new Step();
        r1p11.setKey();
        r1p11.setDescription(res.getString(R.string.recipe1_step11_description));
        r1p11.setTotalTime(res.getInteger(R.integer.recipe1_step11_time));
        r1p11.setCurrentTime(res.getInteger(R.integer.recipe1_step11_time));
        r1p11.setIsFinished(false);
        r1p11.setIsCounting(false);
        paella.getSteps().add(r1p11);

        Step r1p12 = new Step();
        r1p12.setKey();
        r1p12.setDescription(res.getString(R.string.recipe1_step12_description));
        r1p12.setTotalTime(res.getInteger(R.integer.recipe1_step12_time));
        r1p12.setCurrentTime(res.getInteger(R.integer.recipe1_step12_time));
        r1p12.setIsFinished(false);
        r1p12.setIsCounting(false);
        paella.getSteps().add(r1p12);

        //  PURE ///////////////////
        RealmList<Category> catPures = new RealmList<>();
        // Second recipe: three categories, looked up by name the same way and therefore also
        // dependent on the earlier category commit.
        catPures.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_hortaliza").findFirst());
        catPures.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_guiso").findFirst());
        catPures.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_facil").findFirst());

        // Built the same way as the first recipe, with resource names using the recipe2 prefix.
        final Recipe pure = new Recipe();

        pure.setKey();
        pure.setName(res.getString(R.string.recipe2_name));
        pure.setDescription(res.getString(R.string.recipe2_description));
        pure.setImg(res.getString(R.string.recipe2_img));
        pure.setPeopleServed(res.getString(R.string.recipe2_people_served));
        pure.setIngredients(new RealmList<Ingredient>());
        pure.setSteps(new RealmList<Step>());
        pure.setCategories(catPures);

        // Eleven ingredients follow, with the same flags as every other sample ingredient.
        final Ingredient r2i1 = new Ingredient();
        r2i1.setKey();
        r2i1.setName(res.getString(R.string.recipe2_ingredient1_name));
        r2i1.setQuantity(res.getString(R.string.recipe2_ingredient1_quantity));
        r2i1.setType(res.getString(R.string.recipe2_ingredient1_type));
        r2i1.setIsInRecipe(true);
        r2i1.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i1);

        final Ingredient r2i2 = new Ingredient();
        r2i2.setKey();
        r2i2.setName(res.getString(R.string.recipe2_ingredient2_name));
        r2i2.setQuantity(res.getString(R.string.recipe2_ingredient2_quantity));
        r2i2.setType(res.getString(R.string.recipe2_ingredient2_type));
        r2i2.setIsInRecipe(true);
        r2i2.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i2);

        final Ingredient r2i3 = new Ingredient();
        r2i3.setKey();
        r2i3.setName(res.getString(R.string.recipe2_ingredient3_name));
        r2i3.setQuantity(res.getString(R.string.recipe2_ingredient3_quantity));
        r2i3.setType(res.getString(R.string.recipe2_ingredient3_type));
        r2i3.setIsInRecipe(true);
        r2i3.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i3);

        final Ingredient r2i4 = new Ingredient();
        r2i4.setKey();
        r2i4.setName(res.getString(R.string.recipe2_ingredient4_name));
        r2i4.setQuantity(res.getString(R.string.recipe2_ingredient4_quantity));
        r2i4.setType(res.getString(R.string.recipe2_ingredient4_type));
        r2i4.setIsInRecipe(true);
        r2i4.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i4);

        final Ingredient r2i5 = new Ingredient();
        r2i5.setKey();
        r2i5.setName(res.getString(R.string.recipe2_ingredient5_name));
        r2i5.setQuantity(res.getString(R.string.recipe2_ingredient5_quantity));
        r2i5.setType(res.getString(R.string.recipe2_ingredient5_type));
        r2i5.setIsInRecipe(true);
        r2i5.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i5);

        final Ingredient r2i6 = new Ingredient();
        r2i6.setKey();
        r2i6.setName(res.getString(R.string.recipe2_ingredient6_name));
        r2i6.setQuantity(res.getString(R.string.recipe2_ingredient6_quantity));
        r2i6.setType(res.getString(R.string.recipe2_ingredient6_type));
        r2i6.setIsInRecipe(true);
        r2i6.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i6);

        final Ingredient r2i7 = new Ingredient();
        r2i7.setKey();
        r2i7.setName(res.getString(R.string.recipe2_ingredient7_name));
        r2i7.setQuantity(res.getString(R.string.recipe2_ingredient7_quantity));
        r2i7.setType(res.getString(R.string.recipe2_ingredient7_type));
        r2i7.setIsInRecipe(true);
        r2i7.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i7);

        final Ingredient r2i8 = new Ingredient();
        r2i8.setKey();
        r2i8.setName(res.getString(R.string.recipe2_ingredient8_name));
        r2i8.setQuantity(res.getString(R.string.recipe2_ingredient8_quantity));
        r2i8.setType(res.getString(R.string.recipe2_ingredient8_type));
        r2i8.setIsInRecipe(true);
        r2i8.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i8);

        final Ingredient r2i9 = new Ingredient();
        r2i9.setKey();
        r2i9.setName(res.getString(R.string.recipe2_ingredient9_name));
        r2i9.setQuantity(res.getString(R.string.recipe2_ingredient9_quantity));
        r2i9.setType(res.getString(R.string.recipe2_ingredient9_type));
        r2i9.setIsInRecipe(true);
        r2i9.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i9);

        final Ingredient r2i10 = new Ingredient();
        r2i10.setKey();
        r2i10.setName(res.getString(R.string.recipe2_ingredient10_name));
        r2i10.setQuantity(res.getString(R.string.recipe2_ingredient10_quantity));
        r2i10.setType(res.getString(R.string.recipe2_ingredient10_type));
        r2i10.setIsInRecipe(true);
        r2i10.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i10);

        final Ingredient r2i11 = new Ingredient();
        r2i11.setKey();
        r2i11.setName(res.getString(R.string.recipe2_ingredient11_name));
        r2i11.setQuantity(res.getString(R.string.recipe2_ingredient11_quantity));
        r2i11.setType(res.getString(R.string.recipe2_ingredient11_type));
        r2i11.setIsInRecipe(true);
        r2i11.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        pure.getIngredients().add(r2i11);

        // Six steps, each starting with current time equal to total time and both flags false.
        Step r2s1 = new Step();
        r2s1.setKey();
        r2s1.setDescription(res.getString(R.string.recipe2_step1_description));
        r2s1.setTotalTime(res.getInteger(R.integer.recipe2_step1_time));
        r2s1.setCurrentTime(res.getInteger(R.integer.recipe2_step1_time));
        r2s1.setIsFinished(false);
        r2s1.setIsCounting(false);
        pure.getSteps().add(r2s1);

        Step r2s2 = new Step();
        r2s2.setKey();
        r2s2.setDescription(res.getString(R.string.recipe2_step2_description));
        r2s2.setTotalTime(res.getInteger(R.integer.recipe2_step2_time));
        r2s2.setCurrentTime(res.getInteger(R.integer.recipe2_step2_time));
        r2s2.setIsFinished(false);
        r2s2.setIsCounting(false);
        pure.getSteps().add(r2s2);

        Step r2s3 = new Step();
        r2s3.setKey();
        r2s3.setDescription(res.getString(R.string.recipe2_step3_description));
        r2s3.setTotalTime(res.getInteger(R.integer.recipe2_step3_time));
        r2s3.setCurrentTime(res.getInteger(R.integer.recipe2_step3_time));
        r2s3.setIsFinished(false);
        r2s3.setIsCounting(false);
        pure.getSteps().add(r2s3);

        Step r2s4 = new Step();
        r2s4.setKey();
        r2s4.setDescription(res.getString(R.string.recipe2_step4_description));
        r2s4.setTotalTime(res.getInteger(R.integer.recipe2_step4_time));
        r2s4.setCurrentTime(res.getInteger(R.integer.recipe2_step4_time));
        r2s4.setIsFinished(false);
        r2s4.setIsCounting(false);
        pure.getSteps().add(r2s4);

        Step r2s5 = new Step();
        r2s5.setKey();
        r2s5.setDescription(res.getString(R.string.recipe2_step5_description));
        r2s5.setTotalTime(res.getInteger(R.integer.recipe2_step5_time));
        r2s5.setCurrentTime(res.getInteger(R.integer.recipe2_step5_time));
        r2s5.setIsFinished(false);
        r2s5.setIsCounting(false);
        pure.getSteps().add(r2s5);

        Step r2s6 = new Step();
        r2s6.setKey();
        r2s6.setDescription(res.getString(R.string.recipe2_step6_description));
        r2s6.setTotalTime(res.getInteger(R.integer.recipe2_step6_time));
        r2s6.setCurrentTime(res.getInteger(R.integer.recipe2_step6_time));
        r2s6.setIsFinished(false);
        r2s6.setIsCounting(false);
        pure.getSteps().add(r2s6);

        //  FIDEUA /////////////////
        RealmList<Category> catFideuas = new RealmList<>();
        // Third recipe: four category lookups; a missing name yields null in the same way as
        // above.
        catFideuas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_pasta").findFirst());
        catFideuas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_marisco").findFirst());
        catFideuas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_guiso").findFirst());
        catFideuas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_medio").findFirst());

        // Same construction order, with resource names using the recipe3 prefix.
        final Recipe fideua = new Recipe();

        fideua.setKey();
        fideua.setName(res.getString(R.string.recipe3_name));
        fideua.setDescription(res.getString(R.string.recipe3_description));
        fideua.setImg(res.getString(R.string.recipe3_img));
        fideua.setPeopleServed(res.getString(R.string.recipe3_people_served));
        fideua.setIngredients(new RealmList<Ingredient>());
        fideua.setSteps(new RealmList<Step>());
        fideua.setCategories(catFideuas);

        // Fourteen ingredients, the most of the four recipes, each with the shared flags.
        final Ingredient r3i1 = new Ingredient();
        r3i1.setKey();
        r3i1.setName(res.getString(R.string.recipe3_ingredient1_name));
        r3i1.setQuantity(res.getString(R.string.recipe3_ingredient1_quantity));
        r3i1.setType(res.getString(R.string.recipe3_ingredient1_type));
        r3i1.setIsInRecipe(true);
        r3i1.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i1);

        final Ingredient r3i2 = new Ingredient();
        r3i2.setKey();
        r3i2.setName(res.getString(R.string.recipe3_ingredient2_name));
        r3i2.setQuantity(res.getString(R.string.recipe3_ingredient2_quantity));
        r3i2.setType(res.getString(R.string.recipe3_ingredient2_type));
        r3i2.setIsInRecipe(true);
        r3i2.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i2);

        final Ingredient r3i3 = new Ingredient();
        r3i3.setKey();
        r3i3.setName(res.getString(R.string.recipe3_ingredient3_name));
        r3i3.setQuantity(res.getString(R.string.recipe3_ingredient3_quantity));
        r3i3.setType(res.getString(R.string.recipe3_ingredient3_type));
        r3i3.setIsInRecipe(true);
        r3i3.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i3);

        final Ingredient r3i4 = new Ingredient();
        r3i4.setKey();
        r3i4.setName(res.getString(R.string.recipe3_ingredient4_name));
        r3i4.setQuantity(res.getString(R.string.recipe3_ingredient4_quantity));
        r3i4.setType(res.getString(R.string.recipe3_ingredient4_type));
        r3i4.setIsInRecipe(true);
        r3i4.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i4);

        final Ingredient r3i5 = new Ingredient();
        r3i5.setKey();
        r3i5.setName(res.getString(R.string.recipe3_ingredient5_name));
        r3i5.setQuantity(res.getString(R.string.recipe3_ingredient5_quantity));
        r3i5.setType(res.getString(R.string.recipe3_ingredient5_type));
        r3i5.setIsInRecipe(true);
        r3i5.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i5);

        final Ingredient r3i6 = new Ingredient();
        r3i6.setKey();
        r3i6.setName(res.getString(R.string.recipe3_ingredient6_name));
        r3i6.setQuantity(res.getString(R.string.recipe3_ingredient6_quantity));
        r3i6.setType(res.getString(R.string.recipe3_ingredient6_type));
        r3i6.setIsInRecipe(true);
        r3i6.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i6);

        final Ingredient r3i7 = new Ingredient();
        r3i7.setKey();
        r3i7.setName(res.getString(R.string.recipe3_ingredient7_name));
        r3i7.setQuantity(res.getString(R.string.recipe3_ingredient7_quantity));
        r3i7.setType(res.getString(R.string.recipe3_ingredient7_type));
        r3i7.setIsInRecipe(true);
        r3i7.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i7);

        final Ingredient r3i8 = new Ingredient();
        r3i8.setKey();
        r3i8.setName(res.getString(R.string.recipe3_ingredient8_name));
        r3i8.setQuantity(res.getString(R.string.recipe3_ingredient8_quantity));
        r3i8.setType(res.getString(R.string.recipe3_ingredient8_type));
        r3i8.setIsInRecipe(true);
        r3i8.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i8);

        final Ingredient r3i9 = new Ingredient();
        r3i9.setKey();
        r3i9.setName(res.getString(R.string.recipe3_ingredient9_name));
        r3i9.setQuantity(res.getString(R.string.recipe3_ingredient9_quantity));
        r3i9.setType(res.getString(R.string.recipe3_ingredient9_type));
        r3i9.setIsInRecipe(true);
        r3i9.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i9);

        final Ingredient r3i10 = new Ingredient();
        r3i10.setKey();
        r3i10.setName(res.getString(R.string.recipe3_ingredient10_name));
        r3i10.setQuantity(res.getString(R.string.recipe3_ingredient10_quantity));
        r3i10.setType(res.getString(R.string.recipe3_ingredient10_type));
        r3i10.setIsInRecipe(true);
        r3i10.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i10);

        final Ingredient r3i11 = new Ingredient();
        r3i11.setKey();
        r3i11.setName(res.getString(R.string.recipe3_ingredient11_name));
        r3i11.setQuantity(res.getString(R.string.recipe3_ingredient11_quantity));
        r3i11.setType(res.getString(R.string.recipe3_ingredient11_type));
        r3i11.setIsInRecipe(true);
        r3i11.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i11);

        final Ingredient r3i12 = new Ingredient();
        r3i12.setKey();
        r3i12.setName(res.getString(R.string.recipe3_ingredient12_name));
        r3i12.setQuantity(res.getString(R.string.recipe3_ingredient12_quantity));
        r3i12.setType(res.getString(R.string.recipe3_ingredient12_type));
        r3i12.setIsInRecipe(true);
        r3i12.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i12);

        final Ingredient r3i13 = new Ingredient();
        r3i13.setKey();
        r3i13.setName(res.getString(R.string.recipe3_ingredient13_name));
        r3i13.setQuantity(res.getString(R.string.recipe3_ingredient13_quantity));
        r3i13.setType(res.getString(R.string.recipe3_ingredient13_type));
        r3i13.setIsInRecipe(true);
        r3i13.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i13);

        final Ingredient r3i14 = new Ingredient();
        r3i14.setKey();
        r3i14.setName(res.getString(R.string.recipe3_ingredient14_name));
        r3i14.setQuantity(res.getString(R.string.recipe3_ingredient14_quantity));
        r3i14.setType(res.getString(R.string.recipe3_ingredient14_type));
        r3i14.setIsInRecipe(true);
        r3i14.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        fideua.getIngredients().add(r3i14);

        // Eight steps, initialised the same way as the steps of the other recipes.
        Step r3s1 = new Step();
        r3s1.setKey();
        r3s1.setDescription(res.getString(R.string.recipe3_step1_description));
        r3s1.setTotalTime(res.getInteger(R.integer.recipe3_step1_time));
        r3s1.setCurrentTime(res.getInteger(R.integer.recipe3_step1_time));
        r3s1.setIsFinished(false);
        r3s1.setIsCounting(false);
        fideua.getSteps().add(r3s1);

        Step r3s2 = new Step();
        r3s2.setKey();
        r3s2.setDescription(res.getString(R.string.recipe3_step2_description));
        r3s2.setTotalTime(res.getInteger(R.integer.recipe3_step2_time));
        r3s2.setCurrentTime(res.getInteger(R.integer.recipe3_step2_time));
        r3s2.setIsFinished(false);
        r3s2.setIsCounting(false);
        fideua.getSteps().add(r3s2);

        Step r3s3 = new Step();
        r3s3.setKey();
        r3s3.setDescription(res.getString(R.string.recipe3_step3_description));
        r3s3.setTotalTime(res.getInteger(R.integer.recipe3_step3_time));
        r3s3.setCurrentTime(res.getInteger(R.integer.recipe3_step3_time));
        r3s3.setIsFinished(false);
        r3s3.setIsCounting(false);
        fideua.getSteps().add(r3s3);

        Step r3s4 = new Step();
        r3s4.setKey();
        r3s4.setDescription(res.getString(R.string.recipe3_step4_description));
        r3s4.setTotalTime(res.getInteger(R.integer.recipe3_step4_time));
        r3s4.setCurrentTime(res.getInteger(R.integer.recipe3_step4_time));
        r3s4.setIsFinished(false);
        r3s4.setIsCounting(false);
        fideua.getSteps().add(r3s4);

        Step r3s5 = new Step();
        r3s5.setKey();
        r3s5.setDescription(res.getString(R.string.recipe3_step5_description));
        r3s5.setTotalTime(res.getInteger(R.integer.recipe3_step5_time));
        r3s5.setCurrentTime(res.getInteger(R.integer.recipe3_step5_time));
        r3s5.setIsFinished(false);
        r3s5.setIsCounting(false);
        fideua.getSteps().add(r3s5);

        Step r3s6 = new Step();
        r3s6.setKey();
        r3s6.setDescription(res.getString(R.string.recipe3_step6_description));
        r3s6.setTotalTime(res.getInteger(R.integer.recipe3_step6_time));
        r3s6.setCurrentTime(res.getInteger(R.integer.recipe3_step6_time));
        r3s6.setIsFinished(false);
        r3s6.setIsCounting(false);
        fideua.getSteps().add(r3s6);

        Step r3s7 = new Step();
        r3s7.setKey();
        r3s7.setDescription(res.getString(R.string.recipe3_step7_description));
        r3s7.setTotalTime(res.getInteger(R.integer.recipe3_step7_time));
        r3s7.setCurrentTime(res.getInteger(R.integer.recipe3_step7_time));
        r3s7.setIsFinished(false);
        r3s7.setIsCounting(false);
        fideua.getSteps().add(r3s7);

        Step r3s8 = new Step();
        r3s8.setKey();
        r3s8.setDescription(res.getString(R.string.recipe3_step8_description));
        r3s8.setTotalTime(res.getInteger(R.integer.recipe3_step8_time));
        r3s8.setCurrentTime(res.getInteger(R.integer.recipe3_step8_time));
        r3s8.setIsFinished(false);
        r3s8.setIsCounting(false);
        fideua.getSteps().add(r3s8);

        //  DORADA /////////////////
        RealmList<Category> catDoradas = new RealmList<>();
        // Fourth recipe: three category lookups.
        catDoradas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_pescado").findFirst());
        catDoradas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_asado").findFirst());
        catDoradas.add(realm.where(Category.class).equalTo("categoryName", "cat_ic_facil").findFirst());

        // Same construction order, with resource names using the recipe4 prefix.
        final Recipe dorada = new Recipe();

        dorada.setKey();
        dorada.setName(res.getString(R.string.recipe4_name));
        dorada.setDescription(res.getString(R.string.recipe4_description));
        dorada.setImg(res.getString(R.string.recipe4_img));
        dorada.setPeopleServed(res.getString(R.string.recipe4_people_served));
        dorada.setIngredients(new RealmList<Ingredient>());
        dorada.setSteps(new RealmList<Step>());
        dorada.setCategories(catDoradas);

        // Ten ingredients with the shared flags.
        final Ingredient r4i1 = new Ingredient();
        r4i1.setKey();
        r4i1.setName(res.getString(R.string.recipe4_ingredient1_name));
        r4i1.setQuantity(res.getString(R.string.recipe4_ingredient1_quantity));
        r4i1.setType(res.getString(R.string.recipe4_ingredient1_type));
        r4i1.setIsInRecipe(true);
        r4i1.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i1);

        final Ingredient r4i2 = new Ingredient();
        r4i2.setKey();
        r4i2.setName(res.getString(R.string.recipe4_ingredient2_name));
        r4i2.setQuantity(res.getString(R.string.recipe4_ingredient2_quantity));
        r4i2.setType(res.getString(R.string.recipe4_ingredient2_type));
        r4i2.setIsInRecipe(true);
        r4i2.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i2);

        final Ingredient r4i3 = new Ingredient();
        r4i3.setKey();
        r4i3.setName(res.getString(R.string.recipe4_ingredient3_name));
        r4i3.setQuantity(res.getString(R.string.recipe4_ingredient3_quantity));
        r4i3.setType(res.getString(R.string.recipe4_ingredient3_type));
        r4i3.setIsInRecipe(true);
        r4i3.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i3);

        final Ingredient r4i4 = new Ingredient();
        r4i4.setKey();
        r4i4.setName(res.getString(R.string.recipe4_ingredient4_name));
        r4i4.setQuantity(res.getString(R.string.recipe4_ingredient4_quantity));
        r4i4.setType(res.getString(R.string.recipe4_ingredient4_type));
        r4i4.setIsInRecipe(true);
        r4i4.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i4);

        final Ingredient r4i5 = new Ingredient();
        r4i5.setKey();
        r4i5.setName(res.getString(R.string.recipe4_ingredient5_name));
        r4i5.setQuantity(res.getString(R.string.recipe4_ingredient5_quantity));
        r4i5.setType(res.getString(R.string.recipe4_ingredient5_type));
        r4i5.setIsInRecipe(true);
        r4i5.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i5);

        final Ingredient r4i6 = new Ingredient();
        r4i6.setKey();
        r4i6.setName(res.getString(R.string.recipe4_ingredient6_name));
        r4i6.setQuantity(res.getString(R.string.recipe4_ingredient6_quantity));
        r4i6.setType(res.getString(R.string.recipe4_ingredient6_type));
        r4i6.setIsInRecipe(true);
        r4i6.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i6);

        final Ingredient r4i7 = new Ingredient();
        r4i7.setKey();
        r4i7.setName(res.getString(R.string.recipe4_ingredient7_name));
        r4i7.setQuantity(res.getString(R.string.recipe4_ingredient7_quantity));
        r4i7.setType(res.getString(R.string.recipe4_ingredient7_type));
        r4i7.setIsInRecipe(true);
        r4i7.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i7);

        final Ingredient r4i8 = new Ingredient();
        r4i8.setKey();
        r4i8.setName(res.getString(R.string.recipe4_ingredient8_name));
        r4i8.setQuantity(res.getString(R.string.recipe4_ingredient8_quantity));
        r4i8.setType(res.getString(R.string.recipe4_ingredient8_type));
        r4i8.setIsInRecipe(true);
        r4i8.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i8);

        final Ingredient r4i9 = new Ingredient();
        r4i9.setKey();
        r4i9.setName(res.getString(R.string.recipe4_ingredient9_name));
        r4i9.setQuantity(res.getString(R.string.recipe4_ingredient9_quantity));
        r4i9.setType(res.getString(R.string.recipe4_ingredient9_type));
        r4i9.setIsInRecipe(true);
        r4i9.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i9);

        final Ingredient r4i10 = new Ingredient();
        r4i10.setKey();
        r4i10.setName(res.getString(R.string.recipe4_ingredient10_name));
        r4i10.setQuantity(res.getString(R.string.recipe4_ingredient10_quantity));
        r4i10.setType(res.getString(R.string.recipe4_ingredient10_type));
        r4i10.setIsInRecipe(true);
        r4i10.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
        dorada.getIngredients().add(r4i10);

        // Seven steps, initialised the same way as the others.
        Step r4s1 = new Step();
        r4s1.setKey();
        r4s1.setDescription(res.getString(R.string.recipe4_step1_description));
        r4s1.setTotalTime(res.getInteger(R.integer.recipe4_step1_time));
        r4s1.setCurrentTime(res.getInteger(R.integer.recipe4_step1_time));
        r4s1.setIsFinished(false);
        r4s1.setIsCounting(false);
        dorada.getSteps().add(r4s1);

        Step r4s2 = new Step();
        r4s2.setKey();
        r4s2.setDescription(res.getString(R.string.recipe4_step2_description));
        r4s2.setTotalTime(res.getInteger(R.integer.recipe4_step2_time));
        r4s2.setCurrentTime(res.getInteger(R.integer.recipe4_step2_time));
        r4s2.setIsFinished(false);
        r4s2.setIsCounting(false);
        dorada.getSteps().add(r4s2);

        Step r4s3 = new Step();
        r4s3.setKey();
        r4s3.setDescription(res.getString(R.string.recipe4_step3_description));
        r4s3.setTotalTime(res.getInteger(R.integer.recipe4_step3_time));
        r4s3.setCurrentTime(res.getInteger(R.integer.recipe4_step3_time));
        r4s3.setIsFinished(false);
        r4s3.setIsCounting(false);
        dorada.getSteps().add(r4s3);

        Step r4s4 = new Step();
        r4s4.setKey();
        r4s4.setDescription(res.getString(R.string.recipe4_step4_description));
        r4s4.setTotalTime(res.getInteger(R.integer.recipe4_step4_time));
        r4s4.setCurrentTime(res.getInteger(R.integer.recipe4_step4_time));
        r4s4.setIsFinished(false);
        r4s4.setIsCounting(false);
        dorada.getSteps().add(r4s4);

        Step r4s5 = new Step();
        r4s5.setKey();
        r4s5.setDescription(res.getString(R.string.recipe4_step5_description));
        r4s5.setTotalTime(res.getInteger(R.integer.recipe4_step5_time));
        r4s5.setCurrentTime(res.getInteger(R.integer.recipe4_step5_time));
        r4s5.setIsFinished(false);
        r4s5.setIsCounting(false);
        dorada.getSteps().add(r4s5);

        Step r4s6 = new Step();
        r4s6.setKey();
        r4s6.setDescription(res.getString(R.string.recipe4_step6_description));
        r4s6.setTotalTime(res.getInteger(R.integer.recipe4_step6_time));
        r4s6.setCurrentTime(res.getInteger(R.integer.recipe4_step6_time));
        r4s6.setIsFinished(false);
        r4s6.setIsCounting(false);
        dorada.getSteps().add(r4s6);

        Step r4s7 = new Step();
        r4s7.setKey();
        r4s7.setDescription(res.getString(R.string.recipe4_step7_description));
        r4s7.setTotalTime(res.getInteger(R.integer.recipe4_step7_time));
        r4s7.setCurrentTime(res.getInteger(R.integer.recipe4_step7_time));
        r4s7.setIsFinished(false);
        r4s7.setIsCounting(false);
        dorada.getSteps().add(r4s7);

        // A synchronous write transaction on the current thread. copyToRealm copies each recipe
        // together with its ingredient and step lists, and the category lists hold the objects
        // found by the queries above.
        realm.beginTransaction();
        realm.copyToRealm(paella);
        realm.copyToRealm(pure);
        realm.copyToRealm(fideua);
        realm.copyToRealm(dorada);
        // Committing makes the four recipes visible to other Realm instances.
        realm.commitTransaction();
        // Closing the instance after the commit ends the seeding chain that fillCategories
        // started.
        realm.close();
    }

    public static String[] getGalleryAssets(){
        return new String[]{
                "file:///android_asset/img_take_pic.png",
                "file:///android_asset/img_choose_pic.png",
                "file:///android_asset/img_rec_default.png",
                "file:///android_asset/img_rec_arroces.png",
                "file:///android_asset/img_rec_bocadillos.png",
                "file:///android_asset/img_rec_carnes.png",
                "file:///android_asset/img_rec_guiso.png",
                "file:///android_asset/img_rec_pasta.png",
                "file:///android_asset/img_rec_pescados.png",
                "file:///android_asset/img_rec_dorada.png",
                "file:///android_asset/img_rec_postres.png",
                "file:///android_asset/img_rec_fideua.png",
                "file:///android_asset/img_rec_pollo.png",
                "file:///android_asset/img_rec_paella.png",
                "file:///android_asset/img_rec_crema.png",
                "file:///android_asset/img_rec_mexicana.png",
                "file:///android_asset/img_rec_macarrones.png",
                "file:///android_asset/img_rec_tarta.png"};
    }

    /**
     * Returns a duration in seconds from hour and minute text. A null or empty argument counts as
     * "0", so ("1", "30") gives 3600 + 1800 = 5400 and (null, "") gives 0. Long.parseLong throws
     * NumberFormatException on anything that is not a plain integer, such as "1.5" or " 2".
     */
    public static long convertTimeStringToLong(String hours, String mins) {
        if (hours == null || hours.isEmpty()) {
            hours = "0";
        }
        if (mins == null || mins.isEmpty()) {
            mins = "0";
        }

        // The arithmetic is in long because parseLong returns long, so large hour values do not
        // overflow the way int would.
        long hoursValue = Long.parseLong(hours) * 60 * 60;
        long minsValue = Long.parseLong(mins) * 60;
        return hoursValue + minsValue;
    }

    /**
     * Splits seconds into whole hours and leftover minutes and drops the remaining seconds. For
     * example, 5459 gives hours 1 and minutes (5459 % 3600) / 60 = 1859 / 60 = 30, so "01" and
     * "30", and the 59 seconds are lost. The result of convertTimeStringToLong always converts
     * back exactly.
     */
    public static String[] convertTimeLongToString(long time) {
        long hours = time / (60 * 60);
        long mins = (time % (60 * 60)) / 60;

        // Index 0 holds hours and index 1 holds minutes, the same order as the parameters of
        // convertTimeStringToLong.
        String[] timeString = new String[2];
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the text can be
        // parsed back with Long.parseLong. %02d only pads, so 100 or more hours gives three
        // digits.
        timeString[0] = String.format(Locale.ENGLISH, "%02d", hours);
        timeString[1] = String.format(Locale.ENGLISH, "%02d", mins);

        return timeString;
    }
}

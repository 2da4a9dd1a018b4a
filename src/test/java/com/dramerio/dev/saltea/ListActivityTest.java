package com.dramerio.dev.saltea;

import android.widget.ListView;

import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void firstRunSeedsCategoriesAndSampleRecipesOldestFirst() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.recipe_list);
        SampleData.idleUntil(new SampleData.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 4;
            }
        });

        Realm realm = Realm.getDefaultInstance();
        assertEquals(25, realm.where(Category.class).count());
        String[] names = {"Paella", "Vegetable purée", "Fideuà", "Baked dorada"};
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
}

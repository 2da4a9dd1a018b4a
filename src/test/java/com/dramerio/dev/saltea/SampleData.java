package com.dramerio.dev.saltea;

import android.os.Looper;

import com.dramerio.dev.saltea.data.Recipe;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: seeding the sample data the way the first run does, and waiting for the
 * background transaction to post back to the main thread.
 */
public final class SampleData {
    private SampleData() {
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the main Looper until the condition holds, giving background threads time (10 s at most).
     */
    public static void idleUntil(Condition condition) {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Stores the 25 categories and the 4 sample recipes, as the first run does.
     */
    public static void seed() {
        Utils.fillCategories(RuntimeEnvironment.getApplication());
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return recipeCount() == 4;
            }
        });
    }

    public static long recipeCount() {
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(Recipe.class).count();
        realm.close();
        return count;
    }

    /**
     * A stored recipe by name (the realm stays open: the store is shared by every instance).
     */
    public static Recipe recipe(String name) {
        return Realm.getDefaultInstance().where(Recipe.class).equalTo("name", name).findFirst();
    }
}

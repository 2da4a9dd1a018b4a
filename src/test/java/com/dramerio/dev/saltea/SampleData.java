package com.dramerio.dev.saltea;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.services.ExportImportService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: seeding the sample data the way the first run does, waiting for the
 * background transaction to post back to the main thread, and reading and answering dialogs.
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The AlertDialog of the dialog fragment the activity shows under the tag.
     */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    public static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the intent through the real ExportImportService (its worker thread) until done holds. */
    public static void run(Intent intent, Condition done) {
        Robolectric.buildService(ExportImportService.class, intent).create().startCommand(0, 1);
        idleUntil(done);
    }

    /** The folder in Downloads that exports go to. */
    public static File downloads() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "saltea");
    }

    /** FileProvider caches its roots statically, so a former test's data dir would linger. */
    public static void clearFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}

/*
 * Runs the recipe export and import service end to end under Robolectric. Tests export recipes to
 * zips in downloads(), import them back through a view intent or a file URI, and share them
 * through the file provider. Each test seeds the four sample recipes and starts the service
 * through SampleData.run, which waits on a condition such as a toast count or the recipe count.
 * Assertions then read the stored recipes, the written files and the toasts. setUp marks the first
 * run as done and mounts external storage before every test.
 */
package com.dramerio.dev.saltea;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;

import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.services.ExportImportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dramerio.dev.saltea.SampleData.dialog;
import static com.dramerio.dev.saltea.SampleData.downloads;
import static com.dramerio.dev.saltea.SampleData.message;
import static com.dramerio.dev.saltea.SampleData.run;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportImportServiceTest {
    private static final byte[] PHOTO = {1, 2, 3, 4};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The first run is over: ListActivity must not seed again
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_TIME", true).commit();
        // Export writes its zips to external storage, and the tests read them back from
        // downloads().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SampleData.clearFileProviderRoots();
    }

    @Test
    public void viewIntentWithContentUriImportsTheExportedRecipe() throws Exception {
        // Without this grant the import dialog shows the banned message, as
        // importDialogRefusesOtherExtensionsAndMissingPermission checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Recipe paella = seedPaellaWithPhoto();
        // Quotes and backslashes in a text come back whole
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        paella.setDescription("The \"bomba\" rice, C:\\");
        paella.getIngredients().get(0).setName("\"Bomba\" rice \\\"");
        realm.commitTransaction();
        run(new Intent(app, ExportImportService.class).setAction(ExportImportService.ACTION_EXPORT)
                .putExtra(ExportImportService.EXTRA_RECIPEKEYS, new ArrayList<>(Collections.singletonList(paella.getKey()))),
                () -> ShadowToast.shownToastCount() == 1);
        File zip = new File(downloads(), "Paella.saltea");

        // A content URI carries no file name, so the cursor serves the display name with the
        // .saltea extension, and the input stream serves the exported zip.
        Uri uri = Uri.parse("content://com.example.files/document/42");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"Paella.saltea"}});
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(zip));

        ListActivity activity = Robolectric.buildActivity(ListActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        AlertDialog dialog = dialog(activity, "importRecipeDialog");
        assertEquals(app.getString(R.string.dialog_import_recipe), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ExportImportService.ACTION_IMPORT, started.getAction());
        // Five recipes means the four seeded ones plus the imported copy.
        run(started, () -> SampleData.recipeCount() == 5);

        // The original and the copy are both named Paella, so the copy is the one whose key
        // differs.
        Recipe copy = null;
        for (Recipe r : Realm.getDefaultInstance().where(Recipe.class).equalTo("name", "Paella").findAll()) {
            if (!r.getKey().equals(paella.getKey())) copy = r;
        }
        assertEquals(paella.getDescription(), copy.getDescription());
        assertEquals(paella.getPeopleServed(), copy.getPeopleServed());
        assertEquals(paella.getSteps().size(), copy.getSteps().size());
        for (int i = 0; i < paella.getSteps().size(); i++) {
            Step a = paella.getSteps().get(i), b = copy.getSteps().get(i);
            assertEquals(a.getDescription(), b.getDescription());
            assertEquals(a.getTotalTime(), b.getTotalTime());
            // An imported step's current time equals its total time.
            assertEquals(a.getTotalTime(), b.getCurrentTime());
        }
        assertEquals(paella.getIngredients().size(), copy.getIngredients().size());
        for (int i = 0; i < paella.getIngredients().size(); i++) {
            Ingredient a = paella.getIngredients().get(i), b = copy.getIngredients().get(i);
            // Name, type and quantity are joined into one string, so a single assert covers all
            // three per ingredient.
            assertEquals(a.getName() + a.getType() + a.getQuantity(), b.getName() + b.getType() + b.getQuantity());
        }
        assertEquals(names(paella.getCategories()), names(copy.getCategories()));
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saltea/photo.png");
        assertEquals("file://" + picture.getPath(), copy.getImg());
        assertArrayEquals(PHOTO, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void failedExportAndDamagedImportToastOnlyTheirError() throws Exception {
        Recipe paella = seedPaellaWithPhoto();
        // The assert proves the file existed, so the export error that follows comes from the
        // missing image.
        assertTrue(new File(app.getFilesDir(), "photo.png").delete());   // the recipe's image is gone
        // The service is built directly so the test can wait until it stops itself before counting
        // toasts.
        ExportImportService export = Robolectric.buildService(ExportImportService.class,
                new Intent(app, ExportImportService.class).setAction(ExportImportService.ACTION_EXPORT)
                        .putExtra(ExportImportService.EXTRA_RECIPEKEYS, new ArrayList<>(Collections.singletonList(paella.getKey()))))
                .create().startCommand(0, 1).get();
        SampleData.idleUntil(() -> shadowOf(export).isStoppedBySelf());
        SampleData.idle();
        // Only one toast is shown: the error replaces the success toast rather than following it.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.toast_export_error), ShadowToast.getTextOfLatestToast());

        // A .saltea file whose text lacks the lists
        File zip = new File(app.getFilesDir(), "damaged.saltea");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("damaged.saltea"));
            // The JSON is cut off after the name, and no steps, ingredients or categories follow.
            out.write("{ \"name\" : \"Damaged\",\n".getBytes("UTF-8"));
        }
        run(new Intent(app, ExportImportService.class).setAction(ExportImportService.ACTION_IMPORT)
                .setData(Uri.fromFile(zip)), () -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.toast_invalid_recipe), ShadowToast.getTextOfLatestToast());
        // Still four recipes, so nothing from the damaged file was saved.
        assertEquals(4, SampleData.recipeCount());
    }

    @Test
    public void importDialogRefusesOtherExtensionsAndMissingPermission() {
        // Files ending in .txt or with no extension are invalid, while a .saltea file is refused
        // as banned because setUp grants no storage permission.
        assertEquals(app.getString(R.string.dialog_import_recipe_invalid), viewDialogMessage("file:///sdcard/soup.txt"));
        assertEquals(app.getString(R.string.dialog_import_recipe_invalid), viewDialogMessage("file:///sdcard/soup"));
        assertEquals(app.getString(R.string.dialog_import_recipe_banned), viewDialogMessage("file:///sdcard/soup.saltea"));
    }

    @Test
    public void importSkipsEntriesLeavingTheFolderAndDropsUnknownCategories() throws Exception {
        SampleData.seed();
        File zip = new File(app.getFilesDir(), "evil.saltea");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry's name climbs out of the unpack folder with ../.
            out.putNextEntry(new ZipEntry("../evil.png"));
            out.write(PHOTO);
            out.putNextEntry(new ZipEntry("evil.saltea"));
            // Each list is written as a count followed by a bracketed array: zero steps, zero
            // ingredients and two categories, one of them unknown.
            out.write(("{ \"name\" : \"Evil\",\n\"description\" : \"d\",\n\"peopleServed\" : \"2\",\n"
                    + "\"img\" : \"../evil.png\",\n\"steps\" : 0\n[ ]\n\"ingredients\" : 0\n[ ]\n\"categories\" : 2\n"
                    + "[{\"categoryName\" : \"cat_ic_nope\"},\n{\"categoryName\" : \"cat_ic_arroz\"}\n]}").getBytes("UTF-8"));
        }
        run(new Intent(app, ExportImportService.class).setAction(ExportImportService.ACTION_IMPORT)
                .setData(Uri.fromFile(zip)), () -> SampleData.recipeCount() == 5);

        // The entry with ../ in its name must not have been written into the cache directory.
        assertFalse(new File(app.getCacheDir(), "evil.png").exists());
        Recipe evil = SampleData.recipe("Evil");
        assertEquals(Collections.singletonList("cat_ic_arroz"), names(evil.getCategories()));
        // img pointed at the skipped entry, so the recipe falls back to the default asset image.
        assertEquals("file:///android_asset/img_rec_default.png", evil.getImg());
    }

    @Test
    public void exportFromShowScreenWritesNumberedZipsInDownloads() throws Exception {
        Recipe paella = seedPaellaWithPhoto();
        ShowRecipeActivity activity = Robolectric.buildActivity(ShowRecipeActivity.class,
                new Intent().putExtra("RECIPE_KEY", paella.getKey())).setup().get();
        for (int i = 1; i <= 2; i++) {
            // The loop index is copied into a final variable so the lambda can capture it: after
            // export i, i toasts must be shown.
            final int toasts = i;
            shadowOf(activity).clickMenuItem(R.id.action_show_export);
            run(shadowOf(activity).getNextStartedService(), () -> ShadowToast.shownToastCount() == toasts);
        }

        String[] files = downloads().list();
        // After sorting, "Paella (1)" comes first because a space (0x20) sorts before a dot
        // (0x2E).
        Arrays.sort(files);
        assertArrayEquals(new String[]{"Paella (1).saltea", "Paella.saltea"}, files);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(downloads(), "Paella.saltea")));
        // The recipe text is the first entry and the photo follows under its own file name.
        assertEquals("Paella.saltea", zip.getNextEntry().getName());
        assertTrue(new String(zip.readAllBytes(), "UTF-8").startsWith("{ \"name\" : \"Paella\""));
        assertEquals("photo.png", zip.getNextEntry().getName());
        assertArrayEquals(PHOTO, zip.readAllBytes());
        // The success toast names the folder as the parent of downloads() followed by /saltea.
        assertEquals(app.getString(R.string.toast_export_ok, "/" + downloads().getParentFile().getName() + "/saltea"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromShowScreenOffersTheZipThroughTheFileProvider() throws Exception {
        // A fake mail activity answers ACTION_SEND for application/octet-stream, so the share has
        // a target.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), info);
        Intent chooser = share();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is staged in cacheDir/zip and offered under the app's file provider authority;
        // opening it through the content resolver proves the URI resolves.
        assertEquals("com.dramerio.dev.saltea.fileprovider", uri.getAuthority());
        assertTrue(new File(app.getCacheDir(), "zip/Paella.saltea").exists());
        ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream(uri));
        assertEquals("Paella.saltea", zip.getNextEntry().getName());
    }

    @Test
    public void shareWithNoAppToTakeItToasts() throws Exception {
        // With no activity registered for ACTION_SEND, nothing is started and the service only
        // toasts.
        assertNull(share());
        assertEquals(app.getString(R.string.toast_no_app_to_share), ShadowToast.getTextOfLatestToast());
    }

    /** Shares Paella from the show screen; returns the activity the service started, if any. */
    private Intent share() throws Exception {
        SampleData.seed();
        ShowRecipeActivity activity = Robolectric.buildActivity(ShowRecipeActivity.class,
                new Intent().putExtra("RECIPE_KEY", SampleData.recipe("Paella").getKey())).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_show_share);
        Intent intent = shadowOf(activity).getNextStartedService();
        // The wait ends on either an activity start or a toast; peek leaves the start queued so
        // that getNextStartedActivity can return it.
        run(intent, () -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes the four PHOTO bytes into the files directory and points the seeded Paella at them,
     * inside a transaction as Realm writes require.
     */
    private Recipe seedPaellaWithPhoto() throws Exception {
        SampleData.seed();
        File photo = new File(app.getFilesDir(), "photo.png");
        Files.write(photo.toPath(), PHOTO);
        Recipe paella = SampleData.recipe("Paella");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        paella.setImg("file://" + photo.getPath());
        realm.commitTransaction();
        return paella;
    }

    /**
     * Launches the list with a view intent for the URI and returns the text of its import dialog.
     */
    private String viewDialogMessage(String uri) {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        return message(dialog(activity, "importRecipeDialog"));
    }

    /**
     * Maps categories to their names so lists can be compared with assertEquals.
     */
    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category c : categories) names.add(c.getCategory());
        return names;
    }
}

package com.dramerio.dev.saltea.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ExportImportService extends IntentService {
    private static final String TAG = "EXPORT_IMPORT_SERVICE";

    public static final String ACTION_EXPORT = "com.dramerio.dev.saltea.services.action.EXPORT";
    public static final String ACTION_IMPORT = "com.dramerio.dev.saltea.services.action.IMPORT";
    public static final String ACTION_SHARE = "com.dramerio.dev.saltea.services.action.SHARE";

    public static final String EXTRA_RECIPEKEYS = "com.dramerio.dev.saltea.services.extra.RECIPEKEYS";

    private Handler mHandler;

    public ExportImportService() {
        super("ExportImportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper. That lets
        // sendToast post from the worker thread that runs onHandleIntent.
        mHandler = new Handler();
    }

    /**
     * Starts this service to perform action Import. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionImport(Context context, Uri recipePath) {
        Intent intent = new Intent(context, ExportImportService.class);
        intent.setAction(ACTION_IMPORT);
        intent.setData(recipePath);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Export. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionExport(Context context, ArrayList<String> recipeKeys) {
        Intent intent = new Intent(context, ExportImportService.class);
        intent.setAction(ACTION_EXPORT);
        intent.putExtra(EXTRA_RECIPEKEYS, recipeKeys);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Share. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionShare(Context context, ArrayList<String> recipeKeys) {
        Intent intent = new Intent(context, ExportImportService.class);
        intent.setAction(ACTION_SHARE);
        intent.putExtra(EXTRA_RECIPEKEYS, recipeKeys);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final ArrayList<String> keys = intent.getStringArrayListExtra(EXTRA_RECIPEKEYS);
            // Keys are read for every action, but import uses only the data Uri.
            switch (action) {
                case ACTION_IMPORT:
                    final Uri recipePath = intent.getData();
                    handleActionImport(recipePath);
                    break;
                case ACTION_EXPORT:
                    handleActionExport(keys);
                    break;
                case ACTION_SHARE:
                    handleActionShare(keys);
                    break;
            }
        }
    }

    /**
     * Handle action Import in the provided background thread with the provided
     * parameters.
     */
    private void handleActionImport(Uri recipePath) {
        // Clear any saltea file left into cache
        clearCache();

        /**
         * Copy the recipe (*.saltea file) from the url to a new file into cache
         */
        File auxDir = new File(getCacheDir() + "/zip/");
        File auxFile = new File(auxDir, "recipe.saltea");
        try {
            auxDir.mkdir();
            auxFile.createNewFile();
            // The content Uri is copied to a real file because unzipFiles opens the archive
            // through a file path.
            InputStream is = getContentResolver().openInputStream(recipePath);
            FileOutputStream fos = new FileOutputStream(auxFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length=is.read(buffer))>0)
                {
                    fos.write(buffer, 0, length);
                }
            } finally {
                fos.close();
                is.close();
            }
        } catch (IOException e) {
            Log.e("LIST_ACTIVITY", e.toString());
        }

        // Unzip the *.saltea file and save the extracted files to cache
        File recipeFile = unzipFiles(Uri.fromFile(auxFile));

        // Check that unzipFiles has not been failed, otherwise cancel.
        if (recipeFile != null) {
            // Save the imported recipe into Realm
            final Realm realm = Realm.getDefaultInstance();
            try {
                final Recipe recipe;
                FileReader fileReader = new FileReader(recipeFile.getPath());
                String recipeString = "";
                int ch;
                while ((ch = fileReader.read()) != -1){
                    recipeString += Character.toString((char) ch);
                }
                fileReader.close();

                recipe = jsonStringToRealm(recipeString, realm);
                // Realm writes need a transaction; the recipe was built unmanaged and is stored
                // here together with its lists.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        realm.copyToRealm(recipe);
                    }
                });
            } catch (IOException | IndexOutOfBoundsException | NumberFormatException e) {
                // A damaged or foreign file lacks a key or number that the parser looks for
                Log.e(TAG, e.toString());
                sendToast(getString(R.string.toast_invalid_recipe));
            } finally {
                realm.close();
            }
        }
    }

    /**
     * Handle action Export in the provided background thread with the provided
     * parameters.
     */
    private void handleActionExport(ArrayList<String> keys) {
        // Clear any saltea file left into cache
        clearCache();

        if (isExternalStorageAvailable()) {
            // Retrieve the recipe from Realm
            Realm realm = Realm.getDefaultInstance();
            String resultString = "";
            boolean exportFailed = false;
            for(int i = 0; i < keys.size(); i++) {
                Recipe recipe = realm.where(Recipe.class).equalTo("key", keys.get(i)).findFirst();

                try {
                    resultString = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).toString();
                    File fileDir = new File(resultString + "/saltea");
                    // Keeps only the last segment of the Downloads path for the toast text; for
                    // example, /storage/emulated/0/Download becomes /Download/saltea.
                    resultString = resultString.substring(resultString.lastIndexOf("/")) + "/saltea";
                    // mkdirs also returns false when the directory already exists, so false is not
                    // treated as an error.
                    if (fileDir.mkdirs()) {
                        Log.i(TAG, "Directory created successfully");
                    }
                    /**
                     * Save the recipe string into a file and save also the image if exists.
                     * All the files are saved into cache directory
                     */
                    File recipeDir = new File(getCacheDir(), "kk/");
                    recipeDir.mkdir();
                    String exportName = recipe.getName();
                    // Dots are replaced so the only dot in the file name is the one before the
                    // extension, which zipFiles cuts at when numbering duplicates. For example,
                    // "Soup v1.2" becomes "Soup v1_2.saltea".
                    exportName = exportName.replace(".", "_");
                    File recipeFile = new File(recipeDir, exportName + ".saltea");
                    recipeFile.createNewFile();
                    File imgExp = null;
                    String imgPath = recipe.getImg();
                    // If there is not an image or is used the default image (app icon)
                    // don't export the image
                    if (!imgPath.contains("android_asset")) {
                        imgPath = imgPath.substring(7);
                        File img = new File(imgPath);
                        // Copy the image into cache folder to export it later
                        imgExp = new File(recipeFile.getParent() + "/" + img.getName());
                        if (imgExp.createNewFile()) {
                            FileOutputStream fos = new FileOutputStream(imgExp);
                            FileInputStream fis = new FileInputStream(img);
                            try {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length=fis.read(buffer))>0)
                                {
                                    fos.write(buffer, 0, length);
                                }
                            } finally {
                                fos.close();
                                fis.close();
                            }
                        }
                        // Only the bare file name is written into the recipe. It matches the zip
                        // entry name, so import can find the image among the extracted files.
                        imgPath = imgExp.getName();
                    }
                    // Transform the recipe from a Realm object to a Json String
                    String jsonString = realmToJsonString(recipe, imgPath);
                    FileWriter fw = new FileWriter(recipeFile);
                    fw.write(jsonString);
                    fw.close();

                    // Compress both the recipe file and the image (if exists) into a single file
                    if (!zipFiles(recipeFile, imgExp, fileDir).exists()) {
                        throw new IOException("The archive of " + exportName + " could not be written");
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    exportFailed = true;
                    sendToast(getString(R.string.toast_export_error));
                }
            }
            // The success toast follows only an export in which no recipe failed
            if (!exportFailed) {
                sendToast(getString(R.string.toast_export_ok, resultString));
            }
            realm.close();
        } else {
            Log.e(TAG, "Can't find external storage.");
            // Send an error message
            sendToast(getString(R.string.toast_export_error));
        }
    }

    /**
     * Handle action Share in the provided background thread with the provided
     * parameters.
     */
    private void handleActionShare(ArrayList<String> keys) {
        // Every action first empties the shared kk and zip cache directories. IntentService
        // handles one intent at a time, so these directories are never shared between two running
        // actions of this service.
        clearCache();

        // Retrieve the recipe from Realm
        Realm realm = Realm.getDefaultInstance();
        // Share uses only the first key in the list.
        Recipe recipe = realm.where(Recipe.class).equalTo("key", keys.get(0)).findFirst();

        try {
            /**
             * Save the recipe string into a file and save also the image if exists.
             * All the files are saved into cache directory
             */
            File recipeDir = new File(getCacheDir().getPath() + "/kk");
            String exportName = recipe.getName();
            exportName = exportName.replace(".", "_");
            File recipeFile = new File(recipeDir, exportName + ".saltea");
            recipeDir.mkdir();
            recipeFile.createNewFile();
            File imgExp = null;
            String imgPath = recipe.getImg();
            // If there is not an image or is used the default image (app icon)
            // don't export the image
            if (!imgPath.contains("android_asset")) {
                // As in export, the 7-character file scheme is stripped to get a plain path.
                imgPath = imgPath.substring(7);
                final File img = new File(imgPath);
                // Copy the image into cache folder to export it with the rest of the recipe
                imgExp = new File(recipeFile.getParent() + "/" + img.getName());
                if (imgExp.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(imgExp);
                    FileInputStream fis = new FileInputStream(img);
                    try {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fis.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    } finally {
                        fos.close();
                        fis.close();
                    }
                }
                imgPath = imgExp.getName();
            }
            // Transform the recipe from a Realm object to a Json String
            String jsonString = realmToJsonString(recipe, imgPath);
            FileWriter fw = new FileWriter(recipeFile);
            fw.write(jsonString);
            fw.close();

            // Compress both the recipe file and the image (if exists) into a single file
            File fileDir = new File(getCacheDir().getPath() + "/zip");
            File fileToShare = zipFiles(recipeFile, imgExp, fileDir);

            // zipFiles deletes the target file when writing fails, so its existence is checked
            // before sharing.
            if (fileToShare.exists()) {
                // Get the URI for the recipe file
                Uri shareUri = FileProvider.getUriForFile(this,
                        "com.dramerio.dev.saltea.fileprovider", fileToShare);

                // Create the intent with no target app
                Intent shareIntent = new Intent(Intent.ACTION_SEND)
                        .setType("application/octet-stream")
                        .putExtra(Intent.EXTRA_STREAM, shareUri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If there is an app present to open the intent, create the chooser
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    Intent appChooser = Intent
                            .createChooser(shareIntent, "title");
                    appChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(appChooser);
                } else {
                    sendToast(getString(R.string.toast_no_app_to_share));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            sendToast(getString(R.string.toast_export_error));
        }
        realm.close();
    }

    /**
     * Transform a Realm Object into a Json string by concatenating strings
     * @param recipe Recipe object to transform
     * @param imgPath Path of the recipe image
     * @return String with the recipe formatted in Json string
     */
    private String realmToJsonString(Recipe recipe, String imgPath) {
        // This text is read back only by jsonStringToRealm, which finds fields by exact key text
        // and fixed offsets. Key order, the spacing around each colon and the count-then-newline
        // before every list must stay as written. For example, a recipe with two steps writes the
        // steps key, the number 2, a newline, and then a bracketed list of two entries. Text
        // values are escaped, so a quote inside one does not end it.
        String jsonString = "{ " +
                "\"name\" : \"" + escape(recipe.getName()) + "\",\n" +
                "\"description\" : \"" + escape(recipe.getDescription()) + "\",\n" +
                "\"peopleServed\" : \"" + escape(recipe.getPeopleServed()) + "\",\n" +
                "\"img\" : \"" + escape(imgPath) + "\",\n" +
                "\"steps\" : " + recipe.getSteps().size() + "\n" +
                "[ ";
        for (int i = 0; i < recipe.getSteps().size(); i++) {
            if (recipe.getSteps().get(i).getDescription() != null) {
                jsonString = jsonString + "{" +
                        "\"description\" : \"" + escape(recipe.getSteps().get(i).getDescription()) + "\",\n";
            } else {
                jsonString = jsonString + "{" +
                        "\"description\" : \"\",\n";
            }
            jsonString = jsonString +
                    "\"totalTime\" : " +
                    recipe.getSteps().get(i).getTotalTime() +
                    "}";
            // The parser finds entries by key only, so the commas between entries are never read.
            if (i < recipe.getSteps().size() - 1) jsonString = jsonString + ",";
            jsonString = jsonString + "\n";

        }
        jsonString = jsonString + "]\n" +
                "\"ingredients\" : " + recipe.getIngredients().size() + "\n" +
                "[ ";
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            jsonString = jsonString +
                    "{" +
                    "\"name\" : \"" + escape(recipe.getIngredients().get(i).getName()) + "\",\n" +
                    "\"type\" : \"" + escape(recipe.getIngredients().get(i).getType()) + "\",\n" +
                    "\"quantity\" : \"" + escape(recipe.getIngredients().get(i).getQuantity()) + "\"" +
                    "}";
            if (i < recipe.getIngredients().size() - 1) jsonString = jsonString + ",";
            jsonString = jsonString + "\n";
        }
        jsonString = jsonString + "]\n" +
                "\"categories\" : " + recipe.getCategories().size() + "\n" +
                "[";
        for (int i = 0; i < recipe.getCategories().size(); i++) {
            jsonString = jsonString +
                    "{" +
                    "\"categoryName\" : \"" + escape(recipe.getCategories().get(i).getCategory()) + "\"" +
                    "},\n";
            if (i < recipe.getCategories().size() - 1) jsonString = jsonString + ",";
            jsonString = jsonString + "\n";
        }
        jsonString = jsonString + "]}";

        return jsonString;
    }

    /**
     * Transfrom a String with the recipe in Json format to a Recipe object.
     * @param jsonString String to parse
     * @param realm Realm object to perform the db transactions
     * @return Realm object built with the parsed data
     */
    private Recipe jsonStringToRealm(String jsonString, Realm realm) {
        Recipe recipe = new Recipe();
        recipe.setKey();
        // Retrieve each field by searching its key in the string
        int firstCh = jsonString.indexOf("\"name\" : \"") + 10;
        int lastCh = closingQuote(jsonString, firstCh);
        recipe.setName(unescape(jsonString.substring(firstCh, lastCh)));
        firstCh = jsonString.indexOf("\"description\" : \"") + 17;
        lastCh = closingQuote(jsonString, firstCh);
        recipe.setDescription(unescape(jsonString.substring(firstCh, lastCh)));
        firstCh = jsonString.indexOf("\"peopleServed\" : \"") + 18;
        lastCh = closingQuote(jsonString, firstCh);
        recipe.setPeopleServed(unescape(jsonString.substring(firstCh, lastCh)));
        firstCh = jsonString.indexOf("\"img\" : \"") + 9;
        lastCh = closingQuote(jsonString, firstCh);
        recipe.setImg(importImageToFolder(unescape(jsonString.substring(firstCh, lastCh))));

        // Steps
        recipe.setSteps(new RealmList<Step>());
        // The list count sits right after the key, so it is read up to the next newline. The 10
        // skips the steps key, its spaces and the colon. A count of 0 leaves the list empty.
        firstCh = jsonString.indexOf("\"steps\" : ") + 10;
        lastCh = jsonString.indexOf("\n", firstCh);
        int count = Integer.parseInt(jsonString.substring(firstCh, lastCh));
        for (int i = 0; i < count; i++) {
            Step step = new Step();
            step.setKey();
            // Imported steps start stopped, with the current time equal to the total time.
            step.setIsCounting(false);
            step.setIsFinished(false);
            // Searches inside the loop start at lastCh, so they only move forward through the
            // text. This is what makes this match the step's description rather than the recipe's,
            // which appears earlier. The 14 below is the length of the totalTime key up to its
            // number.
            firstCh = jsonString.indexOf("\"description\" : \"", lastCh) + 17;
            lastCh = closingQuote(jsonString, firstCh);
            step.setDescription(unescape(jsonString.substring(firstCh, lastCh)));
            firstCh = jsonString.indexOf("\"totalTime\" : ", lastCh) + 14;
            lastCh = jsonString.indexOf("}", firstCh);
            step.setTotalTime(Long.parseLong(jsonString.substring(firstCh, lastCh)));
            step.setCurrentTime(step.getTotalTime());
            recipe.getSteps().add(step);
        }

        // Ingredients
        recipe.setIngredients(new RealmList<Ingredient>());
        firstCh = jsonString.indexOf("\"ingredients\" : ") + 16;
        lastCh = jsonString.indexOf("\n", firstCh);
        count = Integer.parseInt(jsonString.substring(firstCh, lastCh));
        for (int i = 0; i < count; i++) {
            Ingredient ing = new Ingredient();
            ing.setKey();
            // Starting at lastCh keeps this match on the ingredient name and not the recipe name
            // near the top. The offsets 10, 10 and 14 are the lengths of the name, type and
            // quantity keys with their opening quote.
            firstCh = jsonString.indexOf("\"name\" : \"", lastCh) + 10;
            lastCh = closingQuote(jsonString, firstCh);
            ing.setName(unescape(jsonString.substring(firstCh, lastCh)));
            firstCh = jsonString.indexOf("\"type\" : \"", lastCh) + 10;
            lastCh = closingQuote(jsonString, firstCh);
            ing.setType(unescape(jsonString.substring(firstCh, lastCh)));
            firstCh = jsonString.indexOf("\"quantity\" : \"", lastCh) + 14;
            lastCh = closingQuote(jsonString, firstCh);
            ing.setQuantity(unescape(jsonString.substring(firstCh, lastCh)));
            ing.setIsInRecipe(true);
            ing.setShopping(Ingredient.SHOPPING_NOT_FOR_SHOPPING);
            recipe.getIngredients().add(ing);
        }

        // Categories
        recipe.setCategories(new RealmList<Category>());
        firstCh = jsonString.indexOf("\"categories\" : ") + 15;
        lastCh = jsonString.indexOf("\n", firstCh);
        count = Integer.parseInt(jsonString.substring(firstCh, lastCh));
        for (int i = 0; i < count; i++) {
            // Only categories already stored under the same categoryName are linked; names not
            // found are dropped rather than created. The 18 skips the categoryName key and its
            // opening quote.
            firstCh = jsonString.indexOf("\"categoryName\" : \"", lastCh) + 18;
            lastCh = closingQuote(jsonString, firstCh);
            Category cat = realm.where(Category.class).equalTo("categoryName", unescape(jsonString.substring(firstCh, lastCh))).findFirst();
            if (cat != null) recipe.getCategories().add(cat);
        }

        return recipe;
    }

    /**
     * Copy the imported image to the pictures directory of the device.
     * If the image can't be copied, the default image will be used.
     * @param imgPath String with the image name
     * @return String with the path to the image
     */
    private String importImageToFolder(String imgPath) {
        // If there is not an image or is used the default image (app icon)
        // don't import the image
        if (!imgPath.contains("android_asset")) {
            String picturesStr = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            File fileDir = new File(picturesStr + "/saltea");
            if (fileDir.mkdirs()) {
                Log.i(TAG, "Directory created successfully");
            }
            // Import the image
            File recipeDir = new File(getCacheDir() + "/kk");
            File imgOrig = new File(recipeDir, imgPath);
            if (!isInsideDir(recipeDir, imgOrig)) {
                return "file://" + new File("/android_asset/img_rec_default.png").getPath();
            }
            File imgExp = new File(fileDir, imgOrig.getName());
            try {
                // createNewFile returns false when a picture with this name already exists. That
                // file is then reused as is, no copy is made, and its path is still returned.
                if (imgExp.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(imgExp);
                    FileInputStream fis = new FileInputStream(imgOrig);
                    try {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length=fis.read(buffer))>0)
                        {
                            fos.write(buffer, 0, length);
                        }
                    } finally {
                        fos.close();
                        fis.close();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // Removes a partly copied picture so that the default image is used instead.
                imgExp.delete();
                imgExp = new File("/android_asset/img_rec_default.png");
            }
            imgPath = "file://" + imgExp.getPath();
        }

        return imgPath;
    }

    /**
     * Compress both the recipe file and the image (if exists) into a single file.
     * @param recipeFile File with the recipe in Json format
     * @param imgFile File with the recipe image
     * @param fileDir Path to directory where the zip archive has to be saved
     * @return Resulting zip archive, which no longer exists when writing it failed
     */
    private File zipFiles(File recipeFile, File imgFile, File fileDir) {
        // Create a file to zip the two saved files
        fileDir.mkdir();
        // The archive takes the recipe file's name, so it also carries the .saltea extension.
        File zipFile = new File(fileDir, recipeFile.getName());
        // Only the public Downloads folder gets numbered names; in the cache zip directory the
        // file is overwritten. For example, if Soup.saltea exists, the next export is Soup
        // (1).saltea, then Soup (2).saltea.
        if (fileDir.equals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/saltea"))) {
            int count = 1;
            while (zipFile.exists()) {
                String name = recipeFile.getName();
                name = name.substring(0, name.lastIndexOf("."));
                zipFile = new File(fileDir, name + " (" + count + ").saltea");
                count++;
            }
        }
        try {
            BufferedInputStream origin;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[1024];
            FileInputStream fi = new FileInputStream(recipeFile);
            origin = new BufferedInputStream(fi, 1024);
            // Entries are stored under bare file names with no directory part, so unzipFiles
            // writes them straight into its target directory.
            ZipEntry entry = new ZipEntry(recipeFile.getName());
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data)) > 0) {
                out.write(data, 0, count);
            }
            if ((imgFile != null) && (imgFile.exists())) {
                origin.close();
                fi = new FileInputStream(imgFile);
                origin = new BufferedInputStream(fi, 1024);
                ZipEntry entry1 = new ZipEntry(imgFile.getName());
                out.putNextEntry(entry1);
                while ((count = origin.read(data)) > 0) {
                    out.write(data, 0, count);
                }
            }
            fi.close();
            origin.close();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
            zipFile.delete();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            zipFile.delete();
        }

        return zipFile;
    }

    /**
     * Uncompress the zip archive and save both saltea and image files.
     * @param recipePath Uri of the saltea recipe file
     * @return Extracted recipe file, or null if the archive couldn't be read
     */
    private File unzipFiles(Uri recipePath) {
        // Initialize the directory where the files are uncompressed
        File recipeDir = new File(getCacheDir() + "/kk");
        recipeDir.mkdir();
        // Name of the extracted recipe file
        String saltea = "";
        try {
            int count;
            // Retrieve all compressed files
            FileInputStream fis = new FileInputStream(recipePath.getPath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            // Save each file
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Skip entries that would be written outside the cache directory
                File outFile = new File(recipeDir, fileName);
                // The separator is appended so that a sibling directory whose name merely starts
                // with the same text does not pass. Entries that resolve outside the directory,
                // such as names containing "..", are skipped without being written.
                if (!outFile.getCanonicalPath().startsWith(recipeDir.getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                // If several entry names contain .saltea, the last one wins.
                if (fileName.contains(".saltea")) saltea = fileName;
                FileOutputStream fos = new FileOutputStream(recipeDir + "/" + fileName);
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    fos.close();
                }
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            sendToast(getString(R.string.toast_invalid_recipe));
            return null;
        }

        return new File(recipeDir, saltea);
    }

    /**
     * Escapes backslashes and double quotes in a text value; null is written as "null", as before.
     */
    private static String escape(Object text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Undoes escape.
     */
    private static String unescape(String text) {
        return text.replaceAll("\\\\([\\\\\"])", "$1");
    }

    /**
     * Finds the double quote that ends the text value starting at from, stepping over escaped
     * characters.
     */
    private static int closingQuote(String jsonString, int from) {
        int i = from;
        while (jsonString.charAt(i) != '"') {
            i += jsonString.charAt(i) == '\\' ? 2 : 1;
        }
        return i;
    }

    /**
     * Checks that a file is located inside the given directory.
     * @param dir Base directory
     * @param file File to check
     * @return true if the file resolves to a location inside dir
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            // Same canonical-path prefix rule as in unzipFiles; a resolution error counts as
            // outside.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageAvailable() {
        // Only the mounted state passes; read-only media fail this check.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Clear the cache directory to avoid space saving into user's device.
     */
    private void clearCache() {
        // Only files directly inside the two directories are deleted; the directories themselves
        // stay.
        File zipCache = new File(getCacheDir(), "zip/");
        File shareCache = new File(getCacheDir(), "kk/");
        if (shareCache.exists()) {
            File[] files = shareCache.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        if (zipCache.exists()) {
            File[] files = zipCache.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Show a Toast fo screen with the provided message.
     * Used to display messages from the intent service uses a handler to post the Toast
     * into the UI thread.
     * @param message String with the message to be shown
     */
    private void sendToast(final String message) {
        // A Toast needs a thread with a looper, and onHandleIntent runs on a worker thread, so the
        // toast is posted to the main-thread handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ExportImportService.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Runs AssetsGalleryActivity under Robolectric and checks the Uri it sets as its result. The cases
 * are the asset Uri of a bundled image tile, a halved camera photo saved under Pictures/saltea
 * through the FileProvider, and the file path of a picked media document. Without storage
 * permission, the camera and gallery tiles only toast. gallery prepares the shadow package manager
 * before the activity is built, tap lays out the grid and clicks a tile, and result checks that
 * the activity finished with RESULT_OK.
 */
package com.dramerio.dev.saltea;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetsGalleryActivityTest {

    /** The gallery with WRITE permission granted or not, and apps for the given intents. */
    private static AssetsGalleryActivity gallery(boolean permission, Intent... handled) {
        // Declares a camera and registers one fake resolving activity for each intent given, so
        // queries for those intents find an app; with none given, nothing handles them.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        for (Intent intent : handled) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.host";
            app.activityInfo.name = "com.example.host.Picker";
            pm.addResolveInfoForIntent(intent, app);
        }
        // Granted before setup, so the permission holds from the activity's first lifecycle call.
        if (permission) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AssetsGalleryActivity.class).setup().get();
    }

    private static void tap(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.activity_assets_gallery);
        // Measuring and laying out the RecyclerView binds its tiles;
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        rv.measure(480, 4000);
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click left queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Uri result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getData();
    }

    @Test
    public void tappingABundledImageReturnsItsAssetUri() {
        AssetsGalleryActivity a = gallery(false);
        // Tile 3 is a bundled image, which needs no permission and no other app.
        tap(a, 3);
        assertEquals("file:///android_asset/img_rec_arroces.png", result(a).toString());
    }

    @Test
    public void cameraTileReturnsTheShrunkPhoto() throws Exception {
        // The host keeps Pictures outside its external storage directory, and FileProvider caches
        // the roots of an earlier test: put Pictures under it, as on a device, and drop the cache
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        SampleData.clearFileProviderRoots();
        AssetsGalleryActivity a = gallery(true, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        tap(a, 0);
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera gets a content Uri from the app's FileProvider; its last segment is the
        // photo's file name in Pictures/saltea.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dramerio.dev.saltea.fileprovider", output.getAuthority());
        File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/saltea/" + output.getLastPathSegment());
        ImageIO.write(new BufferedImage(1700, 900, BufferedImage.TYPE_INT_RGB), "jpg", shot);  // the camera app
        // The result carries no data intent, so the activity can only find the photo through the
        // file it chose.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        File photo = new File(result(a).getPath());
        assertEquals(shot.getCanonicalPath(), photo.getCanonicalPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        // 1700x900 comes back as 850x450: both sides halved, same aspect, in the same file that
        // was given to the camera.
        assertEquals(850, bounds.outWidth);
        assertEquals(450, bounds.outHeight);
    }

    @Test
    public void galleryTileReturnsThePickedImagePath() {
        // A provider resolving DocumentsContract.PROVIDER_INTERFACE with the media documents
        // authority marks that authority as a documents provider.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.providers.media.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        AssetsGalleryActivity a = gallery(true, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        tap(a, 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Robolectric.setupContentProvider(PickedImage.class, MediaStore.AUTHORITY);  // the picked image
        // A document id with no colon names no MediaStore image: the gallery stays open
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.providers.media.documents/document/7")));
        // The rejected pick leaves the activity open, so the same tile can start a second pick.
        assertFalse(a.isFinishing());
        tap(a, 1);
        pick = shadowOf(a).getNextStartedActivity();
        // %3A is an encoded colon: the document id is image:7, and 7 is the one row PickedImage
        // answers.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.providers.media.documents/document/image%3A7")));

        // The result is a file Uri for the path in that provider row.
        assertEquals("file:///sdcard/DCIM/dish.jpg", result(a).toString());
    }

    @Test
    public void greyedTilesOnlyToast() {
        // Apps exist for both intents, but without WRITE permission the camera and gallery tiles
        // show a toast and start nothing.
        AssetsGalleryActivity a = gallery(false, new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        tap(a, 0);
        assertEquals(a.getString(R.string.permission_photo), ShadowToast.getTextOfLatestToast());
        tap(a, 1);
        assertEquals(a.getString(R.string.permission_gallery), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The media store's part: image 7 is stored at /sdcard/DCIM/dish.jpg. */
    public static class PickedImage extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses whatever projection the caller asks for; its one value per row fits
            // a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a query on external images with selection _id=? and argument 7 gets a row; any
            // other query returns an empty cursor.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection)
                    && "7".equals(args[0])) cursor.addRow(new Object[]{"/sdcard/DCIM/dish.jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The type, insert, delete and update methods are stubs that the ContentProvider contract
         * needs; they change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

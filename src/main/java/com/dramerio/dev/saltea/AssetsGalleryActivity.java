/*
 * Lets the user pick an image from a grid and returns it as the data URI of a RESULT_OK result
 * before finishing. Position 0 takes a camera photo, position 1 asks another app for an image, and
 * any other position returns that entry of Utils.getGalleryAssets parsed as a URI. A camera photo
 * is written to a temp JPEG whose File is kept in mPhotoFile across recreation. On return, the
 * photo is downscaled in place, sent to the media scanner, and returned as a file URI. A picked
 * image is resolved to a file path through MediaStore by getPath and getDataColumn; if that gives
 * null, the activity stays open with no result.
 */
package com.dramerio.dev.saltea;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dramerio.dev.saltea.adapters.AssetsGalleryAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AssetsGalleryActivity extends AppCompatActivity{

    private static final String TAG = "ASSETS_GALLERY_ACTIVITY";
   private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_GALLERY = 2;

    /**
     * Set by takePhoto and read in onActivityResult, possibly in a recreated instance, so it is
     * saved and restored through the instance state under the key "PHOTO_FILE".
     */
    private File mPhotoFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_gallery);
        RecyclerView rv = findViewById(R.id.activity_assets_gallery);

        rv.setHasFixedSize(true);

        // Positions 0 and 1 are handled as actions below, so only entries from index 2 on are
        // returned as image URIs.
        final String[] imageList = Utils.getGalleryAssets();


        AssetsGalleryAdapter adapter = new AssetsGalleryAdapter(this, imageList);
        adapter.setOnItemClickListener(new AssetsGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                switch (position){
                    case 0:
                        // The item's tag must be an Integer; a tag of 0 shows a permission message
                        // instead of starting the action.
                        if (((Integer) itemView.getTag()) != 0){
                            takePhoto();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.permission_photo, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        if (((Integer) itemView.getTag()) != 0) {
                            Intent getImgIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            getImgIntent.setType("image/*");
                            startActivityForResult(getImgIntent, REQUEST_IMAGE_GALLERY);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.permission_gallery, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        Intent result = new Intent();
                        result.setData(Uri.parse(imageList[position]));
                        setResult(RESULT_OK, result);
                        finish();
                        break;
                }
            }
        });
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        // Restores the pending photo file, so a camera result that arrives after the activity was
        // recreated can still find the file.
        if(savedInstanceState != null){
            mPhotoFile = (File) savedInstanceState.getSerializable("PHOTO_FILE");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        if(mPhotoFile != null){
            outState.putSerializable("PHOTO_FILE", mPhotoFile);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    if (mPhotoFile != null){
                        // Resizes before the media scan and the result, so both see the downsized
                        // file. A photo that can't be decoded or rewritten is dropped, as a failed
                        // capture is.
                        if (!resizeBitmapFile()) {
                            mPhotoFile.delete();
                            break;
                        }

                        Uri photoUri = Uri.fromFile(mPhotoFile);

                        Intent addPhotoIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        addPhotoIntent.setData(photoUri);
                        sendBroadcast(addPhotoIntent);


                        Intent result = new Intent();
                        result.setData(photoUri);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                } else {
                    // createTempFile has already created the file on disk, so a cancelled or
                    // failed capture would leave an empty JPEG behind without this delete.
                    if (mPhotoFile != null){
                        mPhotoFile.delete();
                    }
                }
            break;
            case REQUEST_IMAGE_GALLERY:
                if (resultCode == RESULT_OK && data != null) {
                    String photoUri = getPath(data.getData());
                    Intent result = new Intent();
                    // With no resolvable path, no result is set and the activity stays open for
                    // another choice.
                    if(photoUri != null) {
                        result.setData(Uri.parse(photoUri));
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
                break;
        }
    }

    private void takePhoto(){
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so a failed createImageFile leaves null rather than an older file, and the
        // camera is then not launched.
        mPhotoFile = null;
        try {
            mPhotoFile = createImageFile();
        }catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
        if (mPhotoFile != null) {
            // The camera app gets a content URI, not a file path. The authority has to match the
            // FileProvider configured for this app, or getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this, "com.dramerio.dev.saltea.fileprovider", mPhotoFile);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePhotoIntent, REQUEST_IMAGE_CAPTURE);
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String fileName = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(new Date());
        fileName = "JPEG_" + fileName;
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/saltea");
        // The mkdirs result is ignored. If the folder still does not exist, createTempFile throws
        // an IOException, which takePhoto logs.
        storageDir.mkdirs();
        return File.createTempFile(
                fileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Overwrites mPhotoFile with a JPEG at quality 90, decoded at a power-of-two sample size.
     * Returns false if the image cannot be decoded, if compress reports failure, or if writing
     * throws.
     */
    private boolean resizeBitmapFile(){
        int fileHeight;
        int fileWidth;
        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. If the file cannot be
        // read, the sizes come back as -1, no sampling happens, and the full decode below returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPhotoFile.getPath(), options);
        fileHeight = options.outHeight;
        fileWidth = options.outWidth;
        if (fileHeight > 420 || fileWidth > 800) {

            int halfHeight = fileHeight / 2;
            int halfWidth = fileWidth / 2;
            // Doubles the sample size only while both halved sides stay above the limits. For a
            // 4000 wide by 3000 high photo: 2000 > 800 and 1500 > 420 give 2, then 1000 and 750
            // give 4, then 375 is not above 420, so it stops at 4 and decodes to 1000 by 750.
            while ((halfHeight / inSampleSize) > 420 && (halfWidth / inSampleSize) > 800) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mPhotoFile.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(mPhotoFile);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            return written;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e){
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * On API 19+, only document URIs resolve. The part after the colon of the document id is
     * looked up as a MediaStore image _ID; other URIs, and document ids with no colon, give null.
     * Below 19, the URI is queried directly.
     */
    private String getPath(Uri uri) {
        String path = null;
        if(Build.VERSION.SDK_INT >= 19){
            if (DocumentsContract.isDocumentUri(this, uri) && DocumentsContract.getDocumentId(uri).contains(":")) {
                String documentId = DocumentsContract.getDocumentId(uri);
                String id = documentId.split(":")[1];
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[] { id };
                path = getDataColumn(contentUri, selection, selectionArgs);
            }
        } else {
            path = getDataColumn(uri, null, null);
        }
        return path;
    }

    private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = { column };
        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return "file://" + cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

/*
 * Fills the about screen with the app name and the version name that the package manager reports
 * for this app's own package, and shows the Up arrow when the activity has an action bar.
 */
package com.dramerio.dev.saltea;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    private static final String TAG = "ABOUT_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView name = findViewById(R.id.about_name);
        name.setText(R.string.app_name);

        TextView version = findViewById(R.id.about_version);
        try {
            // Flags 0 asks for no extra package details; only versionName is read. If the lookup
            // throws, the version view is left as inflated and the error is only logged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        // Up goes to the parent activity declared in the manifest.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}

/*
 * Sets up app-wide state once per process. It installs the default Realm configuration, with
 * schema version 1 and a migration. On Android 8.0 and later it also creates two notification
 * channels: a low-importance one with ID Saltea that plays no sound, and a high-importance one
 * with ID Sound that vibrates and plays the default notification sound.
 */
package com.dramerio.dev.saltea;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

import com.dramerio.dev.saltea.data.Migration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class Saltea extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable persistence and setup default realm
        Realm.init(this);
        // Realm.init must run before any Realm instance is requested. Version 1 with Migration
        // lets files at an older schema version be upgraded when opened.
        RealmConfiguration rconfig = new RealmConfiguration.Builder().schemaVersion(1).migration(new Migration()).build();
        Realm.setDefaultConfiguration(rconfig);

        // Create channel for Android O
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, hence the version check.
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel =
                    new NotificationChannel("Saltea", name, importance);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);

            importance = NotificationManager.IMPORTANCE_HIGH;
            name = getString(R.string.notification_channel_sound);
            channel = new NotificationChannel("Sound", name, importance);
            channel.enableVibration(true);
            // Android reads this as alternating off and on times in milliseconds (0 off, 300 on, 0
            // off, 400 on, 0 off, 500 on), so with zero gaps it runs as one 1200 ms vibration.
            long[] pattern = new long[]{0, 300, 0, 400, 0, 500};
            channel.setVibrationPattern(pattern);

            //Configure notification sound through a channel
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build();
            // Sound and vibration must be set before the channel is created; once a channel
            // exists, creating it again leaves these settings unchanged.
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }
}

/*
 * Runs one countdown per recipe step in a background service, storing each step's remaining time
 * in Realm and showing progress in a notification. Callers send an ACTION extra and a STEP_KEY
 * extra: start builds a CustomCountDownTimer from the step's current time, while stop,
 * stop_notification and stop_delete end it in different ways. Each timer's notification sends stop
 * and stop_notification back to onStartCommand. Timers live in a map keyed by step key, and the
 * service stops itself when the map is empty after a stop action or a finish.
 */
package com.dramerio.dev.saltea.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dramerio.dev.saltea.ListActivity;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.ShowRecipeActivity;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

/*
 * This service is responsible for starting our timers. Works in background and show notifications
 * when every count finishes.
 */
public class CountService extends Service {

    private Realm mRealm;
    /**
     * Running timers keyed by step key; each stop action and each finish removes its entry.
     */
    private Map<String, CustomCountDownTimer> countDownTimers = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Started only through intents; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

        // onCancel restores each step's time to its total and clears its counting flag, so no step
        // stays marked as counting after the service ends.
        for (Map.Entry<String, CustomCountDownTimer> entry : countDownTimers.entrySet()) {
            entry.getValue().onCancel();
        }

        countDownTimers.clear();

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Same cleanup as onDestroy when the app's task is removed, then the service stops itself.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

        for (Map.Entry<String, CustomCountDownTimer> entry : countDownTimers.entrySet()) {
            entry.getValue().onCancel();
        }

        countDownTimers.clear();

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One Realm reference for the service's life, closed in onDestroy
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }

        if (intent != null) {
            final String stepKey = intent.getStringExtra("STEP_KEY");
            String action = intent.getStringExtra("ACTION");
            switch (action) {
                case "start":
                    // The countdown starts from the step's stored currentTime in seconds, ticking
                    // every second: a currentTime of 90 gives 90000 ms and about 90 ticks. startId
                    // becomes the notification id.
                    Step step = mRealm.where(Step.class).equalTo("key", stepKey).findFirst();
                    countDownTimers.put(stepKey, new CustomCountDownTimer(this, startId, 1000L * step.getCurrentTime(), 1000L, step));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            countDownTimers.get(stepKey).start();
                        }
                    }).start();
                    break;
                case "stop":
                    // stop comes from the notification's cancel button: the notification is
                    // removed and onCancel resets the step.
                    if (countDownTimers.containsKey(stepKey)) {
                        int id = countDownTimers.get(stepKey).mId;
                        countDownTimers.get(stepKey).mNotificationManager.cancel(id);
                        countDownTimers.get(stepKey).onCancel();
                        countDownTimers.remove(stepKey);
                    }
                    if (countDownTimers.isEmpty()) {
                        stopSelf();
                    }
                    break;
                case "stop_notification":
                    // stop_notification comes from dismissing the notification, which is already
                    // gone, so only onCancel runs.
                    if (countDownTimers.containsKey(stepKey)) {
                        countDownTimers.get(stepKey).onCancel();
                        countDownTimers.remove(stepKey);
                    }
                    if (countDownTimers.isEmpty()) {
                        stopSelf();
                    }
                    break;
                case "stop_delete":
                    if (countDownTimers.containsKey(stepKey)) {
                        int id = countDownTimers.get(stepKey).mId;
                        countDownTimers.get(stepKey).mNotificationManager.cancel(id);
                        // cancel() skips onCancel, so the step's stored time and counting flag
                        // stay as they are; the timer's own Realm is closed here instead.
                        countDownTimers.get(stepKey).cancel();
                        countDownTimers.get(stepKey).realm.close();
                        countDownTimers.remove(stepKey);
                    }
                    if (countDownTimers.isEmpty()) {
                        stopSelf();
                    }
                    break;
            }
        }

        // The system does not recreate the service after killing it unless start intents are
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * Counts down one step, writing the remaining seconds to Realm each tick and refreshing an
     * ongoing notification about once a minute.
     */
    public class CustomCountDownTimer extends CountDownTimer {

        private Step step;
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotificationManager;
        /**
         * Each timer owns its own Realm, and onFinish, onCancel or a stop_delete closes it.
         */
        private Realm realm = Realm.getDefaultInstance();
        private int mCounter = 0;
        /**
         * Serves as notification id and PendingIntent request code, so each timer's intents stay
         * distinct.
         */
        private int mId;

        CustomCountDownTimer(Context context, int startId, long totalTime, long interval, Step step) {
            super(totalTime, interval);
            this.step = step;

            // The recipe containing this step supplies the key carried by the notification's tap
            // intent.
            Recipe recipe = realm.where(Recipe.class).equalTo("steps.key", step.getKey()).findFirst();

            mId = startId;
            mBuilder = new NotificationCompat.Builder(context, "Saltea")
                    .setSmallIcon(R.drawable.ic_notification_temp)
                    .setContentTitle(step.getDescription())
                    .setContentText(getString(R.string.notification_text, step.getCurrentTime() / 60L))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(true);

            Intent stepsIntent = new Intent(context, ShowRecipeActivity.class);
            stepsIntent.putExtra(ListActivity.EXTRA_RECIPE_KEY, recipe.getKey());
            stepsIntent.putExtra("SHOW_LIST", true);
            stepsIntent.putExtra("STEP_KEY", step.getKey());

            Intent deleteIntent = new Intent(context, CountService.class);
            deleteIntent.putExtra("ACTION", "stop_notification");
            deleteIntent.putExtra("STEP_KEY", step.getKey());
            // Dismissing the notification sends stop_notification back to the service;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with this request
            // code.
            PendingIntent deletePendingIntent = PendingIntent.getService(context, mId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setDeleteIntent(deletePendingIntent);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds ShowRecipeActivity's parent activities beneath it, so Back from the opened
            // screen leads up the app's hierarchy.
            stackBuilder.addParentStack(ShowRecipeActivity.class);
            stackBuilder.addNextIntent(stepsIntent);

            PendingIntent stepsPendingIntent = stackBuilder.getPendingIntent(mId, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(stepsPendingIntent);

            Intent finishIntent = new Intent(context, CountService.class);
            finishIntent.putExtra("ACTION", "stop");
            finishIntent.putExtra("STEP_KEY", step.getKey());

            PendingIntent finishPendingIntent = PendingIntent.getService(context, mId, finishIntent, 0);
            mBuilder.addAction(R.drawable.ic_stop_red_24dp, getString(R.string.cancel), finishPendingIntent);

            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(mId, mBuilder.build());
        }

        @Override
        public void onTick(long millisUntilFinished) {
            realm.beginTransaction();
            // millisUntilFinished is cut to whole seconds: 89500 stores 89.
            step.setCurrentTime(millisUntilFinished / 1000);
            realm.commitTransaction();

            // True on the first tick and every 60th after. At 89 seconds the text shows 89/60 = 1
            // minute; under 60 seconds it shows the less-than-a-minute text.
            if (mCounter % 60 == 0) {
                if (step.getCurrentTime() < 60) {
                    mBuilder.setContentText(getString(R.string.notificaiont_less_than_one_minute));
                } else {
                    mBuilder.setContentText(getString(R.string.notification_text, step.getCurrentTime() / 60L));
                }
                mNotificationManager.notify(mId, mBuilder.build());
            }

            mCounter++;
        }

        @Override
        public void onFinish() {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setVibrate(new long[]{0, 300, 0, 400, 0, 500});
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(getString(R.string.notification_finished_text));
            // From Android O sound and vibration follow the notification channel, so the finished
            // notice moves to the Sound channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId("Sound");
            }
            mNotificationManager.notify(mId, mBuilder.build());

            // Leaves foreground state but keeps the finished notification on screen.
            CountService.this.stopForeground(false);

            realm.beginTransaction();
            // Marked finished and restored to its total time, so a later start counts the full
            // duration again.
            step.setIsFinished(true);
            step.setCurrentTime(step.getTotalTime());
            step.setIsCounting(false);
            realm.commitTransaction();

            // The finished timer leaves the map, and the service stops once no timer is left
            countDownTimers.values().remove(this);
            if (countDownTimers.isEmpty()) {
                stopSelf();
            }

            if (!realm.isClosed()) {
                realm.close();
            }
        }

        void onCancel() {
            // Called by stop, stop_notification, onDestroy and onTaskRemoved. The step write must
            // come before close, which needs the Realm still open.
            realm.beginTransaction();
            step.setCurrentTime(step.getTotalTime());
            step.setIsCounting(false);
            realm.commitTransaction();

            mNotificationManager.cancel(mId);

            if (!realm.isClosed()) {
                realm.close();
            }
            // Stops any further onTick or onFinish calls.
            super.cancel();
        }
    }
}

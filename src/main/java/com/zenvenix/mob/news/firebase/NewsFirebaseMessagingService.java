/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications that open FirstActivity
 * with the pushed news id. onMessageReceived first asks ProcessChecker whether the app's own
 * process is in the foreground. If it is not, the service passes the data field "newsid" and the
 * notification title and body to showNotification. showNotification takes one number from
 * NotificationIdGenerator and uses it both as the PendingIntent request code and as the
 * notification id, so each push gets its own entry and its own intent extras.
 */
package com.zenvenix.mob.news.firebase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvenix.mob.news.FirstActivity;
import com.zenvenix.mob.news.ukraine.R;

import java.util.List;

public class NewsFirebaseMessagingService extends FirebaseMessagingService {
    private void showNotification(String newsId, String title, String content) {
        Intent intent = new Intent(this, FirstActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a FirstActivity already in the task, which then gets
        // this intent through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("IntentConfig.Send_noti_news_id", newsId);
        intent.putExtra("IntentConfig.Start_from_noti", true);
        int notificationId = NotificationIdGenerator.nextId();
        // PendingIntents that differ only in extras count as the same one, so without a distinct
        // request code a later notification would reuse the first one's news id; FLAG_ONE_SHOT
        // lets each intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.logo_small);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not reset it, so repeating this for
            // every notification leaves the user's channel settings as they are.
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing is shown while a process named exactly like the package runs in the foreground.
        // Any failure while reading the message is printed and dropped.
        if (remoteMessage == null) return;
        try {
            if (ProcessChecker.isAppRunning(this, getApplicationContext().getPackageName()))
                return;
            // getNotification() is null for data-only messages; the resulting NullPointerException
            // is caught below, so such pushes show nothing.
            showNotification(remoteMessage.getData().get("newsid"), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ProcessChecker {
        /**
         * Only an exact name match in the foreground counts, since the app's process also runs
         * this service. A process such as "pkg:remote" is not treated as the app.
         */
        public static boolean isAppRunning(final Context context, final String packageName) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses may return null, which counts as not running.
            if (procInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(packageName)
                            && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}

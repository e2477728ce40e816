/*
 * Handles incoming push data messages. Messages that pass the user check are re-sent inside the
 * app as a local broadcast with the action "REMOTE_MESSAGE", carrying order_id as a long and
 * action as a string. Depending on the stored role and push setting, the alert text is also shown
 * as a system notification. showNotification builds that notification, using getAppLabel for its
 * title. Nothing runs for messages without a data payload or while ProfileData.user_id is 0.
 */
package ua.net.tordavik.indus.Framework.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.main.MainActivity;

public class IndusFirebaseMessagingService extends FirebaseMessagingService {
    // значения PREFERENCES_ROLE
    private static final int CLIENT = 1;
    private static final int DRIVER = 2;

    public IndusFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The push switch comes from the default preferences and defaults to off. The role comes
        // from the "LOCAL" preferences and defaults to CLIENT, so a user with no stored role gets
        // every notification.
        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean push_on = userSettings.getBoolean("PREFERENCES_PUSH", false);
        int role = getSharedPreferences("LOCAL", MODE_PRIVATE).getInt("PREFERENCES_ROLE", CLIENT);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("@@@", "Message data payload: " + remoteMessage.getData());

            // пользователь не авторизован - уходим
            if (ProfileData.user_id == 0)
                return;

            String action  = remoteMessage.getData().get("action");
            String from_id = remoteMessage.getData().get("from_id");
            String to_id = remoteMessage.getData().get("to_id");
            String order_id = remoteMessage.getData().get("order_id");
            String alert = remoteMessage.getData().get("alert");

            // A message whose to_id, from_id or order_id is missing or not numeric is ignored.
            // Because of the OR, any message from another user passes even if addressed to
            // someone else.
            try {
                // The check short-circuits: if to_id equals the user, from_id is never parsed.
                // With user 7, to_id "7" and from_id "abc", the message still passes.
                if ((Long.parseLong(to_id) == ProfileData.user_id) || // обрабатываем все посланные мне payload
                    (Long.parseLong(from_id) != ProfileData.user_id)) // обрабатываем все что пришло не от меня
                {
                    Intent intent = new Intent ("REMOTE_MESSAGE");
                    // order_id is parsed before sendBroadcast, so a bad order_id throws here and
                    // nothing is broadcast or shown.
                    intent.putExtra("order_id", Long.parseLong(order_id));
                    intent.putExtra("action", action);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    // показываем пуш водителю с включенными пушами или клиенту
                    if ((push_on && role == DRIVER) || (role == CLIENT))
                        showNotification(alert);
                }
            } catch (NumberFormatException e) {
                // not a message of this app's form
            }
        }
    }


    /**
     * A null or empty alert shows nothing, although the local broadcast has already gone out.
     */
    private void showNotification(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Uri defaultSoundUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id given here must match the channel created below for Android O and later,
        // or the notification is not shown there.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "ru.intax.app")
                .setSmallIcon(R.drawable.icon180)
                .setContentTitle(getAppLabel(IntaxApp.getAppContext()))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId("ru.intax.app")
                .setWhen(System.currentTimeMillis());

        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT with the fixed request code 123 makes every notification reuse one
        // PendingIntent, which opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                123,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT

        );
        notificationBuilder.setContentIntent(pendingIntent);

        // Every notification is posted with id 100, so each new one replaces the previous one
        // instead of stacking.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Setting for oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            // Creating a channel whose id already exists keeps the user's settings for it and only
            // updates the name, so repeating this on every message does not reset it.
            NotificationChannel notificationChannel = new NotificationChannel("ru.intax.app", channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // notification
        notificationManager.notify(100, notificationBuilder.build());
    }


    /**
     * Returns the label from the package manager, or falls back to the app_name string resource if
     * the lookup fails. The cast is needed because getApplicationLabel returns a CharSequence.
     */
    public String getAppLabel(Context context)
    {

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        //noinspection RedundantCast
        return (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : context.getString(R.string.app_name));
    }

    /**
     * The refreshed token is only logged; this method neither stores nor sends it.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("@@@", "Refreshed token: " + s);
    }
}

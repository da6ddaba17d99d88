/*
 * Shows a system notification for each incoming push that carries a notification payload, and
 * keeps the device token. onMessageReceived copies the title and body into a notification; tapping
 * it opens RouterActivity with routing extras taken from the message data. onNewToken saves the
 * token to preferences and passes an upload call to ThreadUtil with a 2000 argument.
 */
package com.prirara.retouch.service.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sysalor.common.util.AppUtil;
import com.sysalor.common.util.SPUtil;
import com.sysalor.common.util.ThreadUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prirara.retouch.repositorys.firebase.FirebaseMessageRepository;
import com.prirara.retouch.ui.activity.RouterActivity;
import com.touchretouch.remove.photoretouch.retouch.R;

import java.util.Map;

import androidx.core.app.NotificationCompat;

import timber.log.Timber;

public class RetouchFirebaseMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so they produce nothing here.
        if (notification == null) {
            return;
        }

        String title = notification.getTitle();
        String body = notification.getBody();
        Map<String, String> data = remoteMessage.getData();

        String channelId = getString(R.string.default_notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_logo_round);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(sound);

        Intent routerIntent = new Intent(this, RouterActivity.class);
        // Without a non-empty custom_action value, the tap just opens the app, and any other data
        // keys are ignored.
        if (data == null || data.size() == 0 || !data.containsKey("custom_action") || TextUtils.isEmpty(data.get("custom_action"))) {
            // 没有数据，直接启动应用
            routerIntent.putExtra("custom_action", "打开应用");
            routerIntent.putExtra("is_running_foreground", AppUtil.INSTANCE.isRunningForeground(this));
        } else {
            routerIntent.putExtra("custom_action", data.get("custom_action"));
            routerIntent.putExtra("material_id", data.get("material_id"));
            routerIntent.putExtra("material_type", data.get("material_type"));
            // parseBoolean gives true only for "true" in any letter case; a missing value or any
            // other value becomes false.
            routerIntent.putExtra("material_single", Boolean.parseBoolean(data.get("material_single")));

            routerIntent.putExtra("is_running_foreground", AppUtil.INSTANCE.isRunningForeground(this));
        }

        PendingIntent pendingIntent;
        // Android 12+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one pending
            // intent, and each new message replaces its extras.
            pendingIntent = PendingIntent.getActivity(
                    this,
                    0 /* Request code */,
                    routerIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            pendingIntent = PendingIntent.getActivity(
                    this,
                    0 /* Request code */,
                    routerIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on. Creating a channel whose id already exists keeps
        // the importance it was first given. The channel's visible name is the id string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new push replace the previous notification instead of stacking
        // below it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.d("消息推送 onNewToken:%s", token);
        // The token is written to preferences before the upload is handed off.
        SPUtil.setSP("sp_firebase_message_token", token);

        ThreadUtil.runOnMainThread(() -> {
            FirebaseMessageRepository.Companion.getInstance().uploadToken(token);
        }, 2000);
    }
}

// Stand-in for Aliyun push (alicloud-android-push): CloudPushService; registration answers at once
// with a device id made on this machine. A notification pushed to that id (deliver, from the start)
// is shown on the phone and told to the app's MessageReceiver; opening it tells the receiver too.
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class CloudPushService {
    private int logLevel;
    private String deviceId;
    private Context context;
    private int notifications;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        this.context = context.getApplicationContext();
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** A notification pushed to this device on the sender's channel; none arrives before registration. */
    public void deliver(String title, String summary, String channelId) {
        if (context == null) return;
        Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", "{}");
        int id = ++notifications;
        Notification n = new Notification.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(summary).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
        context.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("summary", summary));
    }
}

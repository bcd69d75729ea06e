// Stand-in for Aliyun push (alicloud-android-push): MessageReceiver, the broadcast receiver that
// hands push events to its subclass.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_MESSAGE = "com.alibaba.push2.action.MESSAGE_RECEIVED";

    /**
     * This stub handles only four actions and always passes an empty map to onNotification;
     * Aliyun's receiver passes the push's extra parameters and also calls
     * onNotificationClickedWithNoAction and onNotificationReceivedInApp, which are never called
     * here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, intent.getStringExtra("extraMap"));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("id"));
        } else if (ACTION_NOTIFICATION.equals(action)) {
            onNotification(context, title, summary, new HashMap<>());
        } else if (ACTION_MESSAGE.equals(action)) {
            CPushMessage message = new CPushMessage();
            message.messageId = intent.getStringExtra("id");
            message.title = title;
            message.content = intent.getStringExtra("content");
            onMessage(context, message);
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, java.util.Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, java.util.Map<String, String> extraMap,
                                                        int openType, String openActivity, String openUrl);
}

/*
 * Receives the push SDK's callbacks through its MessageReceiver base class and logs each one under
 * a shared tag. Opening a notification is the only callback that does more: it starts HomeActivity
 * as a new task. Every other callback just logs, so its arguments are neither stored nor acted on.
 */
package com.brirolin.ai.iot.client.sample

import android.content.Context
import android.content.Intent
import android.util.Log
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.brirolin.ai.iot.client.sample.home.HomeActivity

class PushMessageReceiver : MessageReceiver() {

    companion object {
        const val TAG = "_PushMessageReceiver_"
    }

    override fun onNotificationOpened(
        context: Context?,
        title: String?,
        summary: String?,
        extra: String?
    ) {
        Log.i(TAG, "[onNotificationOpened] $title , $summary , $extra")
        // When the context is null, only the log line runs and no screen opens.
        if(context != null) {
            val intent = Intent(context, HomeActivity::class.java)
            // A receiver has no activity task of its own, so starting an activity from its context
            // needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onNotificationRemoved(context: Context?, id: String?) {
        Log.i(TAG, "[onNotificationRemoved] ")
    }

    override fun onNotification(
        context: Context?,
        title: String?,
        summary: String?,
        extra: MutableMap<String, String>?
    ) {
        Log.i(TAG, "[onNotification] $title , $summary , $extra")
    }

    override fun onMessage(context: Context?, message: CPushMessage?) {
        Log.i(TAG, "[onMessage] ")
    }


    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extra: String?
    ) {
        Log.i(TAG, "[onNotificationClickedWithNoAction] ")
    }

    override fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?,
        openType: Int, openActivity: String?, openUrl: String?
    ) {
        Log.i(TAG, "[onNotificationReceivedInApp] ")
    }

}

/*
 * Callback that unregisters the activity's ringReceiver from the local broadcast manager and then
 * finishes the activity.
 */
package com.brirolin.ai.iot.client.sample.play

import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class StopRingAction(private val activity: DeviceCallActivity) : () -> Unit {

    override fun invoke() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.ringReceiver)
        activity.finish()
    }
}

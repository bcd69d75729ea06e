/*
 * Hides the hangup button immediately, then closes the screen after a delay posted on the loading
 * view.
 */
package com.brirolin.ai.iot.client.sample.play

import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class HangupDelayedAction(private val activity: DeviceCallActivity) : () -> Unit {

  override fun invoke() {
    // The button disappears before the delay starts, so it cannot be pressed again while the
    // screen waits to close.
    activity.binding.hangup.visibility = View.GONE

    // 3 秒后注销铃声广播并关闭页面
    val view = activity.binding.loading
    view.postDelayed({
      val manager = LocalBroadcastManager.getInstance(activity)
      manager.unregisterReceiver(activity.ringReceiver)

      activity.finish()
    }, 3000)
  }

}

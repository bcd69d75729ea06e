/*
 * Dismisses, updates and re-shows the loading dialog, if any, to announce paused audio and video
 * transfer.
 */
package com.brirolin.ai.iot.client.sample.play

internal class PingStartAction(private val activity: DeviceCallActivity) : () -> Unit {

  override fun invoke() {
    activity.loading?.dismiss()
    activity.loading?.setMessage("已暂停音视频传输，\n稍等片刻...")
    activity.loading?.show()
  }

}

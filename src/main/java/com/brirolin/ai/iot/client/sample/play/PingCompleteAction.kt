/*
 * Ends a ping test: re-enables live source production and render playback, and dismisses the
 * loading dialog if one exists. It then shows the RTT result text in a dialog.
 */
package com.brirolin.ai.iot.client.sample.play

import androidx.appcompat.app.AlertDialog

internal class PingCompleteAction(
  private val activity: DeviceCallActivity,
  private val result: String
) : () -> Unit {

  override fun invoke() {
    // ping 测试结束，恢复音视频生成与渲染
    activity.deviceLiveMediaSource.enableProduce(true)
    activity.deviceMediaRender.play(true)
    activity.loading?.dismiss()

    AlertDialog.Builder(activity)
      .setTitle("客户端到设备端的 RTT 分析")
      .setMessage(result)
      .setPositiveButton("知道了") { dialog, _ -> dialog.dismiss() }
      .show()
  }

}

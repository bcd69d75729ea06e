/*
 * Applies one connection status to the call screen. A device-side disconnect sends the hangup
 * command at once and closes the screen three seconds later. FAILED and TOKEN_UNAVAILABLE replace
 * the loading view with a retry button, and any other non-success status keeps loading shown.
 * Success queries device abilities and storage configuration.
 */
package com.brirolin.ai.iot.client.sample.play

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.Status
import com.tg.appcommon.android.TGLog

internal class ConnectStatusAction(
  private val connectStatus: ConnectStatus,
  private val activity: DeviceCallActivity,
  ) : () -> Unit {

  override fun invoke() {
    if (connectStatus.status != Status.SUCCESS) {
      if (connectStatus.status == Status.DISCONNECTED_BY_DEVICE) {
        TGLog.i("DeviceCallActivityTAG", "[设备侧主动断开了连接，将在3秒后自动关闭页面]")
        Tips.show("设备侧主动断开了连接，将在3秒后自动关闭页面")
        val view = activity.binding.loading
        // Posting on the loading view delays the cleanup by 3000 ms, while the hangup command
        // below runs immediately; the ring receiver is unregistered before the activity finishes.
        view.postDelayed({
          val manager = LocalBroadcastManager.getInstance(activity)
          manager.unregisterReceiver(activity.ringReceiver)
          activity.finish()
        }, 3000)
        activity.hangupCmd()
      } else if (connectStatus.status == Status.FAILED) {
        activity.binding.loading.gone()
        activity.binding.connect.visible()
        activity.binding.connect.text = "重试"
        Tips.show("连接失败：$connectStatus")
      } else if (connectStatus.status == Status.TOKEN_UNAVAILABLE) {
        activity.binding.loading.gone()
        activity.binding.connect.visible()
        activity.binding.connect.text = "重试"
        Tips.show("连接失败 TOKEN_UNAVAILABLE")
      } else {
        activity.binding.loading.visible()
      }
    } else {
      // SUCCESS
      if (activity.rendered) {
        activity.binding.loading.gone()
        activity.binding.connect.gone()
      }

      // 查询设备能力集
      activity.queryDeviceAbilities()
      // 查询存储配置
      activity.queryStorageConfigure()
    }
  }

}

/*
 * Updates the live page for one connection status. A disconnect by the device closes the page
 * after three seconds. FAILED and TOKEN_UNAVAILABLE swap the loading view for a retry button, and
 * any other non-success state shows loading. SUCCESS queries abilities and storage settings, then
 * reapplies the saved stream quality.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.Status
import com.tg.appcommon.android.TGLog

internal class DeviceLiveActivityConnectStatusTask(
    private val status: ConnectStatus,
    private val activity: DeviceLiveActivity
) : Function0<Unit> {
    override fun invoke() {
        if (status.status != Status.SUCCESS) {
            if (status.status == Status.DISCONNECTED_BY_DEVICE) {
                TGLog.i(
                    "DeviceLiveActivity_",
                    "[设备侧主动断开了连接，将在3秒后自动关闭页面]"
                )
                CustomToast.show(
                    activity,
                    "设备侧主动断开了连接，将在3秒后自动关闭页面"
                )
                // The 3000 ms delay matches the three seconds the toast announces, and posting
                // through the view runs finish on the main thread.
                activity.binding.loading.postDelayed({ activity.finish() }, 3000)
            } else if (status.status == Status.FAILED) {
                activity.binding.loading.gone()
                activity.binding.connect.visible()
                activity.binding.connect.text = "重试"
                CustomToast.show(activity, "连接失败：$status")
            } else if (status.status == Status.TOKEN_UNAVAILABLE) {
                activity.binding.loading.gone()
                activity.binding.connect.visible()
                activity.binding.connect.text = "重试"
                CustomToast.show(activity, "连接失败 TOKEN_UNAVAILABLE")
            } else {
                activity.binding.loading.visible()
            }
        } else {
            // Loading and retry are hidden only if rendered is already true; otherwise this task
            // leaves them as they are.
            if (activity.rendered) {
                activity.binding.loading.gone()
                activity.binding.connect.gone()
            }
            activity.queryDeviceAbilities()
            activity.queryStorageConfigure()
            // This per-device key is written by DeviceLiveActivityResolutionsTask. -1 marks that
            // nothing is stored, so a stored 0 still counts as a choice.
            val saveQualityMode: Int =
                SP.getInt(activity, "quality_mode_" + activity.deviceId, -1)
            if (saveQualityMode > -1) {
                activity.deviceLiveMediaSource.switchVideoResolution(saveQualityMode)
            }
        }
    }
}

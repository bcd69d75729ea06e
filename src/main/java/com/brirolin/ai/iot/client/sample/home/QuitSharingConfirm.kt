/*
 * Confirm handler that dismisses the dialog, asks DeviceSharing to quit sharing one device, and
 * reports the result in a tip.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.sharing.DeviceSharing

internal class QuitSharingConfirm(
    private val request: BasicDialogRequest,
    private val deviceId: String,
    private val activity: HomeActivity
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        request.dismiss()
        DeviceSharing.quit(deviceId) {
            if (!it.success) {
                com.brirolin.base.toolkit.Tips.show("请求失败：" + it.code + ", " + it.message)
            } else {
                com.brirolin.base.toolkit.Tips.show("已退出分享")
            }
            // Refreshes on both success and failure so the list is reloaded either way.
            activity.refreshWholeDeviceList()
        }
    }
}

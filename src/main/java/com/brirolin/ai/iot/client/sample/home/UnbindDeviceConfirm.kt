/*
 * Confirm handler that dismisses the dialog, requests unbinding of one device through
 * DeviceUnbind, and shows code and message on failure.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.device.manage.DeviceUnbind

internal class UnbindDeviceConfirm(
    private val request: BasicDialogRequest,
    private val deviceId: String,
    private val activity: HomeActivity
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        request.dismiss()
        DeviceUnbind.require(deviceId) {
            if (!it.success) {
                com.brirolin.base.toolkit.Tips.show("解绑失败：" + it.code + ", " + it.message)
            } else {
                com.brirolin.base.toolkit.Tips.show("设备已成功解绑")
            }
            // Refreshes regardless of the result so the list is reloaded after every attempt.
            activity.refreshWholeDeviceList()
        }
    }
}

/*
 * Handles text submitted in the rename dialog: validates the trimmed name, sends it through
 * DeviceRename and refreshes the list on success.
 */
package com.brirolin.ai.iot.client.sample.home

import android.text.TextUtils
import com.brirolin.base.ui.design.BasicDialogInput
import com.brirolin.core.device.manage.DeviceRename

internal class RenameDeviceConfirm(
    private val currentName: String,
    private val input: BasicDialogInput,
    private val deviceId: String,
    private val activity: HomeActivity
) : Function1<String, Unit> {

    override fun invoke(newName: String) {
        // A blank name keeps the dialog open for retyping; an unchanged name, e.g. "  Cam "
        // against "Cam", closes it without a request.
        if (TextUtils.isEmpty(newName.trim())) {
            com.brirolin.base.toolkit.Tips.show("设备名称不能为空")
            return
        } else if (newName.trim() == currentName) {
            com.brirolin.base.toolkit.Tips.show("设备名称未改变")
            input.dismiss()
            return
        }
        DeviceRename.require(deviceId, newName.trim()) {
            if (it.success) {
                com.brirolin.base.toolkit.Tips.show("设备名称修改成功")
                activity.refreshWholeDeviceList()
            } else {
                com.brirolin.base.toolkit.Tips.show("修改失败：" + it.code + " " + it.message)
            }
        }
        // Dismissed right after issuing the request rather than inside its callback.
        input.dismiss()
    }
}

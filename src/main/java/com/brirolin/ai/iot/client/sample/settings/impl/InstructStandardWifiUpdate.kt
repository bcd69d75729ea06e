/*
 * Collects a WiFi name and then a password through two input dialogs shown one after the other,
 * and sends both to the device as a WiFi update instruction. The name is held in a field between
 * the dialogs, so the password step depends on the name step having run first. The loading
 * indicator shown on submit is cleared once the device replies.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.base.ui.design.BasicDialogInput
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.WiFiInstruction

/**
 * Description: 更新连接wifi到另一个wifi
 */
class InstructStandardWifiUpdate(activity: Activity, deviceFacade: DeviceFacade): AbsInstructStandard(activity, deviceFacade) {

    /**
     * Holds the name from the first dialog until the password dialog is confirmed.
     */
    private var ssid = ""
    private var pwd = ""

    override fun name(): String {
        return "WiFi-更新连接到另一个WiFi"
    }

    override fun instruct() {
        // Clears any earlier loading indicator before the first dialog opens.
        dismissLoading()
        val basicDialogInput = BasicDialogInput(activity).apply {
            setEditHint("输入Wifi名称")
            setPositiveText("确定")
            setNegativeText("取消")
            setPositiveOnClicked(::onSsidEntered)
            setNegativeOnClicked { dismiss() }
        }
        basicDialogInput.show()
    }

    private fun onSsidEntered(s: String) {
        ssid = s
        var basicDialogInput = BasicDialogInput(activity).apply {
            setEditHint("输入Wifi密码")
            setPositiveText("确定")
            setNegativeText("取消")
            setPositiveOnClicked(::onPasswordEntered)
            setNegativeOnClicked { dismiss() }
        }
        basicDialogInput.show()
    }

    private fun onPasswordEntered(s: String) {
        showLoading()
        pwd = s

        val instruction: WiFiInstruction = WiFiInstruction(deviceFacade)
        instruction.update(ssid, pwd) {
            dismissLoading()
            if (it.success) {
                showSuccess("发送WiFi信息成功！\n过程中，连接将会被断开，请稍后重新连接")
            } else {
                showError(it.code, it.message)
            }
        }
    }

}

/*
 * Sets the device's recording mode to ALARM by reading the current recording settings first, then
 * sending an update with the new mode and the quality just read, so quality stays unchanged.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.RecordingInstruction

class InstructStandardRecordModeAlarm(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "录像-设置-报警时录像"

    override fun instruct() {
        RecordingInstruction(deviceFacade).current {
            if (it.success) {
                // The update is issued only after a successful query; a successful query with no
                // data or no quality makes the !! throw a NullPointerException.
                RecordingInstruction(deviceFacade).update(
                    RecordingInstruction.Mode.ALARM, it.data?.quality!!
                ) {
                    if (it.success) {
                        showSuccess("设置成功")
                    } else {
                        showError(it.code, "设置录像模式失败：${it.message}")
                    }
                }
            } else {
                showError(it.code, "查询录像模式失败：${it.message}")
            }
        }
    }
}

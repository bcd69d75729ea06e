/*
 * Turns recording off (OFF) without touching quality: it reads the current settings, then, only on
 * success, updates with OFF and the quality from that read.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.RecordingInstruction

class InstructStandardRecordModeOff(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "录像-设置-不录像"

    override fun instruct() {
        RecordingInstruction(deviceFacade).current {
            if (it.success) {
                // Both calls create a fresh RecordingInstruction on the same deviceFacade; a null
                // data or quality throws at the !!.
                RecordingInstruction(deviceFacade).update(
                    RecordingInstruction.Mode.OFF, it.data?.quality!!
                ) {
                    if (it.success) {
                        showSuccess("设置成功")
                    } else {
                        // A failure here means the query succeeded but the write did not.
                        showError(it.code, "设置录像模式失败：${it.message}")
                    }
                }
            } else {
                showError(it.code, "查询录像模式失败：${it.message}")
            }
        }
    }
}

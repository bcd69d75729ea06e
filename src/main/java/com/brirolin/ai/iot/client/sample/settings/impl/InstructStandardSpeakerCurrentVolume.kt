/*
 * Reads the speaker's current volume and shows it with a note on how to read the value.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.SpeakerInstruction

class InstructStandardSpeakerCurrentVolume(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "喇叭-查询-当前音量"

    override fun instruct() {
        SpeakerInstruction(deviceFacade).currentVolume {
            if (it.success) {
                // The note says 0 to 100 means the device range is known and a number can be set
                // directly, while -1 means it is unknown and volume can only be stepped up or
                // down.
                showSuccess("当前音量: ${it.data}\n\n说明：\n取值0~100设备侧调节范围可知，可传入数字直接设置；\n-1表示设备侧调节范围不可知，只能加、减音量")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}

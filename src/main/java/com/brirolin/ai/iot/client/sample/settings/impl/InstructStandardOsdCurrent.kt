/*
 * Reads the OSD configuration for type 0 through the deviceFacade and reports how many items are
 * set, falling back to unknown when the count is missing, or shows the error.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.OsdInstruction

class InstructStandardOsdCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "OSD-查询-当前状态"
    }

    override fun instruct() {
        // The type argument 0 is the same value that InstructStandardOsdOff uses for its read and
        // its write.
        OsdInstruction(deviceFacade).current(0) {
            if (it.success) {
                // nItems is null when either data or nItems is null, and both cases lead to the
                // unknown message.
                val n = it.data?.nItems
                if (n != null) {
                    // For example, 0 gives the not-set text and 3 gives the text saying three
                    // items are set.
                    showSuccess("OSD状态：" + if (n == 0) "未设置" else "已经设置${n}个")
                } else {
                    showSuccess("OSD状态：未知")
                }
            } else {
                showError(it.code, it.message)
            }
        }
    }
}

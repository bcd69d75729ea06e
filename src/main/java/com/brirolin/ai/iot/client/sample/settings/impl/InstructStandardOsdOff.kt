/*
 * Reads the OSD items for type 0, marks every returned item with OSDF_ENABLE and writes back only
 * the first one as a one-element list. The write's success or error is shown. A failed read shows
 * its own code and message, and a successful read with null or empty items shows error -1.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.OsdInstruction
import com.tg.appcommon.android.TGLog

class InstructStandardOsdOff(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "OSD-查询-并设置开启状态"
    }

    override fun instruct() {
        // One osdType is used for both the read and the write, so the update goes to the same type
        // that was read.
        val osdType = 0;
        OsdInstruction(deviceFacade).current(osdType) { it1 ->
            if (it1.success) {
                it1.data?.items?.forEach {
                    // Assignment replaces any existing flags on each item instead of adding this
                    // flag to them.
                    it.flags = OsdInstruction.OsdFlag.OSDF_ENABLE
                }
                it1.data?.items?.takeIf { it.isNotEmpty() }?.let { items ->
                    val list = arrayListOf(items[0])
                    TGLog.i("OSD", list.toString())
                    OsdInstruction(deviceFacade).update(osdType, list) {
                        if (it.success) {
                            showSuccess("开启OSD成功")
                        } else {
                            showError(it.code, it.message)
                        }
                    }
                } ?: showError(-1, "OSD数据为空")
            } else {
                // it1 names the outer read response, so the code and message reported here come
                // from the failed read.
                showError(it1.code, it1.message)
            }
        }
    }
}

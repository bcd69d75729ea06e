/*
 * Reads the device's current OSD item list through OsdInstruction, sets each item's flags to
 * OSDF_DISABLED, and writes back a list holding only the first item. The write is issued from
 * inside the read's callback, so it only starts after a successful read. A failed read, an empty
 * or null item list, or a failed write each ends in showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.OsdInstruction
import com.tg.appcommon.android.TGLog

class InstructStandardOsdOn(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "OSD-查询-并设置关闭状态"
    }

    override fun instruct() {
        OsdInstruction(deviceFacade).current(0) {
            if (it.success) {
                // Mark every item as disabled, then send only the first one back to the device
                it.data?.items?.forEach { item ->
                    item.flags = OsdInstruction.OsdFlag.OSDF_DISABLED
                }
                // isNullOrEmpty is true for a null data as well as a null or empty items list, so
                // the !! calls below cannot meet null.
                if (!it.data?.items.isNullOrEmpty()) {
                    // Only index 0 is sent: with three items read, all three get the disabled
                    // flag, but only the first is written back.
                    val list = arrayListOf(it.data!!.items!![0])
                    TGLog.i("OSD", "$list")
                    // The same 0 that was passed to current is passed to update here.
                    OsdInstruction(deviceFacade).update(0, list) { r ->
                        if (r.success) {
                            showSuccess("关闭OSD成功")
                        } else {
                            showError(r.code, r.message)
                        }
                    }
                } else {
                    // -1 is a local code, not one returned by the device.
                    showError(-1, "OSD数据为空")
                }
            } else {
                showError(it.code, it.message)
            }
        }
    }
}

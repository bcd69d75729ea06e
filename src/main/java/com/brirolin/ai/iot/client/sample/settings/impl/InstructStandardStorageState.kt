/*
 * Queries the storage card state and reports it, giving capacity figures only when the state is
 * NORMAL.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.StorageInstruction

class InstructStandardStorageState(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String = "存储卡-查询状态"

    override fun instruct() {
        StorageInstruction(deviceFacade).state {
            if (it.success) {
                // A null data also goes to the else branch, because null never equals NORMAL, so
                // the message reads 状态: null.
                if (it.data?.state == StorageInstruction.State.NORMAL) {
                    // Total and free are shown in MB exactly as returned, with no conversion.
                    showSuccess("状态正常, total: ${it.data?.total} MB, free: ${it.data?.free} MB")
                } else {
                    showSuccess("状态: ${it.data?.state}")
                }
            } else {
                showError(it.code, it.message)
            }
        }
    }
}

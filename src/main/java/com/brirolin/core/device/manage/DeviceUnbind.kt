/*
 * Removes a device's binding with a DELETE request and passes success or the server's error to the
 * callback as a Ret.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret

import kotlin.jvm.JvmStatic

object DeviceUnbind {
    @JvmStatic
    fun require(deviceId: String, callback: Consumer<Ret>) {
        Http.build()
            .path("v2/device/binding/$deviceId")
            .delete {
                if (it.isSuccess) {
                    callback.accept(Ret.success())
                } else {
                    // A missing code becomes 0 and a missing message an empty string.
                    callback.accept(Ret.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }
}

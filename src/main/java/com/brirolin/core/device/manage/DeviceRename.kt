/*
 * Asks the backend, through Http's patch call on /v2/device/name, to rename a device, then passes
 * success or error to the callback as a Ret.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret

import kotlin.jvm.JvmStatic

object DeviceRename {

    @JvmStatic
    fun require(
        deviceId: String,
        newName: String,
        callback: Consumer<Ret>
    ) {
        Http.build().path("/v2/device/name")
            .param("device_id", deviceId)
            .param("name", newName)
            .patch { r ->
                if (r.isSuccess) {
                    callback.accept(Ret.success())
                } else {
                    // A null code or message becomes 0 or an empty string, so Ret.error never
                    // receives nulls.
                    callback.accept(Ret.error(r.code ?: 0, r.message ?: ""))
                }
            }
    }
}

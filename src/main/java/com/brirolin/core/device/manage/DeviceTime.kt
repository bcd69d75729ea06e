/*
 * Sends a device's new time and zone to the backend as a PATCH request and reports the outcome to
 * the caller as a Ret.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret

import kotlin.jvm.JvmStatic

object DeviceTime {
    @JvmStatic
    fun modifyTimeZone(deviceId: String, time: String, zone: String, consumer: Consumer<Ret>) {
        Http.build()
            .path("/v2/device/tz")
            .param("device_id", deviceId)
            .param("time", time)
            .param("zone", zone)
            .patch {
                if (it.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    // A missing code becomes -1 and a missing message an empty string, so the
                    // consumer gets non-null values.
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }
}

/*
 * Posts a call-state event for a device to the stats endpoint and passes the outcome to the
 * callback as a Ret. Any state string is sent unchanged; the four constants are defined beside it.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Ret
import kotlin.jvm.JvmStatic

object DeviceCallStateReport {
    const val NOTIFIED = "notified"
    const val ANSWERED = "answered"
    const val HANGUP = "hangup"
    const val REJECTED = "rejected"

    @JvmStatic
    fun report(
        deviceId: String,
        state: String,
        startTime: Long,
        callback: Consumer<Ret>
    ) {
        Http.build()
            .path("/v2/stats/report/call-state")
            .param("device_id", deviceId)
            .param("state", state)
            .param("start_time", startTime)
            .post { r: HttpResponse ->
                if (r.isSuccess) {
                    callback.accept(Ret.success())
                } else {
                    // A failed response with no code or message is still reported, as error code 0
                    // with an empty message.
                    callback.accept(Ret.error(r.code ?: 0, r.message ?: ""))
                }
            }
    }
}

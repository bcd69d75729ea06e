/*
 * Wraps two device commands for the primary view: one reads which channel is current and one sets
 * it. Both first check the facade's connection and, when it is down, pass an error with code -1 to
 * the consumer at once. Otherwise they build a request through the facade's instruct builder, send
 * it, and turn the response into a Resp or Ret for the consumer.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class PrimaryViewInstruction(
    private val deviceFacade: DeviceFacade
) {

    companion object {
        private const val TAG = "PrimaryChannelInstruction_"
    }

    /**
     * Both fields are nullable and default to 0. current() always sets id to 0 and takes only
     * channel from the reply.
     */
    data class PrimaryView(
        val id: Int? = 0,
        val channel: Int? = 0
    )

    fun current(consumer: Consumer<Resp<PrimaryView>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1088)
                .data(ByteArray(1))
                .send { response ->
                    TGLog.i(TAG, "[current][response] resp = $response")
                    if (response.success) {
                        val size = response.data?.size ?: 0
                        // The channel is read as an int at byte offset 4, so at least 8 bytes are
                        // needed. A 6-byte reply, for example, gives error -1 with the size in its
                        // message.
                        if (size >= 8) {
                            val channel = Packet.byteArrayToInt_Little(response.data, 4)
                            consumer.accept(Resp.success(PrimaryView(0, channel)))
                        } else {
                            TGLog.i(TAG, "[current][response] size not legal: $size")
                            consumer.accept(Resp.error(-1, "data size not legal: $size"))
                        }
                    } else {
                        // A failed response with no code or message falls back to -1 and "unknown
                        // error".
                        consumer.accept(
                            Resp.error(response.code ?: -1, response.message ?: "unknown error")
                        )
                    }
                }
            TGLog.i(TAG, "[current] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    fun update(channel: Int, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1086)
                .data(AVIOCTRLDEFs.Tcis_SetPrimaryView.parseContent(channel))
                .ignoreResponse()
                .send { response ->
                    if (response.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(
                            Ret.error(response.code ?: -1, response.message ?: "")
                        )
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }
}

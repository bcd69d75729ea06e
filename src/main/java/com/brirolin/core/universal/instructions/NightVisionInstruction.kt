/*
 * Reads and sets a device's night-vision mode by sending numbered instructions through the
 * facade's instruct builder, then reporting the outcome to the caller's Consumer from the send
 * callback. A failed send becomes an error carrying the response code and message, which default
 * to -1 and "unknown error".
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class NightVisionInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * Each value is the integer exchanged with the device; currentMode returns UNDEFINE when the
     * reported byte matches none of the others.
     */
    enum class NightVisionMode(val value: Int) {
        UNDEFINE(-1),
        AUTO(0),

        OFF(1),

        ON(2);
    }

    /**
     * The mode's value is packed by the set request's parseContent, and the result depends only on
     * resp.success because the response payload is never inspected.
     */
    fun updateMode(mode: NightVisionMode, consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[updateMode] mode = $mode")
        deviceFacade.instruct
            .create(32792)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlSetDoubleLightReq.parseContent(mode.value))
            .send { resp ->
                TGLog.i(TAG, "[updateMode] resp = $resp")
                if (resp.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(code = resp.code ?: -1, message = resp.message ?: "unknown error"))
                }
            }
    }

    fun currentMode(consumer: Consumer<Resp<NightVisionMode>>) {
        TGLog.i(TAG, "[currentMode] ...")
        deviceFacade.instruct
            .create(32790)
            .data(ByteArray(1))
            .send { resp ->
                TGLog.i(TAG, "[currentMode] resp = $resp")
                if (resp.success) {
                    resp.data?.let { if (it.size > 8) Packet.byteArrayToInt_Little(it, 4) }
                    // the current mode is carried in byte 8 of the response
                    val cur = resp.data?.getOrNull(8)?.toInt() ?: -1
                    // The signed byte is widened with toInt, so a missing byte and a byte of 0xFF
                    // both end up as -1 and map to UNDEFINE; for example, 2 yields ON while 3
                    // yields UNDEFINE.
                    when (cur) {
                        NightVisionMode.ON.value -> NightVisionMode.ON
                        NightVisionMode.OFF.value -> NightVisionMode.OFF
                        NightVisionMode.AUTO.value -> NightVisionMode.AUTO
                        else -> NightVisionMode.UNDEFINE
                    }.run {
                        consumer.accept(Resp.success(this))
                    }
                } else {
                    consumer.accept(Resp.error(code = resp.code ?: -1, msg = resp.message ?: "unknown error"))
                }
            }
    }

    data class Mode(
        val supportModeSize: Int,
        val currentMode: NightVisionMode = NightVisionMode.UNDEFINE
    )

    companion object {
        private const val TAG = "NightVisionInstruction_"
    }
}

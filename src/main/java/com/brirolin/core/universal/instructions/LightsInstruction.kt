/*
 * Reads and writes the device's double-light mode through the facade's instruct channel. Each call
 * builds a command with create and data, sends it, and turns the reply into a Ret or Resp for the
 * caller's consumer. Failures pass on the reply's code, or -1, and its message, or "unknown
 * error".
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class LightsInstruction(private val deviceFacade: DeviceFacade) {

    companion object {
        private const val TAG = "PictureInstruction_"
    }

    /**
     * The value field is the integer on the wire: updateMode sends it, and currentMode compares
     * the reply byte against it. UNDEFINE covers any byte that matches none of the other three.
     */
    enum class LightMode(val value: Int) {
        UNDEFINE(-1), CLOSE(0), ON(1), AUTO(2)
    }

    data class Mode(
        val supportModeSize: Int,
        val currentMode: LightMode = LightMode.UNDEFINE
    )

    /**
     * Sends command 32788 with the mode's value encoded by SMsgAVIoctrlSetDoubleLightReq. There is
     * no connection check here, and only the reply's success flag decides the result; its payload
     * is not read.
     */
    fun updateMode(mode: LightMode, consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[updateMode] mode = $mode")
        deviceFacade.instruct
            .create(32788)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlSetDoubleLightReq.parseContent(mode.value)).send {
                TGLog.i(TAG, "[updateMode] resp = $it")
                if (it.success) consumer.accept(Ret.success())
                else consumer.accept(Ret.error(it.code ?: -1, it.message ?: "unknown error"))
            }

    }

    /**
     * Queries command 32786 with a one-byte placeholder payload. Example: a reply whose byte 8 is
     * 2 gives Resp.success(AUTO), while a byte of 5 gives UNDEFINE, still as a success.
     */
    fun currentMode(consumer: Consumer<Resp<LightMode>>) {
        TGLog.i(TAG, "[currentMode] ...")
        deviceFacade.instruct
            .create(32786)
            .data(ByteArray(1)).send {
                TGLog.i(TAG, "[currentMode] resp = $it")
                if (it.success) {
                    if ((it.data?.size ?: 0) >= 8) Packet.byteArrayToInt_Little(it.data, 4)
                    // The mode is byte 8 (4 * 2) of the reply; a null or short payload gives -1,
                    // which maps to UNDEFINE.
                    val value = it.data?.getOrNull(4 * 2)?.toInt() ?: -1
                    consumer.accept(
                        Resp.success(
                            when(value){
                                LightMode.ON.value -> LightMode.ON
                                LightMode.AUTO.value -> LightMode.AUTO
                                LightMode.CLOSE.value -> LightMode.CLOSE
                                else -> LightMode.UNDEFINE
                            }
                        )
                    )
                } else consumer.accept(
                    Resp.error(
                        it.code ?: -1,
                        it.message ?: "unknown error"
                    )
                )
            }

    }

}

/*
 * Sets and reads the flip and mirror orientation of a device's video for a given camera index,
 * which defaults to camera 0. Both methods build their request with AVIOCTRLDEFs helpers, log the
 * request and the response, and decide the result from byte 4 of the response payload. They report
 * -2 when the device signals an error, and the transport code (or -1) when the send itself fails.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog

class PictureInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * The values are the integers written to and read from the device.
     */
    enum class PictureMode(val value: Int) {
        NORMAL(0),

        FLIP(1),

        MIRROR(2),

        FLIP_MIRROR(3);
    }

    fun updateMode(
        mode: PictureMode,
        cameraIndex: Int = 0,
        consumer: Consumer<Ret>
    ) {
        TGLog.i(TAG, "[updateMode] mode = $mode, cameraIndex = $cameraIndex")
        deviceFacade.instruct
            .create(880)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(cameraIndex, mode.value, 0x00))
            .send { resp ->
                TGLog.i(TAG, "[updateMode] resp = $resp")
                if (resp.success) {
                    // Byte 4 is the device's status: 0x00 means the change was accepted. Anything
                    // else is reported as error -2, and that includes a missing payload or one
                    // shorter than 5 bytes, because those default to 0x01.
                    val byte = resp.data?.getOrNull(4) ?: 0x01.toByte()
                    if (byte == 0x00.toByte()) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(-2, "device told error"))
                    }
                } else {
                    consumer.accept(
                        Ret.error(
                            code = resp.code ?: -1,
                            message = resp.message ?: "unknown error"
                        )
                    )
                }
            }
    }

    fun currentMode(
        cameraIndex: Int = 0,
        consumer: Consumer<Resp<PictureMode>>
    ) {
        TGLog.i(TAG, "[currentMode] cameraIndex = $cameraIndex")

        deviceFacade.instruct
            .create(882)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(cameraIndex))
            .send { resp ->
                TGLog.i(TAG, "[currentMode] resp = $resp")
                if (resp.success) {
                    // Here byte 4 holds the mode itself, and 0xFF is treated as the device's error
                    // marker; an absent byte also defaults to 0xFF, so a short payload yields
                    // error -2 as well.
                    val byte = resp.data?.getOrNull(4) ?: 0xFF.toByte()
                    if (byte != 0xFF.toByte()) {
                        // Only 1, 2 and 3 map to specific modes, so 0 and any unexpected value
                        // such as 7 are reported as NORMAL.
                        if (byte.toInt() == PictureMode.FLIP.value) {
                            consumer.accept(Resp.success(PictureMode.FLIP))
                        } else if (byte.toInt() == PictureMode.MIRROR.value) {
                            consumer.accept(Resp.success(PictureMode.MIRROR))
                        } else if (byte.toInt() == PictureMode.FLIP_MIRROR.value) {
                            consumer.accept(Resp.success(PictureMode.FLIP_MIRROR))
                        } else {
                            consumer.accept(Resp.success(PictureMode.NORMAL))
                        }
                    } else {
                        consumer.accept(Resp.error(-2, "device told error"))
                    }
                } else {
                    consumer.accept(
                        Resp.error(
                            resp.code ?: -1,
                            resp.message ?: "unknown error"
                        )
                    )
                }
            }
    }

    companion object {
        private const val TAG = "PictureInstruction_"
    }
}

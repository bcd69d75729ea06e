/*
 * Controls camera zoom through deviceFacade.instruct: reading the zoom position as a 0..1 float,
 * setting an absolute position, and starting or stopping continuous zoom. The public current and
 * update methods check deviceFacade.connected() and report error -1 when disconnected. The three
 * continuous methods delegate to the private zoom, which changes only the control byte. Results
 * arrive in the send callback and are mapped to Resp<Float> or Ret, passing through the device's
 * code and message, or -1 and "unknown error" when those are null.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class ZoomInstruction(
    private val deviceFacade: DeviceFacade
) {
    companion object {
        private const val TAG = "ZoomInstruction_"
    }

    /**
     * 获取当前焦段, 以 0-1 值表示
     *
     * @param cameraIndex Int
     * @param consumer Consumer<Resp<Float>> if resp data too short -> -1f
     */
    fun current(cameraIndex: Int = 0, consumer: Consumer<Resp<Float>>) {
        if (deviceFacade.connected()) {
            val data = ByteArray(4)
            val serialBuf = Packet.intToByteArray_Little(cameraIndex)
            System.arraycopy(serialBuf, 0, data, 0, 4)
            // The request payload is the camera index as a 4-byte little-endian int.
            deviceFacade.instruct.create(1034)
                .data(Packet.intToByteArray_Little(cameraIndex))
                .send {
                    TGLog.i(TAG, "[current][response] resp = $it")
                    if (it.success) {
                        // The position sits in bytes 8..11, read little-endian, and its int bits
                        // are reinterpreted as a float; for example, bits 0x3F000000 give 0.5f.
                        if ((it.data?.size ?: 0) >= 12) {
                            val zPos = Packet.byteArrayToInt_Little(it.data, 8)
                            var zoomPos = java.lang.Float.intBitsToFloat(zPos)
                            TGLog.i(TAG, "[current][response] zoomPos = $zoomPos")
                            // A decoded value outside 0..1, such as 1.5f or -0.2f, is reported as
                            // 0f.
                            if (zoomPos < 0f || zoomPos > 1f) {
                                zoomPos = 0f
                            }
                            consumer.accept(Resp.success(zoomPos))
                        } else {
                            TGLog.i(TAG, "[current][response] size not legal, callback as 0f")
                            // A response shorter than 12 bytes is still a success but carries -1f,
                            // so callers must tell -1f apart from a real position.
                            consumer.accept(Resp.success(-1f))
                        }
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[current] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }


    /**
     * 通过 0-1 值 更新 或者说是 直接 改变焦段
     *
     * @param value Float
     * @param consumer Consumer<Ret>
     */
    fun update(value: Float, cameraIndex: Int = 0, consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[zoom] value = $value")
        // The value is clamped to 0..1 before the connection check; for example, 1.3 becomes 1f
        // and -0.2 becomes 0f.
        var fixedValue = value
        if (fixedValue < 0f) {
            fixedValue = 0f
        }
        if (fixedValue > 1f) {
            fixedValue = 1f
        }
        TGLog.i(TAG, "[zoom] fixedValue = $fixedValue")

        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1032)
                .ignoreResponse()
                .data(
                    AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(
                        -1f,
                        -1f,
                        fixedValue,
                        cameraIndex,
                        0
                    )
                )
                .send {
                    TGLog.i(TAG, "[zoom] resp = $it")
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[zoom] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[zoom] $msg")
        }
    }

    /**
     * 停止 变焦
     *
     * @param cameraIndex Int
     * @param consumer Consumer<Ret>
     */
    fun zoomStop(cameraIndex: Int = 0, consumer: Consumer<Ret>) {
        this.zoom(0, cameraIndex, consumer)
    }

    /**
     * 持续 变焦 可以远，可以焦段变长
     *
     * @param cameraIndex Int
     * @param consumer Consumer<Ret>
     */
    fun zoomInContinuous(cameraIndex: Int = 0, consumer: Consumer<Ret>) {
        this.zoom(23, cameraIndex, consumer)
    }

    /**
     * 持续 变焦 可以近，可以焦段变短
     *
     * @param cameraIndex Int
     * @param consumer Consumer<Ret>
     */
    fun zoomOutContinuous(cameraIndex: Int = 0, consumer: Consumer<Ret>) {
        this.zoom(24, cameraIndex, consumer)
    }

    /**
     * Shared by zoomStop, zoomInContinuous and zoomOutContinuous, which pass control 0, 23 and 24.
     * Speed, point, limit and aux are always zero, and it sends without calling
     * deviceFacade.connected() first.
     */
    private fun zoom(control: Int, cameraIndex: Int = 0, consumer: Consumer<Ret>) {
        val control1 = control.toByte()
        val speed: Byte = 0
        val point: Byte = 0
        val limit: Byte = 0
        val aux: Byte = 0
        // Only the low byte of cameraIndex is kept, so 256 becomes 0 and 255 becomes -1.
        val channel = cameraIndex.toByte()
        deviceFacade.instruct.create(4097)
            .ignoreResponse()
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    control1,
                    speed,
                    point,
                    limit,
                    aux,
                    channel
                )
            )
            .send {
                if (it.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: "unknown error"))
                }
            }
    }
}

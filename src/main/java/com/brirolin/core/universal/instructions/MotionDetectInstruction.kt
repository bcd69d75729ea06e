/*
 * Reads and writes the device's motion-detection settings, an on/off flag plus an integer
 * sensitivity, as little-endian binary payloads. current sends command 806 with an 8-byte zero
 * payload and unpacks the reply into MotionDetect. update packs a MotionDetect into a 14-byte
 * request for command 804 and treats a zero result word in the reply as success. Both calls check
 * deviceFacade.connected() first. They report -1 errors when the device is disconnected or the
 * reply is null or too short.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet

class MotionDetectInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * The defaults describe a disabled detector with sensitivity 0. current fills both fields from
     * reply bytes, and update encodes both into the request.
     */
    data class MotionDetect(
        val enabled: Boolean = false,
        val sensitivity: Int = 0
    )

    fun current(consumer: Consumer<Resp<MotionDetect>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(806)
                .data(ByteArray(8)).send {
                    if (it.success) {
                        val data = it.data
                        if (data == null) consumer.accept(Resp.error(-1, "data null"))
                        else {
                            // 4, 5, 8, 9, 10, 11
                            if (data.size < 12) consumer.accept(
                                Resp.error(
                                    -1,
                                    "device response with illegal size: ${data.readable()}"
                                )
                            )
                            else {
                                // Detection counts as enabled only when the little-endian short at
                                // bytes 4-5 is exactly 1. A value of 0, or any other value such as
                                // 2, reads as disabled.
                                val enabled = 1.toShort()
                                    .equals(Packet.byteArrayToShort_Little(data, 4))
                                // Sensitivity is the little-endian int at bytes 8-11, which is why
                                // at least 12 bytes are required.
                                val sensitivity = Packet.byteArrayToInt_Little(data, 8)
                                consumer.accept(
                                    Resp.success(
                                        data = MotionDetect(
                                            enabled = enabled,
                                            sensitivity = sensitivity
                                        )
                                    )
                                )
                            }
                        }
                    } else
                        consumer.accept(
                            Resp.error(
                                it.code ?: -1,
                                it.message ?: ""
                            )
                        )
                }
        } else consumer.accept(Resp.error(-1, "device not connected"))
    }

    fun update(detect: MotionDetect, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // Request layout: bytes 0-3 hold the channel (0), bytes 4-5 the enable flag (1 or 0),
            // bytes 6-7 a flag field set to 1, and bytes 8-11 the sensitivity. Bytes 12-13 stay
            // zero.
            val data = ByteArray(14)
            val ch = Packet.intToByteArray_Little(0)
            val enable = Packet.shortToByteArray_Little((if (detect.enabled) 1 else 0).toShort())
            val refreshFlags = Packet.shortToByteArray_Little(1.toShort())
            val sen = Packet.intToByteArray_Little(detect.sensitivity)
            System.arraycopy(ch, 0, data, 0, 4)
            System.arraycopy(enable, 0, data, 4, 2)
            System.arraycopy(refreshFlags, 0, data, 6, 2)
            System.arraycopy(sen, 0, data, 8, 4)
            deviceFacade.instruct.create(804)
                .data(data)
                .send {
                    if (it.success) {
                        val data0 = it.data
                        if (data0 == null) consumer.accept(Ret.error(-1, "data null"))
                        else {
                            if (data0.size < 4) consumer.accept(
                                Ret.error(
                                    -1,
                                    "device response with illegal size"
                                )
                            )
                            else {
                                // The first reply int is a result code. Zero means the device
                                // accepted the setting; any other value becomes an error with code
                                // -1, so the device's own code is not passed on.
                                val result = Packet.byteArrayToInt_Little(data0, 0)
                                if (result == 0) consumer.accept(Ret.success())
                                else consumer.accept(Ret.error(-1, "device setting failed."))
                            }
                        }
                    } else
                        consumer.accept(
                            Ret.error(
                                it.code ?: -1,
                                it.message ?: ""
                            )
                        )
                }
        } else consumer.accept(Ret.error(-1, "device not connected"))

    }

}

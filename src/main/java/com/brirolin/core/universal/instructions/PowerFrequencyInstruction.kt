/*
 * Reads and sets a device's frequency setting of 50 or 60 Hz. Both methods refuse with "device not
 * connected" when the facade reports no connection; otherwise they send a request and check the
 * payload length before reading it. The read path takes a little-endian int at offset 4, while the
 * write path checks a single status byte at offset 4.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class PowerFrequencyInstruction(private val deviceFacade: DeviceFacade) {
    enum class Hz {
        _50, _60;
    }

    fun current(consumer: Consumer<Resp<Hz>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(866)
                .data(ByteArray(8))
                .send {
                    val d = it.data
                    if (it.success) {
                        if (d != null) {
                            if (d.size < 8) {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            } else {
                                // The int at bytes 4 to 7 decides the result: only 1 means 60 Hz,
                                // and every other value, including 0 or garbage, falls back to 50
                                // Hz.
                                val resp = Packet.byteArrayToInt_Little(d, 4)
                                val ins = when (resp) {
                                    1 -> Hz._60
                                    else -> Hz._50
                                }
                                consumer.accept(Resp.success(ins))
                            }
                        } else {
                            consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    fun update(hz: Hz, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // 0x00 selects 50 Hz and 0x01 selects 60 Hz, which is the same encoding that current()
            // decodes.
            val value = when (hz) {
                Hz._50 -> 0x00
                Hz._60 -> 0x01
            }
            deviceFacade.instruct
                .create(864)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(0, value.toByte()))
                .send {
                    val d = it.data
                    if (it.success) {
                        if (d != null) {
                            // A status byte at index 4 is required, hence the minimum of 5 bytes.
                            // A 0x00 there means the device applied the change, while any other
                            // value, for example 0x01, becomes "device told error" with code -1.
                            if (d.size < 5) {
                                consumer.accept(Ret.error(-1, "device response with illegal size"))
                            } else {
                                when (d[4].toInt()) {
                                    0x00 -> {
                                        consumer.accept(Ret.success())
                                    }

                                    else -> {
                                        consumer.accept(Ret.error(-1, "device told error"))
                                    }
                                }
                            }
                        } else {
                            consumer.accept(Ret.error(-1, "data null"))
                        }
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }
}

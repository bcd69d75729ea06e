/*
 * Queries and changes the PIR sensitivity of a device, translating between the Sensitive levels
 * and the integers 0 to 3 that the device uses. Both methods check connected() first and, when
 * there is no connection, report "device not connected" without sending anything. Otherwise each
 * branch of the send callback calls consumer.accept once.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class PIRInstruction(private val deviceFacade: DeviceFacade) {
    /**
     * Declaration order matches the wire values, with OFF as 0 and HIGH as 3.
     */
    enum class Sensitive {
        OFF, LOW, MIDDLE, HIGH
    }

    fun current(consumer: Consumer<Resp<Sensitive>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1096)
                .data(ByteArray(1))
                .send {
                    val d = it.data
                    if (it.success) {
                        if (d != null) {
                            // The level is read as a little-endian int at offset 4, so at least 8
                            // bytes are needed, and shorter payloads are rejected before reading.
                            if (d.size < 8) {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            } else {
                                val resp = Packet.byteArrayToInt_Little(d, 4)
                                // Values outside 0 to 3 fall back to OFF instead of failing, so an
                                // unexpected 7 is reported as OFF.
                                val ins = when (resp) {
                                    0 -> Sensitive.OFF
                                    1 -> Sensitive.LOW
                                    2 -> Sensitive.MIDDLE
                                    3 -> Sensitive.HIGH
                                    else -> Sensitive.OFF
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

    fun update(sensitive: Sensitive, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            val value = when (sensitive) {
                Sensitive.OFF -> 0
                Sensitive.LOW -> 1
                Sensitive.MIDDLE -> 2
                Sensitive.HIGH -> 3
            }
            deviceFacade.instruct
                .create(1094)
                .data(AVIOCTRLDEFs.Tcis_PirSens.parseContent(value))
                .send {
                    if (it.success) {
                        // Unlike the read path, the payload is not parsed here, and any non-null
                        // data counts as success.
                        if (it.data != null) {
                            consumer.accept(Ret.success())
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

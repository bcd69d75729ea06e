/*
 * Reads and sets a single integer screen display time on the device. current sends a one-byte
 * payload under command 900 and returns the first four reply bytes as an int. update encodes the
 * new time with Tcis_ScreenDisplay under command 898. Both check the connection first and report
 * local failures with code -1 and a message.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class ScreenDisplayInstruction(
    private val deviceFacade: DeviceFacade
) {
    companion object {
        private const val TAG = "ScreenDisplayInstruction_"
    }

    /**
     * Needs at least 4 reply bytes and reads the int at offset 0; extra bytes are ignored. The
     * value is not range-checked, so negatives pass through unchanged.
     */
    fun current(consumer: Consumer<Resp<Int>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(900)
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        val data = it.data
                        when {
                            data != null -> {
                                when {
                                    data.size >= 4 -> {
                                        val time = Packet.byteArrayToInt_Little(data, 0)
                                        consumer.accept(Resp.success(time))
                                    }
                                    else -> {
                                        consumer.accept(Resp.error(-1, "device response with illegal size"))
                                    }
                                }
                            }
                            else -> consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * Success depends only on the transport flag and a non-null reply. The reply's length and
     * content are never read, so even an empty array counts as success.
     */
    fun update(time: Int, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(898)
                .data(AVIOCTRLDEFs.Tcis_ScreenDisplay.parseContent(time))
                .send {
                    if (it.success) {
                        val data = it.data
                        when {
                            data != null -> {
                                consumer.accept(Ret.success())
                            }
                            else -> consumer.accept(Ret.error(-1, "data null"))
                        }
                    } else {
                        // Falls back to -1 and an empty message when the transport gives no code
                        // or message.
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }
}

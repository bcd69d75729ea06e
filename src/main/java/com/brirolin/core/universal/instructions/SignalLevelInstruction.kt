/*
 * Queries the device's network type and signal level as one Signal value. It sends a one-byte
 * payload under command 1064 when connected and decodes two ints from the reply. Every outcome is
 * delivered as a Resp to the consumer.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet

class SignalLevelInstruction(
    private val deviceFacade: DeviceFacade
) {

    fun current(consumer: Consumer<Resp<Signal>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1064)
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        val data = it.data
                        when {
                            data != null -> {
                                when {
                                    // The reply needs 8 bytes: networkType comes from offsets 0 to
                                    // 3 and signalLevel from offsets 4 to 7. For example, a 7-byte
                                    // reply yields error -1 with no partial result.
                                    data.size >= 8 -> {
                                        val networkType = Packet.byteArrayToInt_Little(data, 0)
                                        val signalLevel = Packet.byteArrayToInt_Little(data, 4)

                                        consumer.accept(Resp.success(Signal(networkType, signalLevel)))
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
     * The -1 defaults apply only when a Signal is built elsewhere without arguments, because
     * current always passes both decoded values.
     */
    data class Signal(
        val networkType: Int = -1,
        val signalLevel: Int = -1
    )
}

/*
 * Controls the device microphone through an on/off switch and an integer sensitivity level, each
 * with a read call and a write call. Every method first checks deviceFacade.connected(). When the
 * device is not connected, the consumer gets a -1 error at once and nothing is sent. Otherwise a
 * command is created, given a payload and sent, and the reply callback maps it to Resp or Ret.
 * Reply failures pass on the reply's code, or -1, and its message, or an empty string.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class MicrophoneInstruction(private val deviceFacade: DeviceFacade) {

    companion object {
        private const val TAG = "SpeakerInstruction_"

        /**
         * These are the level command codes. The set code goes out with the 8-byte payload from
         * parseMicLevelContent, and the get code with a one-byte placeholder.
         */
        private const val TCI_CMD_SET_MIC_LEVEL_REQ = 0x43A
        private const val TCI_CMD_GET_MIC_LEVEL_REQ = 0x43C
    }

    /**
     * UNKNOWN is returned for any switch byte other than 0 or 1, and it is still delivered as a
     * success.
     */
    enum class SwitchStatus {
        ON, OFF, UNKNOWN
    }

    /**
     * Reads the switch with command 32818. The state is the single byte at index 4 of the reply,
     * so at least 5 bytes are required.
     */
    fun currentSwitch(consumer: Consumer<Resp<SwitchStatus>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(32818)
                .data(ByteArray(1)).send {
                    if (it.success) {
                        val data = it.data
                        if (data == null) consumer.accept(Resp.error(-1, "data null"))
                        else {
                            if (data.size < 5) consumer.accept(Resp.error(-1, "data size illegal"))
                            else {
                                // Example: byte 4 equal to 1 gives ON, 0 gives OFF, and 2 gives
                                // UNKNOWN.
                                when (data[4].toInt()){
                                    0 -> consumer.accept(Resp.success(SwitchStatus.OFF))
                                    1 -> consumer.accept(Resp.success(SwitchStatus.ON))
                                    else -> consumer.accept(Resp.success(SwitchStatus.UNKNOWN))
                                }
                            }
                        }
                    } else {
                        consumer.accept(
                            Resp.error(
                                it.code ?: -1,
                                it.message ?: ""
                            )
                        )
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * Writes the switch with command 32820 through Tcis_SetMicroPhoneReq. ON is encoded as 1, and
     * both OFF and UNKNOWN as 0. Only the reply's success flag is checked, not its payload.
     */
    fun updateSwitch(status: SwitchStatus, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(32820)
                .data(AVIOCTRLDEFs.Tcis_SetMicroPhoneReq.parseContent(if (status == SwitchStatus.ON) 1 else 0))
                .send {
                    if (it.success) consumer.accept(Ret.success())
                    else consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * Reads the level as a little-endian int from the first 4 bytes of the reply, so fewer than 4
     * bytes is an error. Example: bytes 32 00 00 00 (hex) give 50.
     */
    fun currentSensitivity(consumer: Consumer<Resp<Int>>){
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(TCI_CMD_GET_MIC_LEVEL_REQ)
                .data(ByteArray(1)).send {
                    if (it.success) {
                        val data = it.data
                        if (data == null) consumer.accept(Resp.error(-1, "data null"))
                        else {
                            if (data.size < 4) consumer.accept(Resp.error(-1, "data size illegal"))
                            else {
                                consumer.accept(
                                    Resp.success(
                                        Packet.byteArrayToInt_Little(data, 0)
                                    )
                                )
                            }
                        }
                    } else {
                        consumer.accept(
                            Resp.error(
                                it.code ?: -1,
                                it.message ?: ""
                            )
                        )
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * Passes the given Int through unchanged, with no range check before encoding.
     */
    fun updateSensitivity(sensitivity: Int, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(TCI_CMD_SET_MIC_LEVEL_REQ)
                .data(parseMicLevelContent(sensitivity))
                .send {
                    if (it.success) consumer.accept(Ret.success())
                    else consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * Builds the 8-byte level payload: bytes 0-3 hold the level little-endian and bytes 4-7 are
     * zero. Example: level 300 (0x12C) becomes 2C 01 00 00 00 00 00 00.
     */
    private fun parseMicLevelContent(level: Int): ByteArray {
        val data = ByteArray(8)
        val levels = Packet.intToByteArray_Little(level)
        val reserves = Packet.intToByteArray_Little(0)
        System.arraycopy(levels, 0, data, 0, 4)
        System.arraycopy(reserves, 0, data, 4, 4)
        return data
    }

}

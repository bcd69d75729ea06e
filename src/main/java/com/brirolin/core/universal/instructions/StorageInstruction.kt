/*
 * Sends storage commands to the connected device through DeviceFacade and hands each outcome to a
 * caller-supplied Consumer instead of returning it. format sends a request built for storage index
 * 0 and turns the reply's result byte into a Ret. state queries device info and maps the reply's
 * total field either to a status or to a NORMAL state with free and total. When connected() is
 * false, both methods send nothing and call the consumer directly with code -1.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class StorageInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * The timeout defaults to 60 * 1000 and is passed unchanged to the request builder.
     */
    fun format(timeout: Long = 60 * 1000L, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(896)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0))
                .timeout(timeout)
                .send { resp ->
                    TGLog.i(TAG, "[format] resp = $resp")
                    // the result byte follows the 4-byte storage index
                    if (resp.success && (resp.data?.size ?: 0) > 4) {
                        // The fallback 1 is non-zero, so a missing byte counts as failure. A reply
                        // with byte 0 at index 4 gives success, while 3 there gives Ret.error(-2).
                        val result = resp.data?.get(4) ?: 1
                        TGLog.i(TAG, "[format] result = $result")
                        if (result.toInt() == 0) {
                            consumer.accept(Ret.success())
                        } else {
                            consumer.accept(Ret.error(-2, "device format error"))
                        }
                    } else {
                        // Failed responses keep their own code and message, using -1 and "unknown
                        // error" when either is null.
                        consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[format] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[format] $msg")
        }
    }

    fun state(consumer: Consumer<Resp<SdCardState>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(32816)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent())
                .send { resp ->
                    TGLog.i(TAG, "[reboot] resp = $resp")
                    if (resp.success && resp.data != null) {
                        // Both fields are read as little-endian ints at byte offsets 4 and 8 of
                        // the reply.
                        val total = Packet.byteArrayToInt_Little(resp.data, 4)
                        val free = Packet.byteArrayToInt_Little(resp.data, 8)
                        // non-positive totals are status codes rather than sizes
                        when (total) {
                            // For example, total 0 gives NOT_EXIST and -2 gives READ_ONLY. Any
                            // other value, including negatives below -4, falls to NORMAL with the
                            // parsed free and total.
                            0 -> consumer.accept(Resp.success(SdCardState(state = State.NOT_EXIST)))
                            -1 -> consumer.accept(Resp.success(SdCardState(state = State.ABNORMAL)))
                            -2 -> consumer.accept(Resp.success(SdCardState(state = State.READ_ONLY)))
                            -3 -> consumer.accept(Resp.success(SdCardState(state = State.FORMATING)))
                            -4 -> consumer.accept(Resp.success(SdCardState(state = State.INITIALIZING)))
                            else -> consumer.accept(Resp.success(SdCardState(state = State.NORMAL, free = free, total = total)))
                        }
                    } else {
                        consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[reboot] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[reboot] $msg")
        }
    }

    /**
     * Only the NORMAL branch of state() sets free and total, so every other state carries the
     * -1000 defaults for both.
     */
    data class SdCardState(val state: State, val free: Int = -1000, val total: Int = -1000)

    enum class State {
        NOT_EXIST, ABNORMAL, READ_ONLY, FORMATING, INITIALIZING, NORMAL
    }

    companion object {
        private const val TAG = "StorageInstruction_"
    }
}

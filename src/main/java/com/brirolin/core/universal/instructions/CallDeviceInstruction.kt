/*
 * Starts, cancels and hangs up calls on a device. call sends command 770 with a request built by
 * Tcis_CallReq.parseContent(true, flavor value, name) and maps the status in the reply to a
 * CallFlavor. cancel sends the same command with false and no name, and marks the response as
 * ignored. hangup delegates to a new DeviceCallInstruction. call and cancel check the connection
 * first and report once through the consumer.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class CallDeviceInstruction(private val deviceFacade: DeviceFacade) {
    fun hangup(consumer: Consumer<Ret>) {
        val instruction = DeviceCallInstruction(deviceFacade)
        instruction.hangup(consumer)
    }

    fun cancel(consumer: Consumer<Ret>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Ret.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct
            .create(770)
            .data(AVIOCTRLDEFs.Tcis_CallReq.parseContent(false, 0, null))
            .ignoreResponse()
            .send {
                TGLog.i(TAG, "[turnTo][response] resp = $it")
                if (it.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(
                        Ret.error(
                            it.code ?: -1,
                            it.message ?: "unknown error"
                        )
                    )
                }
            }
    }

    fun call(
        flavor: CallFlavor,
        name: String?,
        timeout: Long = SEND_TIMEOUT,
        consumer: Consumer<Resp<CallFlavor>>
    ) {
        TGLog.i(TAG, "[require]flavor = ${flavor.value}, name = $name, timeout = $timeout")
        if (!deviceFacade.connected()) {
            consumer.accept(Resp.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct
            .create(770)
            .data(AVIOCTRLDEFs.Tcis_CallReq.parseContent(true, flavor.value, name ?: ""))
            .timeout(timeout)
            .send {
                if (it.success) {
                    it.data?.also { respBytes ->
                        if (respBytes.size >= 12) {
                            // build returns null for an unrecognised status, and that case is
                            // reported with the same wrong-size error as a short or null body.
                            build(respBytes)?.also { result ->
                                consumer.accept(Resp.success(result))
                            } ?: consumer.accept(Resp.error(-1, "wrong data size from device"))
                        } else consumer.accept(Resp.error(-1, "wrong data size from device"))
                    } ?: consumer.accept(Resp.error(-1, "wrong data size from device"))
                } else {
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }

    /**
     * Matches the 4-byte little-endian status at offset 8 against each flavor's value in
     * declaration order. For example, a status of 2 gives VIDEO_CALL, while 3 matches nothing and
     * yields null.
     */
    fun build(respBytes: ByteArray): CallFlavor? {
        val status: Int = Packet.byteArrayToInt_Little(respBytes, 0x08)
        TGLog.i(TAG, "[build] status = $status")
        for (flavor in CallFlavor.values()) {
            if (flavor.value == status) return flavor
        }
        return null
    }


    enum class CallFlavor(val value: Int) {
        BUSY_CALL(-2), NONE_CALL(-1), REJECTED_CALL(0), VOICE_CALL(1), VIDEO_CALL(2) //电话状态
    }

    companion object {
        private const val TAG = "CallDeviceInstruction_"
        /**
         * Default timeout for call when the caller passes none.
         */
        private const val SEND_TIMEOUT = 30_000L
    }
}

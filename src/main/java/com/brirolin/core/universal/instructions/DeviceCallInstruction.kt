/*
 * Sends a call-state command to the device and reports the outcome to a Consumer<Ret>. The public
 * methods each pick a state constant and a response flag, then share cmdToCall. cmdToCall checks
 * the connection, builds instruction 1104 with the state as payload, and maps the reply to
 * Ret.success or Ret.error.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog

/**
 * 设备呼叫指令
 *
 */
class DeviceCallInstruction(
    private val deviceFacade: DeviceFacade
) {

    companion object {
        private const val TAG = "DeviceCallInstruction_"

        private const val CALL_STATE_ANSWERED = 1
        private const val CALL_STATE_REJECTED = 2
        private const val CALL_STATE_CANCELLED = 3

        private const val CALL_STATE_HANGUP = 4
        private const val CALL_STATE_BUSY = 5
    }

    fun answered(consumer: Consumer<Ret>) {
        cmdToCall(CALL_STATE_ANSWERED, false, consumer)
    }

    fun rejected(consumer: Consumer<Ret>) {
        cmdToCall(CALL_STATE_REJECTED, true, consumer)
    }

    fun hangup(consumer: Consumer<Ret>) {
        cmdToCall(CALL_STATE_HANGUP, true, consumer)
    }

    /**
     * ignoreResponse is nullable, and only an explicit true calls ignoreResponse on the builder,
     * so null behaves like false; answered passes false, while rejected and hangup pass true.
     */
    private fun cmdToCall(callState: Int, ignoreResponse: Boolean? = false, consumer: Consumer<Ret>) {

        if (deviceFacade.connected()) {

            val builder = deviceFacade.instruct.create(1104)
                .data(AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(callState))

            if (ignoreResponse == true) {
                builder.ignoreResponse()
            }

            builder.send { resp ->

                if (resp.success) {
                    consumer.accept(Ret.success())
                } else {
                    // A failed reply that carries neither code nor message becomes Ret.error(-1,
                    // "").
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: ""))
                }
            }

        } else {
            val msg = "device not connected"
            // When disconnected, the consumer is called synchronously before anything is sent.
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }

    }
}

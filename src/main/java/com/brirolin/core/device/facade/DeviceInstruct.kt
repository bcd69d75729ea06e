/*
 * Matches asynchronous device replies to the requests that asked for them. A caller builds a
 * request with create(), and Builder.send passes it to enqueue. On the main looper,
 * enqueueInternal checks the connection, rejects a second pending request with the same serial
 * number, records the request with a timeout timer and hands the instruction to the subclass's
 * sendInternal. The subclass feeds every reply into onReceiveDeviceInstruction, which derives a
 * serial number. Through deliverToTarget and deliver, the reply then removes the pending request
 * and calls its consumer with either the reply or a timeout error. The pending list is touched
 * only from main-looper messages, while the deprecated observer set is guarded by its own lock.
 */
package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.address
import com.brirolin.base.toolkit.asTimeWithMs
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog

import java.util.LinkedList

/**
 * 设备指令实现
 *
 * @property deviceFacade DeviceFacade
 * @property onReceiveConsumers MutableSet<Consumer<Instruction>>
 * @property requests MutableList<InstructionRequest>
 * @property timeoutHandler Handler
 * @property responseHandler Handler
 * @property consumerCallbackLock Any
 * @property dispatchHandler Handler
 * @property instanceIdentity String
 */
abstract class DeviceInstruct(private val deviceFacade: DeviceFacade) {

    companion object {
        private const val TAG = "DeviceInstruct_"

        /**
         * Error codes handed to request consumers through Resp.error: 10 when no reply arrives
         * within the request's timeout, 11 when a request with the same serial number is still
         * pending, and 12 when connected() is false at enqueue time.
         */
        private const val ERR_TIMEOUT = 10
        private const val ERR_SAME_REQUEST_EXIST = 11
        private const val ERR_DEVICE_NOT_CONNECTED = 12

    }

    /**
     * Listeners of the deprecated observe API. Each receives every incoming instruction on the
     * caller's thread, before any request matching. Guarded by consumerCallbackLock.
     */
    private val onReceiveConsumers = mutableSetOf<Consumer<Instruction>>()
    /**
     * Requests awaiting a reply, in enqueue order. At most one entry per serial number is kept
     * because enqueueInternal rejects duplicates, and entries leave only through deliver.
     */
    private val requests = LinkedList<InstructionRequest>()
    /**
     * All three handlers post to the main looper, so enqueueInternal, timeout checks, reply
     * delivery and ignore-response callbacks run one at a time on the main thread; that
     * serialisation is what lets requests be used without a lock.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val responseHandler = Handler(Looper.getMainLooper())
    private val dispatchHandler = Handler(Looper.getMainLooper())
    private val consumerCallbackLock = Any()
    /**
     * Prefix for every log line, set once in init so logs from several instances can be told
     * apart.
     */
    private var instanceIdentity: String = ""

    init {
        instanceIdentity = address()
        TGLog.i(TAG, "[$instanceIdentity][instance-created] bind to $deviceFacade")
    }

    /**
     * 在监听到指令返回的时候回调到 [l]
     *
     * @param l Consumer<Instruction>
     */
    @Deprecated(message = "Use create() instead", replaceWith = ReplaceWith("create(requestId)"))
    fun observeOnReceive(l: Consumer<Instruction>) {
        TGLog.i(TAG, "[$instanceIdentity][observeOnReceive] $l")
        synchronized(consumerCallbackLock) {
            // Registering the same consumer twice leaves one entry, so it gets one callback per
            // instruction.
            if (!onReceiveConsumers.contains(l)) {
                onReceiveConsumers.add(l)
            }
        }
    }

    /**
     * 取消回调 [l]
     *
     * @param l Consumer<Instruction>
     */
    @Deprecated(message = "Use create() instead", replaceWith = ReplaceWith("create(requestId)"))
    fun unObserveOnReceive(l: Consumer<Instruction>) {
        TGLog.i(TAG, "[$instanceIdentity][unObserveOnReceive] $l")
        synchronized(consumerCallbackLock) {
            // Removing a consumer that was never registered does nothing.
            if (onReceiveConsumers.contains(l)) {
                onReceiveConsumers.remove(l)
            }
        }
    }

    /**
     * Subclass hook that writes the instruction to the device. enqueueInternal calls it on the
     * main thread only after the request is recorded, so the reply has an entry to match.
     */
    abstract fun sendInternal(instruction: Instruction)

    /**
     * 接收到设备返回的指令后需要调用该方法进行响应
     *
     * @param instruction Instruction 指令
     */
    fun onReceiveDeviceInstruction(instruction: Instruction) {
        // Legacy observers are called synchronously on the calling thread while the lock is held,
        // so a slow consumer delays the matching below and blocks concurrent observe and unobserve
        // calls.
        synchronized(consumerCallbackLock) {
            onReceiveConsumers.forEach {
                TGLog.i(TAG, "[$instanceIdentity][onReceive] notify to consumer: $it")
                it.accept(instruction)
                TGLog.i(TAG, "[$instanceIdentity][onReceive]     done.")
            }
        }

        TGLog.i(
            TAG,
            "[$instanceIdentity][onReceive] id = 0x${instruction.id.toString(16)}, data size = ${instruction.data?.size ?: 0}"
        )

        TGLog.i(
            TAG,
            "[$instanceIdentity][onReceive]  |__ data = ${instruction.data?.readable()}"
        )

        // 指令 id 为 1 代表统一响应，Tcis_ErrorResp.cmd 即为对应请求的序号
        if (1 == instruction.id) {
            TGLog.i(TAG, "[$instanceIdentity][onReceive][universal] ")
            // The payload is parsed as Tcis_ErrorResp, whose cmd field is the serial number of the
            // request being answered; for example, cmd 0x300 answers the request made with
            // create(0x300).
            val errorResp =
                AVIOCTRLDEFs.Tcis_ErrorResp(instruction.data)
            TGLog.i(
                TAG,
                "[$instanceIdentity][onReceive][universal] cmd = 0x${errorResp.cmd.toString(16)}"
            )
            TGLog.i(
                TAG,
                "[$instanceIdentity][onReceive][universal] code = ${errorResp.err}"
            )
            val serialNumber = errorResp.cmd
            TGLog.i(
                TAG,
                "[$instanceIdentity][onReceive][universal] serial = 0x${serialNumber.toString(16)}"
            )
            // An err of 0 counts as success, and the consumer receives the whole reply payload,
            // header included.
            if (0 == errorResp.err) {
                TGLog.i(
                    TAG, "[$instanceIdentity][onReceive][universal] success."
                )
                deliverToTarget(
                    serialNumber = serialNumber,
                    resp = Resp.success(instruction.data)
                )
            } else {
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][onReceive][universal] error: ${errorResp.asMessage()}"
                )
                // Any non-zero err is passed on unchanged as the Resp error code, with the
                // asMessage() text as the message.
                deliverToTarget(
                    serialNumber = serialNumber,
                    resp = Resp.error(
                        code = errorResp.err,
                        msg = errorResp.asMessage()
                    )
                )
            }
        } else {
            // Specific replies carry the request's id plus one, so subtracting one gives the
            // serial number: a reply with id 0x301 is matched to the request made by
            // create(0x300). Such a reply always counts as success.
            val serialNumber = instruction.id - 1
            TGLog.i(
                TAG,
                "[$instanceIdentity][onReceive][unique] "
            )
            TGLog.i(
                TAG,
                "[$instanceIdentity][onReceive][unique] serial = 0x${serialNumber.toString(16)}"
            )
            deliverToTarget(
                serialNumber = serialNumber,
                resp = Resp.success(instruction.data)
            )
        }
    }

    /**
     * Checked by enqueueInternal before each request. False fails the request at once with
     * ERR_DEVICE_NOT_CONNECTED, and nothing is sent.
     */
    abstract fun connected(): Boolean

    /**
     * 发送一条指令到设备
     *
     * @param instruction Instruction 指令对象
     */
    @Deprecated(message = "Use create() instead", replaceWith = ReplaceWith("create(requestId)"))
    fun send(instruction: Instruction) {
        // Sends immediately on the caller's thread, bypassing the pending list, the timer and the
        // duplicate check. Replies reach the observe listeners, and a pending request only if its
        // serial happens to match.
        sendInternal(instruction)
    }

    /**
     * 指令队列化
     *
     * @param request InstructionRequest
     */
    private fun enqueue(request: InstructionRequest) {
        // Moves the work onto the main looper so all pending-list access happens on one thread.
        // The caller returns before any check runs, and every outcome reaches the consumer
        // asynchronously.
        dispatchHandler.post {
            enqueueInternal(request = request)
        }
    }

    private fun enqueueInternal(request: InstructionRequest) {
        val id = request.instructionId
        val instructionIdLabel = "0x${id.toString(16)}"
        TGLog.i(
            TAG,
            "[$instanceIdentity][enqueue][$instructionIdLabel] ..................... (Thread \"${Thread.currentThread().name}\")"
        )
        TGLog.i(
            TAG,
            "[$instanceIdentity][enqueue][$instructionIdLabel] request = $request"
        )
        TGLog.i(
            TAG,
            "[$instanceIdentity][enqueue][$instructionIdLabel]    |__ data = ${request.data?.readable()}"
        )
        // When not connected, the consumer is called synchronously within this main-thread
        // message, and the method returns without recording or sending anything.
        if (!connected()) {
            TGLog.i(
                TAG,
                "[$instanceIdentity][enqueue][$instructionIdLabel] not connected to device."
            )
            request.consumer.accept(
                Resp.error(
                    code = ERR_DEVICE_NOT_CONNECTED,
                    msg = "device not connected, check your connection."
                )
            )
            TGLog.i(
                TAG,
                "[$instanceIdentity][enqueue][$instructionIdLabel]     notified to client: ${request.consumer}"
            )
            TGLog.i(
                TAG,
                "[$instanceIdentity][enqueue][$instructionIdLabel] ....................."
            )
            return
        }
        if (request.ignoreResponse) {
            // 指令不等待回调，直接发送
            TGLog.i(
                TAG,
                "[$instanceIdentity][enqueue][$instructionIdLabel] require IGNORE, directly send it."
            )
            // Ignored requests skip the pending list, the duplicate check and the timer. This
            // success callback, carrying a one-byte array, is posted to the main looper, which is
            // busy running this method, so it runs after sendInternal below has returned, whatever
            // the device answers.
            responseHandler.post {
                request.consumer.accept(Resp.success(ByteArray(1)))
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][enqueue][$instructionIdLabel]     notified to client: ${request.consumer}"
                )
            }
        } else {
            // 指令等待回调，判断是否有相同指令在等待回调
            var exist = false
            // Duplicates are found by serial number alone, which equals instructionId, so two
            // pending requests from create(0x300) clash even when their data differ.
            requests.forEach {
                if (it.serialNumber == request.serialNumber) {
                    exist = true
                }
            }

            if (exist) {
                // 发现相同的请求已经在队列中了
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][enqueue][$instructionIdLabel] request with same id is in progress."
                )
                // The new request is dropped unsent, while the earlier one keeps its timer and
                // still gets its own result.
                request.consumer.accept(
                    Resp.error(
                        code = ERR_SAME_REQUEST_EXIST,
                        msg = "Request with same id is in progress, you must send current request AFTER previous one finished."
                    )
                )
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][enqueue][$instructionIdLabel]     notified to client: ${request.consumer}"
                )
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][enqueue][$instructionIdLabel] ....................."
                )
                return
            } else {
                // 首次进入队列
                val oldSize = requests.size
                requests.add(request)
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][enqueue][$instructionIdLabel] requests-queue size: $oldSize -> ${requests.size}"
                )

                // 绑定超时 handler
                val serialNumber = request.serialNumber
                val requestMoment = request.requestMoment
                // The timer is never cancelled. When it fires it looks for an entry with both the
                // same serial and the same requestMoment, so a stale timer cannot time out a later
                // request: A is made at t=1000 and answered at 1200, B is made at t=1500, and A's
                // timer at 6000 finds B but 1500 ≠ 1000, so it does nothing.
                timeoutHandler.postDelayed(
                    {
                        var target: InstructionRequest? = null
                        requests.forEach {
                            if (it.serialNumber == serialNumber
                                && it.requestMoment == requestMoment
                            ) {
                                target = it
                            }
                        }

                        target?.let {
                            TGLog.i(
                                TAG,
                                "[$instanceIdentity][ERR_TIMEOUT][$instructionIdLabel] notify "
                            )
                            val resp = Resp.error<ByteArray>(
                                code = ERR_TIMEOUT,
                                msg = "request timeout after ${request.timeout} ms."
                            )
                            // The timeout goes through deliverToTarget like a reply, so deliver
                            // removes the entry and calls its consumer. A reply arriving
                            // afterwards finds no entry and is logged as a miss.
                            deliverToTarget(
                                serialNumber = serialNumber,
                                resp = resp
                            )
                        }
                    }, request.timeout
                )
            }
        }

        // Reached for ignored requests and for newly recorded ones; the entry and its timer exist
        // before the instruction leaves, so even an immediate reply can be matched.
        sendInternal(
            instruction = Instruction(
                id = request.instructionId,
                data = request.data
            )
        )
        TGLog.i(TAG, "[$instanceIdentity][enqueue] sent to device.")
        TGLog.i(
            TAG,
            "[$instanceIdentity][enqueue][$instructionIdLabel] ....................."
        )
    }

    private fun deliverToTarget(serialNumber: Int, resp: Resp<ByteArray>) {
        // Replies may arrive on any thread, so posting to the main looper serialises the lookup
        // with enqueueInternal and the timers.
        dispatchHandler.post {
            deliver(
                serialNumber = serialNumber,
                resp = resp
            )
        }
    }

    private fun deliver(serialNumber: Int, resp: Resp<ByteArray>) {
        val shortId = serialNumber.toString(16)
        val tag = "0x$shortId"

        TGLog.i(
            TAG,
            "[$instanceIdentity][deliver][$tag] ********************* (Thread \"${Thread.currentThread().name}\")"
        )

        var target: InstructionRequest? = null
        // The scan keeps the last match, and since duplicates are rejected at enqueue there is at
        // most one.
        requests.forEach {
            if (it.serialNumber == serialNumber) {
                target = it
            }
        }

        if (null != target) {
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag] found target = $target"
            )
            // 移除请求
            val oldSize = requests.size
            // The entry is removed before the consumer runs, so a consumer that sends the same
            // instruction again from its callback is not rejected as a duplicate.
            val removeRet = requests.remove(target!!)
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag]     removed from list ($removeRet) , size: ($oldSize -> ${requests.size})"
            )
            // 返回当前请求结果
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag]     notify to client : ${target!!.consumer}"
            )
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag]         resp = $resp"
            )
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag]         data size = ${resp.data?.size ?: 0}"
            )
            target!!.consumer.accept(resp)
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag]     done."
            )
        } else {
            // No pending entry matches: the reply was unsolicited, came after a timeout, answered
            // an ignored request or followed the deprecated send.
            TGLog.i(
                TAG,
                "[$instanceIdentity][deliver][$tag] miss."
            )
        }
        TGLog.i(
            TAG,
            "[$instanceIdentity][deliver][$tag] *********************"
        )
    }

    /**
     * Entry point of the request API: returns a fresh Builder bound to this instance, and nothing
     * is sent until Builder.send.
     */
    fun create(requestId: Int): InstructionRequest.Builder {
        return InstructionRequest.Builder(
            instructionId = requestId,
            deviceInstruct = this
        )
    }

    /**
     * 设备指令对象
     *
     * @property instructionId Int
     * @property responseId Int
     * @property data ByteArray?
     * @property timeout Long
     * @property serialNumber Int
     * @property ignoreResponse Boolean
     * @property requestMoment Long
     * @property consumer Consumer<Resp<ByteArray>>
     */
    class InstructionRequest private constructor(
        val instructionId: Int,
        val responseId: Int,
        val data: ByteArray?,
        val timeout: Long,
        val serialNumber: Int,
        val ignoreResponse: Boolean = false,
        val requestMoment: Long = 0L,
        val consumer: Consumer<Resp<ByteArray>>
    ) {

        /**
         * Log form showing ids in hex, creation time, timeout in whole seconds by integer division
         * (1500 ms prints 1s) and payload size.
         */
        override fun toString(): String {
            return StringBuilder()
                .append("[0x")
                .append(instructionId.toString(16))
                .append(" -> 0x")
                .append(responseId.toString(16))
                .append("]")
                .append("\n                                   |_ ")
                .append(requestMoment.asTimeWithMs())
                .append("\n                                   |_ timeout=")
                .append(timeout / 1000)
                .append("s, serial=0x")
                .append(serialNumber.toString(16))
                .append(", ignore=")
                .append(ignoreResponse)
                .append(", size=")
                .append(data?.size ?: 0)
                .toString()
        }

        class Builder(
            private val instructionId: Int,
            private val deviceInstruct: DeviceInstruct
        ) {

            /**
             * 不需要结果，默认为 false
             */
            private var ignoreResponse = false

            /**
             * 指令序号
             */
            private var serialNumber = 0

            /**
             * 响应 id，默认为 -1，为 -1 时 send 时使用 instructionId + 1
             */
            private var responseId = -1

            /**
             * 指令负载数据，为空，代表无负载数据
             */
            private var data: ByteArray? = null

            /**
             * 指令超时时间，默认 5s
             */
            private var timeout: Long = 5 * 1000L

            /**
             * Once set on this builder it cannot be cleared.
             */
            fun ignoreResponse(): Builder {
                ignoreResponse = true
                return this
            }

            fun responseId(responseId: Int): Builder {
                this.responseId = responseId
                return this
            }

            fun data(data: ByteArray?): Builder {
                this.data = data
                return this
            }

            /**
             * Rejects zero and negative values with IllegalArgumentException; the value becomes
             * the timer delay in milliseconds.
             */
            fun timeout(timeout: Long): Builder {
                if (timeout <= 0) {
                    throw IllegalArgumentException("timeout <= 0 is NOT allowed here !")
                }
                this.timeout = timeout
                return this
            }

            fun send(consumer: Consumer<Resp<ByteArray>>) {
                // responseId falls back to instructionId + 1 (0x300 gives 0x301), the same offset
                // that onReceiveDeviceInstruction subtracts.
                val requestId =
                    if (responseId == -1) {
                        instructionId + 1
                    } else {
                        responseId
                    }
                // The serial number is the instructionId, so matching and duplicate detection are
                // keyed on it.
                serialNumber = instructionId
                // requestMoment comes from the wall clock and, together with the serial,
                // identifies this request to its timer. Each send builds a new request, so one
                // builder can be sent again once the previous request has finished.
                val request = InstructionRequest(
                    instructionId = instructionId,
                    responseId = requestId,
                    data = data,
                    timeout = timeout,
                    serialNumber = serialNumber,
                    ignoreResponse = ignoreResponse,
                    requestMoment = System.currentTimeMillis(),
                    consumer = consumer
                )
                deviceInstruct.enqueue(request)
            }
        }
    }
}

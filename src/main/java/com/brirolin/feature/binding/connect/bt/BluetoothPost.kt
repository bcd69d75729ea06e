/*
 * Sends Wi-Fi credentials, a user id and a binding token to a device over one BLE characteristic,
 * and reports the outcome as a Ret through a Consumer. post parses the configuration, packs the
 * fields into a framed byte array, stores the target and arms a timeout; postInternal then issues
 * a read and a write of that array. Response callbacks hop onto the main thread, where the started
 * flag gates them. A successful write, or a read whose first two bytes equal COMMAND_BLE_RESP,
 * completes the post; a failed write schedules another attempt, and the timeout reports error 6.
 * destroy clears started and cancels any pending retry and the timeout.
 */
package com.brirolin.feature.binding.connect.bt

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.brirolin.core.data.structure.Ret
import com.brirolin.feature.binding.prepare.DeviceBindingConfigurationParser
import com.tg.app.camera.IOCtrlHeaderMsg
import com.tg.app.camera.IOCtrlMsg
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.UUID

class BluetoothPost {

    /**
     * Target and payload of the current post, set together by post and read on every attempt by
     * postInternal, which stops early if any is missing.
     */
    private var bluetoothAddress: String? = null
    private var writeService: UUID? = null
    private var writeCharacters: UUID? = null
    private var transportData: ByteArray? = null

    private val bluetoothClient: BluetoothClient = ClientManager.getClient()

    companion object {
        private const val TAG = "_DeviceBindingConnectionByBluetooth__Post_"

        private const val INTERVAL = 3000L
        private const val TIMEOUT = 30_000L
        private const val COMMAND_BLE_REQ = 32774
        private const val COMMAND_BLE_RESP = 32775
    }

    /* Set to true when posting starts and to false on destroy. */
    private var started: Boolean = false

    var callback: Consumer<Ret>? = null

    /**
     * Read only when post arms the timeout, so a change takes effect on the next post; defaults to
     * TIMEOUT, 30000 ms.
     */
    var timeout: Long = TIMEOUT

    /**
     * All three handlers run on the main looper. destroy clears only retryHandler and
     * timeoutHandler, so blocks already queued on mainHandler still run and rely on the started
     * check.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Result code of the latest write response, reset to 0 by post and quoted in the timeout
     * message.
     */
    private var lastErrorCode: Int = 0

    fun post(
        bindingConfiguration: String,
        writeService: UUID,
        writeCharacters: UUID,
        bluetoothAddress: String,
        callback: Consumer<Ret>?
    ) {
        // Cancels any earlier timeout and retry so that one instance runs only one post at a time.
        destroy()

        started = true
        lastErrorCode = 0

        TGLog.i(TAG, "[post] address = $bluetoothAddress")
        TGLog.i(TAG, "[post] service = $writeService")
        TGLog.i(TAG, "[post] character = $writeCharacters")

        val wifiName: String = DeviceBindingConfigurationParser.bindWiFiName(bindingConfiguration)
        val wifiPwd: String = DeviceBindingConfigurationParser.bindWiFiPassword(bindingConfiguration)
        val userId: Int = DeviceBindingConfigurationParser.bindUserId(bindingConfiguration).toInt()
        val bindingToken: String = DeviceBindingConfigurationParser.bindToken(bindingConfiguration)

        TGLog.i(TAG, "[post] wifiName = $wifiName")
        TGLog.i(TAG, "[post] wifiPwd.length = ${wifiPwd.length}")
        TGLog.i(TAG, "[post] userId = $userId")
        TGLog.i(TAG, "[post] bindingToken.length = ${bindingToken.length}")

        val data = generateTransportBytes(wifiName, wifiPwd, userId, bindingToken)

        TGLog.i(TAG, "[post] data.size = ${data.size}")

        this.callback = callback
        // The timeout is armed before the first attempt and is cancelled only by destroy, which
        // every completion path calls.
        this.timeoutHandler.postDelayed(
            {
                TGLog.i(TAG, "[post] timeout after $timeout ms")
                destroy()
                // destroy runs before the callback, so responses arriving after the timeout see
                // started as false and are dropped.
                this.callback?.accept(
                    Ret.error(
                        6,
                        "send timeout (internal error = $lastErrorCode)"
                    )
                )
            },
            this.timeout
        )


        // Stored after the timeout is armed and before postInternal, which reads these fields
        // rather than parameters so that retries reuse them.
        this.bluetoothAddress = bluetoothAddress
        this.writeService = writeService
        this.writeCharacters = writeCharacters
        this.transportData = data

        postInternal()
    }

    private fun generateTransportBytes(
        ssid: String,
        pwd: String,
        userId: Int,
        bindToken: String
    ): ByteArray {
        // The frame is the header built from the command's type and buffer size, followed by the
        // 244-byte body, so its length is the header size plus 244.
        val cmd = IOCtrlMsg(COMMAND_BLE_REQ, parseBindingContent(ssid, pwd, userId, bindToken))
        val sendHeader = IOCtrlHeaderMsg.parseContent(cmd.ioType, cmd.ioCtrlBufSize)
        val byteArray = ByteBuffer.allocate(sendHeader.size + cmd.ioCtrlBufSize)
        byteArray.put(sendHeader)
        byteArray.put(cmd.ioCtrlBuf)
        return byteArray.array()
    }

    private fun parseBindingContent(
        ssid: String,
        pwd: String,
        userId: Int,
        bindToken: String
    ): ByteArray {
        // Fixed layout with every field zero-padded: SSID in bytes 0-63, password in 64-127,
        // userId as 4 little-endian bytes in 128-131, token in 132-179; bytes 180-243 stay zero.
        // Strings are encoded with toByteArray's default UTF-8.
        val content = ByteArray(244)
        // A string longer than its slot (over 64 bytes for the SSID or password, over 48 for the
        // token) makes arraycopy throw. The error is logged, and the array is returned holding
        // only the fields copied before it, with the rest zero.
        try {
            var data0 = ByteArray(64)
            System.arraycopy(ssid.toByteArray(), 0, data0, 0, ssid.toByteArray().size)
            Arrays.fill(data0, ssid.toByteArray().size, data0.size, 0.toByte())
            System.arraycopy(data0, 0, content, 0, data0.size)
            val data1 = ByteArray(64)
            System.arraycopy(pwd.toByteArray(), 0, data1, 0, pwd.toByteArray().size)
            Arrays.fill(data1, pwd.toByteArray().size, data1.size, 0.toByte())
            System.arraycopy(data1, 0, content, 64, data1.size)
            System.arraycopy(Packet.intToByteArray_Little(userId), 0, content, 128, 4)
            val data2 = ByteArray(48)
            System.arraycopy(bindToken.toByteArray(), 0, data2, 0, bindToken.toByteArray().size)
            Arrays.fill(data2, bindToken.toByteArray().size, data2.size, 0.toByte())
            System.arraycopy(data2, 0, content, 132, data2.size)
        } catch (ex: Throwable) {
            TGLog.e(TAG, "[parseBindingContent] error: $ex")
        }
        return content
    }

    /**
     * Read results are moved onto the main thread so they are handled on the same thread as the
     * write responses and the retry and timeout blocks.
     */
    private val bleReadResponse = BleReadResponse { code, data ->
        mainHandler.post {
            TGLog.i(TAG, "[BleReadResponse] code = $code")

            if (!started) {
                TGLog.i(TAG, "[BleReadResponse] |____ not started, ignore.")
                return@post
            }

            if (code == 0) {
                TGLog.i(TAG, "[BleReadResponse] |____ success.")
                val bytes = data
                if (bytes != null) {
                    TGLog.i(TAG, "[BleReadResponse]     |____ bytes.length = ${bytes.size}")
                    var gotResponse = false
                    try {
                        // Only a successful read carrying COMMAND_BLE_RESP completes the post.
                        val command = Packet.byteArrayToShort_Little(bytes, 0)
                        TGLog.i(TAG, "[BleReadResponse]     |____ receive command = $command")
                        // The short is read as signed, so the 0xFFFF mask is needed: bytes 0x07
                        // 0x80 give -32761, which masks to 32775.
                        gotResponse = (command.toInt() and 0xFFFF) == COMMAND_BLE_RESP
                    } catch (ex: Throwable) {
                        TGLog.i(TAG, "[BleReadResponse]     |____ parse failed = ${ex}")
                    }
                    // Other commands, parse failures, failed reads and null data are only logged
                    // and leave the post running until a write succeeds or the timeout fires.
                    if (gotResponse) {
                        TGLog.i(TAG, "[BleReadResponse]         |____ got COMMAND_BLE_RESP")
                        callback?.accept(Ret.success())
                        destroy()
                    }
                } else {
                    TGLog.i(TAG, "[BleReadResponse]     |____ bytes empty")
                }
            } else {
                TGLog.i(TAG, "[BleReadResponse] |____ Failed.")
            }
        }
    }

    /**
     * Every write response's code is kept in lastErrorCode. A non-zero code schedules one retry
     * INTERVAL (3000 ms) later and replaces any retry already pending.
     */
    private val bleWriteResponse = BleWriteResponse { code ->
        mainHandler.post {
            TGLog.i(TAG, "[BleWriteResponse] code = $code")

            if (!started) {
                TGLog.i(TAG, "[BleWriteResponse] |____ not started, ignore.")
                return@post
            }

            lastErrorCode = code

            if (code == 0) {
                TGLog.i(TAG, "[BleWriteResponse] |____ success.")
                callback?.accept(Ret.success())
                destroy()
            } else {
                TGLog.i(TAG, "[BleWriteResponse] |____ failed, retry in $INTERVAL ms")
                retryHandler.removeCallbacksAndMessages(null)
                retryHandler.postDelayed(
                    {
                        // Each retry starts at least 3000 ms after the previous failure, so the
                        // 30000 ms default timeout leaves room for about ten attempts.
                        if (started) {
                            // Double check.
                            postInternal()
                        } else {
                            TGLog.i(TAG, "[BleWriteResponse] |____ not started, no more attempt.")
                        }
                    },
                    INTERVAL
                )
            }

        }
    }

    /**
     * Returns after logging if any stored target field is empty or null. Otherwise it sends one
     * read and one write without waiting for either result.
     */
    private fun postInternal() {
        TGLog.i(TAG, "[postInternal] ...")
        val bluetoothAddress = this.bluetoothAddress
        if (TextUtils.isEmpty(bluetoothAddress)) {
            TGLog.i(TAG, "[postInternal] |____ empty address.")
            return
        }

        val writeService = this.writeService
        if (writeService == null) {
            TGLog.i(TAG, "[postInternal] |____ empty service.")
            return
        }

        val writeCharacters = this.writeCharacters
        if (writeCharacters == null) {
            TGLog.i(TAG, "[postInternal] |____ empty characters.")
            return
        }

        val transportData = this.transportData
        if (transportData == null) {
            TGLog.i(TAG, "[postInternal] |____ empty transport data.")
            return
        }

        // A read is issued with every write attempt. Either a successful read carrying
        // COMMAND_BLE_RESP or a successful write completes the post.
        bluetoothClient.read(bluetoothAddress, writeService, writeCharacters, bleReadResponse)

        bluetoothClient.write(
            bluetoothAddress,
            this.writeService,
            this.writeCharacters,
            this.transportData,
            bleWriteResponse
        )

        TGLog.i(TAG, "[postInternal] |____ read & write request sent.")
    }

    /**
     * Only clears the flag and the pending retry and timeout. The callback and stored target are
     * kept, and a later post overwrites them.
     */
    fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        started = false
        timeoutHandler.removeCallbacksAndMessages(null)
        retryHandler.removeCallbacksAndMessages(null)
    }
}

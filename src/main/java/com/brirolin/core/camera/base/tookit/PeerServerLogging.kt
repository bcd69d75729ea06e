/*
 * Connects to a device's peer server over plain TCP and receives its wake-up log lines. Each line
 * that parses as JSON is passed on to the console event queue and to the statistics uploader.
 * start cleans up the address and ID, stops any earlier client and launches a
 * LoggingListeningClient. That client's thread sends the ID and then reads lines until the stream
 * ends or its running flag is cleared. The global ENABLE flag must be set first, or both start and
 * stop do nothing.
 */
package com.brirolin.core.camera.base.tookit

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket

/**
 * Listens to the peer server's wake-up log stream for a device
 * and forwards each received event to the console and statistics.
 */
class PeerServerLogging(private val deviceId: String, private val serverStr: String, private val peerId: String) {

    /**
     * Holds the current listener; start stops the previous one before replacing it.
     */
    private var client: LoggingListeningClient? = null

    fun start() {
        if (!ENABLE) return
        try {
            TGLog.i(TAG, "[start] deviceId = $deviceId, serverStr = $serverStr, peerId = $peerId")
            client?.stop()

            var server = serverStr
            if (server.contains(",")) {
                val splits = server.split(",")
                if (splits.size >= 1) {
                    server = splits[0]
                }
            }

            server = server.replace("tcp://", "")

            if (server.contains(":")) {
                server = server.split(":")[0]
            }

            var p2pId = peerId
            if (p2pId.contains(",")) {
                val splits = p2pId.split(",")
                if (splits.isNotEmpty()) {
                    p2pId = splits[0]
                }
            }

            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "p2p_server_logging", "开始监听 P2PID=$p2pId")

            client = LoggingListeningClient(deviceId, server, p2pId, PORT)
            client?.startClient()
        } catch (err: Throwable) {
            TGLog.i(TAG, "[start] ERR = $err")
        }
    }

    fun stop() {
        if (!ENABLE) return

        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "p2p_server_logging", "结束监听")

        TGLog.i(TAG, "[stop] ")
        client?.stop()
    }

    /**
     * Shape of one JSON line from the server; every field is nullable with a default, and only
     * eventType and logContent are read here.
     */
    data class EventLog(
        @SerializedName("p2pid")
        val p2pid: String? = "",
        @SerializedName("timestamp")
        val timestamp: Long? = 0,
        @SerializedName("event_type")
        val eventType: String? = "",
        @SerializedName("log_content")
        val logContent: String? = "",
    )

    class LoggingListeningClient(
        private val deviceId: String,
        private val serverIp: String,
        private val p2pId: String,
        private val serverPort: Int
    ) {
        private var socket: Socket? = null
        private var input: BufferedReader? = null
        private var output: BufferedWriter? = null
        /**
         * Volatile because stop runs on the caller's thread while the reader thread checks this
         * flag between lines.
         */
        @Volatile
        private var running = false

        fun stop() {
            running = false
        }

        /**
         * running is set before the thread starts so the loop runs at all. The connect happens on
         * the new thread, so connection errors are only logged there and never reach the caller.
         */
        fun startClient() {
            running = true
            Thread {
                try {
                    socket = Socket(serverIp, serverPort)
                    input = BufferedReader(InputStreamReader(socket?.getInputStream()))
                    output = BufferedWriter(OutputStreamWriter(socket?.getOutputStream()))
                    // Register this P2P ID with the server before reading its log lines
                    output?.write("$p2pId\n")
                    output?.flush()

                    while (running) {
                        // readLine returns null once the server closes the stream, and that ends
                        // the loop.
                        val line = input?.readLine() ?: break
                        if (line != null) {
                            handleServerMessage(line)
                        }
                    }
                } catch (err: Throwable) {
                    TGLog.i(TAG, "[LoggingListeningClient] ERROR: $err")
                } finally {
                    // Runs whether the loop ended through stop, end of stream or an error; close
                    // failures are ignored.
                    try {
                        input?.close()
                        output?.close()
                        socket?.close()
                    } catch (err: Throwable) {
                    }
                }
            }.start()
        }

        private fun handleServerMessage(message: String) {
            // Drops any line that is read after stop was called.
            if (!running) return
            // Malformed JSON becomes null and is skipped, so one bad line never ends the reader.
            val log = try {
                Gson().fromJson(message, EventLog::class.java)
            } catch (err: Throwable) {
                null
            }
            if (log != null) {
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, deviceId, "p2p_server_logging", "类型=${log.eventType}， 详情=${log.logContent}")
                Statistics.create("client_device_connect", "设备连接细节")
                    .deviceId(deviceId)
                    .ext("服务器返回的唤醒日志：${log.logContent}")
                    .enqueue()
            }
        }
    }

    companion object {
        private const val TAG = "PeerServerLogging_"
        private const val PORT = 18082

        /**
         * Mutable global switch, read on every start and stop call.
         */
        var ENABLE = false
    }
}

/*
 * Polls the backend with a pre-bind token until a device reports it has joined, the timeout fires,
 * or stop is called. start arms a one-shot timeout on the main looper and sends the first GET.
 * Each failed reply records its code and message, then schedules another query after 5 seconds. A
 * successful reply cancels both handlers and reports device_id. On timeout, the last recorded
 * error is reported, which is 6 "binding timeout" if no reply failed.
 */
package com.brirolin.feature.binding.query

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.feature.binding.prepare.DeviceBindingConfigurationParser
import com.tg.appcommon.android.TGLog

import io.reactivex.disposables.Disposable

class DeviceBindingQuery {
    companion object {
        private const val TAG = "DeviceBindingQuery_"
        private const val API = "/device/matching"
        /**
         * Delay in milliseconds between a failed poll and the next one.
         */
        private const val INTERVAL = 5000L
        /**
         * Default for duration, 90 seconds.
         */
        private const val TIMEOUT = 90000L
    }

    /**
     * Read only when start arms the timer, so changing it has no effect on a session already
     * running.
     */
    var duration: Long

    private var disposable: Disposable? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Reset by start and overwritten by each failed poll. If polls keep failing with, say, code
     * 400, the timeout reports 400 and its message instead of 6.
     */
    private var lastErrorCode = 6
    private var lastErrorMsg = "binding timeout"
    /**
     * Checked in the GET callback so that replies arriving after stop or the timeout are dropped.
     */
    private var stop = false

    init {
        duration = TIMEOUT
    }

    fun start(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        // Cancels timers left from an earlier session; stop sets the flag, so it has to be cleared
        // afterwards.
        stop()
        stop = false
        lastErrorCode = 6
        lastErrorMsg = "binding timeout"
        timeoutHandler.postDelayed({
            stop()
            callback.accept(Resp.error(lastErrorCode, lastErrorMsg))
        }, duration)
        query(bindingConfiguration, callback)
    }

    private fun query(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        // GET /v2/device/pre-bind/status/<token>
        val token = DeviceBindingConfigurationParser.bindToken(bindingConfiguration)
        TGLog.i(TAG, "[query] $token")
        Http.build()
            .path("v2/device/pre-bind/status/$token")
            .get {
                // Clears any pending retry first, so at most one follow-up query is ever
                // scheduled.
                mainHandler.removeCallbacksAndMessages(null)
                if (stop) {
                    return@get
                }
                if (it.isSuccess && it.data != null) {
                    // Cancels the timeout so the success is reported exactly once.
                    timeoutHandler.removeCallbacksAndMessages(null)
                    stop()
                    val match = it.parse(Match::class.java)
                    TGLog.i(TAG, "[query][success] resp = ${it.data}")
                    val t = match?.deviceId
                    // A success without device_id stops polling and reports an error.
                    if (match != null && t != null) {
                        callback.accept(Resp.success(t))
                    } else {
                        callback.accept(Resp.error(-1, "no device_id in ${it.data}"))
                    }
                } else {
                    lastErrorCode = it.code ?: -1
                    lastErrorMsg = it.message ?: ""
                    // Retries on any failure, including a success with null data, until the
                    // timeout or stop.
                    mainHandler.postDelayed({
                        query(bindingConfiguration, callback)
                    }, INTERVAL)
                    TGLog.i(TAG, "[query][error] $lastErrorCode, $lastErrorMsg")
                }
            }
    }

    fun stop() {
        // Setting the flag before removing callbacks means an in-flight reply is ignored even
        // though its request cannot be cancelled.
        stop = true
        mainHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
        if (disposable == null || disposable!!.isDisposed) {
            return
        }
        disposable?.dispose()
    }

    /**
     * Gson model of the status reply; only device_id is read.
     */
    @NotProguard
    data class Match(
        @SerializedName("device_id")
        var deviceId: String? = "",
    )
}

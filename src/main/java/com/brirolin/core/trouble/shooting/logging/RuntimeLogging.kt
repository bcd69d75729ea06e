/*
 * Exports runtime logs through MediaCaptureExporter and hands the result to a consumer, with an
 * optional two-minute throttle kept in SharedPreferences. upload first checks the time of the last
 * successful upload, then runs the exporter on the thread pool. Its onFinish saves the new time on
 * success. Both that result and a throttle rejection reach the consumer as a Resp through
 * notifyOnMainThread, so the consumer always runs on the main thread.
 */
package com.brirolin.core.trouble.shooting.logging

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.trouble.shooting.entry.MediaCaptureExporter
import com.tg.appcommon.android.TGLog

/**
 * App 运行日志收集和上传
 */
object RuntimeLogging {
    private const val TAG = "RuntimeLogging_"
    private const val SP_FILE_NAME = "com_brirolin_core_trouble_shooting_logging"
    private const val SP_KEY_NAME_LAST_UPDATE_TIME = "last_upload_time"
    private const val TIME_INTERVAL_MINUTE = 2
    private const val MINUTE = 60 * 1000L
    /**
     * Works out to 120000 ms (60 * 1000 * 2).
     */
    private const val TIME_INTERVAL = (MINUTE * TIME_INTERVAL_MINUTE).toLong()
    private const val FLUSH_DURATION = 5 * 1000L
    private const val UPLOAD_SUCCESS_STATUS = 200
    private const val API_REQUIRE_TOKEN = "/app/user/oss/token-for-app-log"
    var debugMode: Boolean = false
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun enableDebugMode(enable: Boolean) {
        TGLog.i(TAG, "[enableDebugMode] enable = $enable")
        debugMode = enable
        TGLog.setDebug(enable)
        if (enable) {
            TGLog.setLogLevel(GlobalApplicationContext.application(), 1)
        } else {
            TGLog.setLogLevel(GlobalApplicationContext.application(), 3)
        }
    }

    /**
     * 上传运行日志供调试, 如果触发频繁上报, 会返回 Resp.error(...)
     */
    @JvmStatic
    fun upload(consumer: Consumer<Resp<String>>) {
        TGLog.i(TAG, "[upload] ...")
        val context = GlobalApplicationContext.application()
        if (UploadFrequentlyControl.ENABLE) {
            val sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
            // This defaults to 0 when no upload has succeeded yet, so the first call always passes
            // the interval check.
            val lastUpdatedTime = sharedPreferences.getLong(SP_KEY_NAME_LAST_UPDATE_TIME, 0)
            // Example: with the last success at T, a call at T + 90000 gives 90000 < 120000 and is
            // rejected, while a call at T + 120000 goes ahead.
            if (System.currentTimeMillis() - lastUpdatedTime < TIME_INTERVAL) {
                TGLog.i(TAG, "[upload] too frequently")
                notifyOnMainThread(Resp.error(-1, "Too frequently, try again in 2 minutes."), consumer)
                return
            }
        } else {
            TGLog.i(TAG, "[upload] frequently control disabled.")
        }
        // Once past the throttle, the export runs off the caller's thread, and the consumer is
        // answered later from onFinish.
        TGThreadPool.execute {
            val application = GlobalApplicationContext.application()
            val exporter = MediaCaptureExporter(application)
            exporter.progressListener = (object : MediaCaptureExporter.ProgressListener {
                override fun onStart() {
                    TGLog.i(TAG, "[upload][MediaCaptureExporter][onStart]")
                }

                override fun onUpdate(progress: Int, message: String) {
                    // ignore
                }

                override fun onFinish(success: Boolean, message: String) {
                    TGLog.i(TAG, "[upload][MediaCaptureExporter][onFinish] success = $success, message = $message")
                    if (success) {
                        // Only a successful export starts the throttle window, so a failed one can
                        // be retried at once. The time is saved even when
                        // UploadFrequentlyControl.ENABLE is false.
                        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                            .putLong(SP_KEY_NAME_LAST_UPDATE_TIME, System.currentTimeMillis()).apply()
                        notifyOnMainThread(Resp.success(message), consumer)
                    } else {
                        notifyOnMainThread(Resp.error(-1, message), consumer)
                    }
                }
            })
            // startOrFinish is called now on the pool thread and once more after FLUSH_DURATION
            // (5000 ms) on the main thread through mainHandler.
            exporter.startOrFinish()
            mainHandler.postDelayed({
                exporter.startOrFinish()
            }, FLUSH_DURATION)
        }
    }

    /**
     * Posting to the main-looper handler keeps every consumer call on the main thread, whichever
     * thread produced the response.
     */
    internal fun notifyOnMainThread(resp: Resp<String>, consumer: Consumer<Resp<String>>) {
        mainHandler.post {
            consumer.accept(resp)
        }
    }
}

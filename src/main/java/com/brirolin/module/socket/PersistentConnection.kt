/*
 * Resolves websocket endpoints and schedules the socket service's teardown and restart on the main
 * thread. url() prefers the personalized URL, then a stored preference, then the platform default,
 * rewriting http schemes to ws schemes. launch and destroy share one handler, so each call cancels
 * the other's pending work.
 */
package com.brirolin.module.socket

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.tg.appcommon.android.TGLog

object PersistentConnection {
    private const val TAG = "_Persistent__Wrapper_"
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds to wait before relaunching, so the teardown posted first runs before the new
     * start.
     */
    private const val DELAY_LAUNCH = 3000L

    @JvmStatic
    var personalizedServerUrl: String = ""

    @JvmStatic
    var localDeviceIp: String = ""

    @JvmStatic
    fun url(): String {
        if (!TextUtils.isEmpty(personalizedServerUrl)) {
            TGLog.i(TAG, "[url] use personalized-url = $personalizedServerUrl")
            return personalizedServerUrl
        }

        var url = CoreApiUrl.TG_WS

        val localUrl = PreferenceUtil.getString(GlobalApplicationContext.application(), "pre_websocket_url")
        if (!TextUtils.isEmpty(localUrl)) {
            url = localUrl
        }

        url = url.replace("https://", "wss://")
        url = url.replace("http://", "ws://")

        TGLog.i(TAG, "[url] use platform-url = $url")
        return url
    }

    @JvmStatic
    fun localServerUrl(): String {
        // Returns an empty string when no device IP is set.
        if (TextUtils.isEmpty(localDeviceIp)) {
            return ""
        }
        val url = "ws://$localDeviceIp:3576/"
        TGLog.i(TAG, "[localServerUrl] use platform-url = $url")
        return url
    }

    @JvmStatic
    fun launch(userId: Int) {
        TGLog.i(TAG, "[launch] userId = $userId")
        // Passing null drops every pending post, so only the latest call's userId gets started.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post {
            SocketIoManager.destroyConnection(GlobalApplicationContext.application())
        }
        mainHandler.postDelayed({
            SocketIoManager.launchService(GlobalApplicationContext.application(), userId, 0, "", "")
        }, DELAY_LAUNCH)
    }

    @JvmStatic
    fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        // This also cancels a launch still waiting out its delay.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post {
            SocketIoManager.destroyConnection(GlobalApplicationContext.application())
        }
    }
}

/*
 * Restarts the socket connection for a user. launch records the user id on CameraHub, posts a
 * teardown of any current connection to the main thread, then launches the service three seconds
 * later. destroy cancels pending work and tears down.
 */
package com.brirolin.core.initialization

import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.module.camera.hub.CameraHub
import com.brirolin.module.socket.SocketIoManager
import com.tg.appcommon.android.TGLog
import kotlin.jvm.JvmStatic

@Deprecated(message = "请更新为新版SDK！")
object Socket {

    private const val TAG = "_Persistent__SocketConnection_"
    private const val DELAY_LAUNCH = 3000L
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun launch(userId: Int) {
        CameraHub.getInstance().setUserId(userId)
        TGLog.i(TAG, "[launch] userId = $userId")
        mainHandler.post {
            SocketIoManager.destroyConnection(GlobalApplicationContext.application())
        }
        // Posted after the teardown on the same main-looper handler, so the old connection is
        // destroyed before the delayed launch runs.
        mainHandler.postDelayed({
            SocketIoManager.launchService(
                GlobalApplicationContext.application(),
                userId, 0, "", ""
            )
        }, DELAY_LAUNCH)
    }

    @JvmStatic
    fun destroy() {
        // Removes any launch still pending from launch(), then posts a teardown.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post {
            SocketIoManager.destroyConnection(GlobalApplicationContext.application())
        }
    }
}

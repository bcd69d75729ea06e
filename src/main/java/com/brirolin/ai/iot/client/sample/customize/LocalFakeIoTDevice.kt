/*
 * Serves an IoTDevice's connection status, video frames and audio frames from two files in the
 * public DCIM directory. The caller registers listeners first, then sends ON_CONNECT. That event
 * reports SUCCESS once storage permission is granted, either at once or on a single delayed
 * recheck. ON_LIVE_VIDEO_START and ON_LIVE_VIDEO_END start and stop a LocalFrameParser, which
 * reads the files on its own worker thread. The parser's raw byte callbacks are wrapped in
 * AVFrames stamped with the current wall-clock time and passed to whichever listener is set at
 * that moment.
 */
package com.brirolin.ai.iot.client.sample.customize

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.IoTControlEvent
import com.brirolin.core.device.facade.IoTDevice
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.source.MediaFrame
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.io.File

class LocalFakeIoTDevice(
    private val activity: Activity,
    private val deviceId: String
) : IoTDevice {
    companion object {
        private const val TAG = "LocalFakeIoTDevice"
        /**
         * Both names are resolved inside DCIM when the object is built; whether the files exist is
         * only checked later, by the parser.
         */
        private const val LOCAL_MP4_FILE = "local_video.jpg"
        private const val LOCAL_ALAW_FILE = "local_audio.jpg"
    }

    /**
     * Each listener stays null until set, and every delivery goes through ?., so passing null to a
     * setter silently stops that stream.
     */
    private var connectStateListener: Consumer<ConnectStatus>? = null
    private var videoFrameListener: Consumer<MediaFrame>? = null
    private var audioFrameListener: Consumer<MediaFrame>? = null

    private val localIotVideoSourceFile = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        LOCAL_MP4_FILE
    )
    private val localIotAudioSourceFile = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        LOCAL_ALAW_FILE
    )

    /**
     * Runs on the parser's worker thread. The key flag picks frame type 1 for key frames and 0 for
     * the rest, and the timestamp is the moment of delivery, not a time stored in the file.
     */
    private val localVideoFrameListener: ((ByteArray, Boolean) -> Unit) = { it, key ->
        val avFrame = AVFrames(
            if (key) 1 else 0,
            it,
            System.currentTimeMillis()
        ).apply {
            mediaCodec = 78
        }
        videoFrameListener?.accept(MediaFrame(avFrame))
    }

    /**
     * Every call gets a 320-byte chunk from the parser and always uses frame type 2.
     */
    private val localAudioFrameListener: ((ByteArray) -> Unit) = {
        val avFrame = AVFrames(
            2,
            it,
            System.currentTimeMillis()
        ).apply {
            mediaCodec = 138
        }

        audioFrameListener?.accept(MediaFrame(avFrame))
    }

    /**
     * Built eagerly but reads nothing until ON_LIVE_VIDEO_START calls start().
     */
    private val localFrameParser = LocalFrameParser(
        localIotVideoSourceFile,
        localIotAudioSourceFile,
        localVideoFrameListener,
        localAudioFrameListener
    )

    /**
     * Used only to schedule the delayed permission recheck in ON_CONNECT.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns a new CONNECTING status on every call; SUCCESS is only ever pushed through
     * connectStateListener.
     */
    override fun connectState(): ConnectStatus = ConnectStatus(deviceId, Status.CONNECTING)

    override fun setOnConnectStateListener(listener: Consumer<ConnectStatus>?) {
        connectStateListener = listener
    }

    override fun setOnVideoFrameListener(listener: Consumer<MediaFrame>?) {
        videoFrameListener = listener
    }

    override fun setOnAudioFrameListener(listener: Consumer<MediaFrame>?) {
        audioFrameListener = listener
    }

    override fun onControlEvent(event: IoTControlEvent, extra: Any?) {
        when (event) {
            IoTControlEvent.ON_CONNECT -> {
                TGLog.i(TAG, "[$deviceId] ON_CONNECT, start connecting...")
                // Cancels a recheck still pending from an earlier ON_CONNECT, so one connect
                // attempt cannot report success twice.
                mainHandler.removeCallbacksAndMessages(null)
                if (checkFilePermission()) {
                    TGLog.i(TAG, "[$deviceId] ON_CONNECT, connected")
                    connectStateListener?.accept(ConnectStatus(deviceId, Status.SUCCESS))
                } else {
                    // By this point checkFilePermission has already asked for the permission. One
                    // recheck runs after 3000 ms, and if it still fails no status is sent.
                    mainHandler.postDelayed(
                        {
                            if (checkFilePermission()) {
                                TGLog.i(TAG, "[$deviceId] ON_CONNECT, connected")
                                connectStateListener?.accept(ConnectStatus(deviceId, Status.SUCCESS))
                            }
                        },
                        3000L
                    )
                }
            }

            IoTControlEvent.ON_LIVE_VIDEO_START -> {
                TGLog.i(TAG, "[$deviceId] ON_LIVE_VIDEO_START")
                // start() is ignored while the parser is running. It throws IllegalStateException
                // when the audio file is missing, and that exception reaches the caller of
                // onControlEvent.
                localFrameParser.start()
            }

            IoTControlEvent.ON_LIVE_VIDEO_END -> {
                TGLog.i(TAG, "[$deviceId] ON_LIVE_VIDEO_END")
                // Shuts down the parser's executor; a later start() creates a new one.
                localFrameParser.stop()
            }

            else -> {
                // Do nothing
            }
        }
    }

    override fun onChatAudioCaptured(data: ByteArray) {

    }

    /**
     * On API 33 and above it checks READ_MEDIA_IMAGES, otherwise WRITE_EXTERNAL_STORAGE. It
     * returns the state from before any request, so a grant given in the dialog is only seen by
     * the next check, such as the 3000 ms recheck.
     */
    private fun checkFilePermission(): Boolean {
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                activity,
                "android.permission.READ_MEDIA_IMAGES"
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                activity,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) == PackageManager.PERMISSION_GRANTED
        }
        if (!hasPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.requestPermissions(
                    arrayOf(
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO"
                    ), 100
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(
                    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                    100
                )
            }
            // Shown on every failed check, including the delayed recheck.
            Tips.show("需要存储权限")
        }

        return hasPermission
    }
}

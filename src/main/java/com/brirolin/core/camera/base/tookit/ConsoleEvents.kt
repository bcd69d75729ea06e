/*
 * A process-wide event bus for connection and media diagnostics, with each event tagged by device
 * id. broadcast() and enqueue() both build an Event and hand it at once, on the calling thread, to
 * every subscribed Consumer. enqueue() also keeps the event in a cache that subscribe() replays to
 * each new listener in insertion order and that only clear() empties. Both lists are
 * copy-on-write, so subscribing or unsubscribing during delivery leaves a running loop alone,
 * since that loop works on a snapshot.
 */
package com.brirolin.core.camera.base.tookit

import androidx.core.util.Consumer
import com.tg.appcommon.android.TGLog
import java.util.concurrent.CopyOnWriteArrayList

object ConsoleEvents {

    enum class Level {
        DEBUG,
        NOTICE,
        INFO
    }

    /**
     * time defaults to the moment of construction, which accept() does just before logging and
     * delivery, so it records the send time.
     */
    data class Event(
        val level: Level,
        val deviceId: String,
        val name: String,
        val detail: String = "",
        val time: Long = System.currentTimeMillis()
    )

    private const val TAG = "ConsoleEvents_"
    const val EVENT_TALK_BACK_START = "talk-back-start"
    const val EVENT_START_CONNECT = "connect"
    const val EVENT_CORE_CONNECT_SUCCESS = "core-connect-success"
    const val EVENT_START_MEDIA = "start-show"
    const val EVENT_INSTRUCTION_SENT = "instruction-sent"
    const val EVENT_INSTRUCTION_REC = "instruction-received"
    const val EVENT_VIDEO_DROPPED = "video-frame-dropped"
    const val EVENT_VIDEO_CODEC_TYPE = "video-codec_type"
    const val EVENT_VIDEO_SIZE_CHANGED = "video-size-changed"
    const val EVENT_AUDIO_DATA_ERROR = "audio_data_error"
    const val EVENT_AUDIO_DATA_DROPPED = "audio_data_dropped"
    const val EVENT_VIDEO_DECODER_CREATE = "video-decoder-create"
    const val EVENT_VIDEO_RENDER_QUEUE_EMPTY = "video-render-queue-empty"
    const val EVENT_VIDEO_TRAFFIC_STATISTICS = "video-traffic-statistics"
    const val EVENT_VIDEO_INITIAL_KEY_FRAME = "video-initial-frame"
    const val EVENT_VIDEO_INITIAL_UTC_FRAME = "video-initial-utc-frame"
    const val EVENT_VIDEO_BUFFERING_INIT = "video-buffering-init"
    const val EVENT_VIDEO_BUFFERING_FINISH = "video-buffering-finished"
    const val EVENT_CLOUD_FILE_DOWNLOAD_START = "cloud-file-download-start"
    const val EVENT_CLOUD_FILE_DOWNLOAD_ERROR = "cloud-file-download-error"
    const val EVENT_CLOUD_FILE_DOWNLOAD_SUCCESS = "cloud-file-download-success"
    const val EVENT_CLOUD_FILE_DOWNLOAD_NOT_FOUND = "cloud-file-download-not-found"
    const val EVENT_CONNECT_STATUS_SUCCESS = "connect-status-success"
    const val EVENT_CONNECT_STATUS_SUCCESS_INFO = "connect-status-success-info"
    const val EVENT_CONNECT_STATUS_START = "connect-status-start"
    const val EVENT_CONNECT_STATUS_FAILED = "connect-status-failed"
    const val EVENT_CONNECT_STATUS_FAILED_INFO = "connect-status-failed-info"
    const val EVENT_CONNECT_STATUS_ING = "connect-status-ing"
    const val EVENT_CONNECT_STATUS_DISCONNECTED = "connect-status-disconnected"
    const val EVENT_CONNECT_STATUS_OTHER = "connect-status-other"
    const val EVENT_PWD_ERROR = "pwd-error"
    const val EVENT_PWD_SENT = "pwd-sent"
    const val EVENT_PWD_PASS = "pwd-pass"
    const val EVENT_DEVICE_ATTRIBUTES = "device-attrs"
    const val EVENT_QUERY_DEVICE_SETTING = "query-device-setting"
    const val EVENT_QUERY_DEVICE_FEATURE = "query-device-feature"
    const val CLOUD_VIDEO_DECODE_ERROR = "cloud_video_decode_error"
    const val EVENT_CONNECT_SESSION_ID = "framework-connect-session-id"
    const val EVENT_P2P_SERVER_LOGGING = "p2p_server_logging"
    const val EVENT_AUDIO_INITIAL_FRAME = "audio-initial-frame"
    const val EVENT_VIDEO_AVG_FPS = "video-avg-fps"
    const val EVENT_AUDIO_AVG_FPS = "audio-avg-fps"
    const val EVENT_VIDEO_AVG_BITRATE = "video-avg-bitrate"
    const val EVENT_VIDEO_FRAME_INTERNAL_ERROR = "video-frame-interval-error"
    const val EVENT_AUDIO_FRAME_INTERNAL_ERROR = "audio-frame-interval-error"
    const val EVENT_WAKE_UP_BY_SERVER_START = "wake-by-server-start"
    const val EVENT_WAKE_UP_BY_SERVER_SUCCESS = "wake-by-server-command-success"
    const val EVENT_WAKE_UP_BY_SERVER_SENT = "wake-by-server-command-sent"
    const val EVENT_WAKE_UP_BY_SERVER_TIMEOUT = "wake-by-server-command-timeout"
    const val EVENT_LISTEN_ON_WAKE_UP_SERVER = "wake-by-server-and-listen"
    const val EVENT_OSS_CDN_DOWNLOAD = "oss-cdn-download"
    const val EVENT_OSS_TOKEN_INFO = "oss-token-info"
    const val EVENT_WEBRTC_CONNECT_STEP = "webrtc_connect_step"

    /**
     * Holds every event passed to enqueue() until clear() runs; it has no size limit, and the same
     * event content can appear more than once.
     */
    private val persistenceEvents: CopyOnWriteArrayList<Event> = CopyOnWriteArrayList()
    /**
     * Membership uses equals, so unsubscribe() must pass the same listener object that was
     * subscribed.
     */
    private val listeners: CopyOnWriteArrayList<Consumer<Event>> = CopyOnWriteArrayList()

    /**
     * 订阅事件
     */
    @JvmStatic
    fun subscribe(listener: Consumer<Event>) {
        try {
            TGLog.i(TAG, "[subscribe] $listener")
            // A listener that is already present is neither added again nor given a second replay.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                if (persistenceEvents.size > 0) {
                    // The listener is added before the replay, so an event sent meanwhile from
                    // another thread can reach it ahead of older cached ones.
                    persistenceEvents.forEach {
                        listener.accept(it)
                    }
                }
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[subscribe] e: $e")
        }
    }

    /**
     * 取消订阅
     */
    @JvmStatic
    fun unsubscribe(listener: Consumer<Event>) {
        try {
            TGLog.i(TAG, "[unsubscribe] $listener")
            // Removing a listener that was never subscribed does nothing.
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[subscribe] e: $e")
        }
    }

    /**
     * 广播事件，不对先于订阅监听的事件进行缓存
     */
    @JvmStatic
    @JvmOverloads
    fun broadcast(level: Level, deviceId: String, name: String, detail: String = "") {
        // Events sent this way before any listener subscribes are lost.
        accept(false, level, deviceId, name, detail)
    }

    /**
     * 广播事件，缓存先于订阅监听的事件
     */
    @JvmStatic
    @JvmOverloads
    fun enqueue(level: Level, deviceId: String, name: String, detail: String = "") {
        accept(true, level, deviceId, name, detail)
    }

    /**
     * 清除缓存的事件
     */
    @JvmStatic
    fun clear() {
        try {
            // Only the replay cache is emptied; subscribed listeners stay in place.
            persistenceEvents.clear()
        } catch (e: Throwable) {
            TGLog.i(TAG, "[clearCache] ERROR: $e")
        }
    }

    /**
     * 发送事件
     */
    private fun notify(event: Event) {
        try {
            // The try wraps the whole loop, so an exception from one listener stops this event
            // from reaching the listeners after it.
            if (listeners.size < 1) return
            listeners.forEach {
                it.accept(event)
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[notify] ERROR: $e")
        }
    }

    /**
     * 接收并广播事件
     *
     * @param cache    是否缓存
     */
    private fun accept(cache: Boolean, level: Level, deviceId: String, name: String, detail: String = "") {
        try {
            val event = Event(level, deviceId, name, detail)
            TGLog.i(TAG, "[accept] $event")
            // Caching happens before delivery, so the event stays in the replay cache even if a
            // listener throws.
            if (cache)
                persistenceEvents.add(event)
            notify(event)
        } catch (e: Throwable) {
            TGLog.i(TAG, "[accept] ERROR: $e")
        }
    }
}

/*
 * Names the events of a device session, mostly as start/end pairs for connection, audio chat, live
 * streams and playback, plus playback seek and speed change.
 */
package com.brirolin.core.device.facade

enum class IoTControlEvent {
    ON_CONNECT,
    ON_DISCONNECT,

    ON_AUDIO_CHAT_START,
    ON_AUDIO_CHAT_END,

    ON_LIVE_VIDEO_START,
    ON_LIVE_VIDEO_END,

    ON_LIVE_AUDIO_START,
    ON_LIVE_AUDIO_END,

    ON_PLAYBACK_SEEK,

    ON_PLAYBACK_VIDEO_START,
    ON_PLAYBACK_VIDEO_END,

    ON_PLAYBACK_AUDIO_START,
    ON_PLAYBACK_AUDIO_END,

    ON_PLAYBACK_SPEED_CHANGE
}

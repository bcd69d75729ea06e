package com.brirolin.core.media.render

/**
 * Audio output channel: normal playback, or the voice-call channel used with echo cancellation.
 */
enum class AudioMode {
    MODE_NORMAL,
    MODE_IN_COMMUNICATION,
}

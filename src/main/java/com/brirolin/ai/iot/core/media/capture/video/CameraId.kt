/*
 * Selects which lens to open: the back-facing or the front-facing camera.
 */
package com.brirolin.ai.iot.core.media.capture.video

enum class CameraId {
    FACING_BACK,
    FACING_FRONT
}

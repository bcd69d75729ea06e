package com.brirolin.ai.iot.core.media.capture.video

/**
 * The camera to capture from and the wanted frame size; the nearest size the camera offers is used.
 */
class VideoCaptureConfigure(val cameraId: CameraId) {
    var width: Int = 640
    var height: Int = 480
}

package com.brirolin.ai.iot.core.media.capture.video

import android.media.Image
import android.view.View

interface VideoStreamCapture {
    /**
     * Where the camera picture is shown.
     */
    val previewView: View

    /**
     * Delivers each picture as a YUV_420_888 Image, valid only during the call.
     */
    fun start(configure: VideoCaptureConfigure, onImage: (Image) -> Unit, onError: (Int, String) -> Unit)

    fun stop()

    fun configurePreview(mirrorOnFront: Boolean, rotation: VideoCapture.PreviewRotation)
}

package com.brirolin.ai.iot.core.media.capture.video

import android.content.Context
import android.view.ViewGroup
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.processor.ImageProcessor
import com.brirolin.ai.iot.core.media.capture.video.utils.ImageUtil
import java.util.LinkedList

/**
 * Camera pictures -> customImageProcessors -> encoder -> CaptureObserver.
 */
class VideoCapture(
    private val context: Context,
    private val capture: VideoStreamCapture,
    private val encoder: VideoStreamEncoder
) {
    enum class PreviewRotation(val degrees: Int) {
        /** As the camera delivers it */
        DEFAULT(0),
        ROTATION_90(90),
        ROTATION_180(180),
        ROTATION_270(270)
    }

    private companion object {
        const val TAG = "VideoCapture_"
    }

    val customImageProcessors = LinkedList<ImageProcessor>()
    private var observer: CaptureObserver? = null
    private var mirrorOnFront = false
    private var rotation = PreviewRotation.DEFAULT
    private var encoderStarted = false
    private var capturing = false
    private var initialFramePrepared = false

    fun setCaptureObserver(observer: CaptureObserver?) {
        this.observer = observer
    }

    fun setMirrorOnFront(mirror: Boolean) {
        mirrorOnFront = mirror
    }

    fun setRotationOnPreview(rotation: PreviewRotation) {
        this.rotation = rotation
    }

    fun attachPreview(parentView: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        capture.configurePreview(mirrorOnFront, rotation)
        (capture.previewView.parent as? ViewGroup)?.removeView(capture.previewView)
        parentView.addView(capture.previewView, layoutParams)
    }

    fun detachPreview() {
        (capture.previewView.parent as? ViewGroup)?.removeView(capture.previewView)
    }

    @Synchronized
    fun start(configure: VideoCaptureConfigure) {
        MediaCaptureLogging.i(TAG, "[start] ${configure.cameraId} ${configure.width}x${configure.height} ${encoder.codecType}")
        encoderStarted = false
        initialFramePrepared = false
        capturing = true
        capture.configurePreview(mirrorOnFront, rotation)
        capture.start(configure, { image -> onImage(image.width, image.height, ImageUtil.getBytesFromImageAsType(image, encoder.inputLayout)) }) { code, message ->
            observer?.onError(code, message)
        }
    }

    @Synchronized
    private fun onImage(width: Int, height: Int, bytes: ByteArray?) {
        if (!capturing) return
        var data = bytes ?: return
        try {
            if (!encoderStarted) {
                encoder.start(width, height)
                encoderStarted = true
            }
            for (processor in customImageProcessors) {
                data = processor.process(data, width, height)
            }
            encoder.encode(data, System.currentTimeMillis()) { frame ->
                if (!initialFramePrepared) {
                    initialFramePrepared = true
                    observer?.onInitialFramePrepared(Pair(width, height))
                }
                observer?.onPrepared(frame)
            }
        } catch (e: Exception) {
            MediaCaptureLogging.e(TAG, "[onImage] $e")
            observer?.onError(-2, "encode error: $e")
        }
    }

    @Synchronized
    fun stop() {
        MediaCaptureLogging.i(TAG, "[stop]")
        capturing = false
        capture.stop()
        if (encoderStarted) {
            encoder.stop()
            encoderStarted = false
        }
    }
}

/*
 * Captures camera frames through Camera2. start opens the first camera facing the configured way,
 * picks the closest YUV_420_888 size, and works on a private handler thread. Once the camera is
 * open, createSession runs a repeating request into the ImageReader, and into previewView when its
 * texture exists. A texture that appears later rebuilds the session on that thread, and stop
 * releases everything.
 */
package com.brirolin.ai.iot.core.media.capture.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging

/**
 * The phone camera through Camera2: pictures go to an ImageReader, and to previewView once its
 * surface exists.
 */
class CameraVideoCapture(private val context: Context) : VideoStreamCapture {
    private companion object {
        const val TAG = "CameraVideoCapture_"
    }

    override val previewView = TextureView(context)
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var reader: ImageReader? = null
    private var previewSurface: Surface? = null
    private var front = false
    private var mirrorOnFront = false

    init {
        previewView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // handler is null before start and after stop, so a texture appearing then schedules
            // nothing. createSession also returns early when no camera is open yet.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The session started without a preview; restart it with one.
                handler?.post { createSession() }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    override fun configurePreview(mirrorOnFront: Boolean, rotation: VideoCapture.PreviewRotation) {
        this.mirrorOnFront = mirrorOnFront
        previewView.rotation = rotation.degrees.toFloat()
        // Mirroring applies only to the front lens. front is set by start, so calling this earlier
        // just keeps the flag, and start recomputes scaleX.
        previewView.scaleX = if (front && mirrorOnFront) -1f else 1f
    }

    @SuppressLint("MissingPermission")
    override fun start(configure: VideoCaptureConfigure, onImage: (Image) -> Unit, onError: (Int, String) -> Unit) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val facing = if (configure.cameraId == CameraId.FACING_FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        try {
            // Only the first matching id is used, so with several cameras of one facing, the one
            // listed first is always opened.
            val id = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
            }
            if (id == null) {
                onError(-3, "no camera ${configure.cameraId}")
                return
            }
            front = facing == CameraCharacteristics.LENS_FACING_FRONT
            previewView.scaleX = if (front && mirrorOnFront) -1f else 1f
            // The nearest size the camera offers for YUV output.
            val sizes = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?.getOutputSizes(ImageFormat.YUV_420_888)
            // The distance is the sum of the width and height differences. For a request of
            // 1280x720, the size 1280x960 scores 240 and 1920x1080 scores 1000, so 1280x960 wins.
            // Without any sizes, the requested size is used.
            val size = sizes?.minByOrNull { Math.abs(it.width - configure.width) + Math.abs(it.height - configure.height) }
            val t = HandlerThread(TAG).apply { start() }
            thread = t
            handler = Handler(t.looper)
            // With two buffers and acquireLatestImage, older pending frames are dropped when
            // onImage falls behind.
            reader = ImageReader.newInstance(size?.width ?: configure.width, size?.height ?: configure.height, ImageFormat.YUV_420_888, 2).apply {
                setOnImageAvailableListener({ r ->
                    r.acquireLatestImage()?.let { image ->
                        try {
                            onImage(image)
                        } finally {
                            // The image is closed even when onImage throws, so onImage must copy
                            // what it needs before returning. An image left open would hold one of
                            // the two buffers.
                            image.close()
                        }
                    }
                }, handler)
            }
            manager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    device = camera
                    createSession()
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    device = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    device = null
                    onError(error, "camera error $error")
                }
            }, handler)
        } catch (e: Exception) {
            MediaCaptureLogging.e(TAG, "[start] $e")
            // stop releases whatever was created before the exception, such as the thread and the
            // reader.
            stop()
            onError(-4, "camera open error: $e")
        }
    }

    @Suppress("DEPRECATION")
    private fun createSession() {
        val camera = device ?: return
        val imageSurface = reader?.surface ?: return
        // Any previous session is closed first because the session is rebuilt when the preview
        // texture arrives.
        session?.close()
        val surfaces = mutableListOf(imageSurface)
        // The old preview Surface is released and a new one is wrapped from the current texture.
        // Without a texture, the session has only the reader output.
        previewSurface?.release()
        previewSurface = previewView.surfaceTexture?.let { Surface(it) }
        previewSurface?.let { surfaces.add(it) }
        camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {
                session = s
                val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                    surfaces.forEach { addTarget(it) }
                }
                s.setRepeatingRequest(request.build(), null, handler)
            }

            override fun onConfigureFailed(s: CameraCaptureSession) {
                // A failed configuration is only logged: onError is not called and no frames
                // arrive.
                MediaCaptureLogging.e(TAG, "[createSession] configure failed")
            }
        }, handler)
    }

    /**
     * Each field is nulled after release, so a second stop finds nothing to close. quitSafely lets
     * messages that are already due run before the thread ends.
     */
    override fun stop() {
        session?.close()
        session = null
        device?.close()
        device = null
        previewSurface?.release()
        previewSurface = null
        reader?.close()
        reader = null
        thread?.quitSafely()
        thread = null
        handler = null
    }
}

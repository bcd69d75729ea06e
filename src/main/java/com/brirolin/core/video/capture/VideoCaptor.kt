/*
 * Captures camera video, encodes it as AVC or MJPEG, and sends each encoded frame to a connected
 * device behind a 16-byte little-endian header. A VideoCapture is built from a camera source and
 * an encoder picked by codecType. Its observer forwards callbacks to videoCaptureListener and
 * hands each prepared frame to sendFrameInternal. start must run before anything is sent: it
 * resets the serial number, registers for device instructions and starts capture, and stop undoes
 * this. Frames reach the device only while started and deviceAllowed are both true, and only from
 * a key frame onward.
 */
package com.brirolin.core.video.capture

import android.content.Context
import android.view.ViewGroup
import androidx.core.util.Consumer
import com.brirolin.ai.iot.core.media.capture.video.CameraVideoCapture
import com.brirolin.ai.iot.core.media.capture.video.CaptureObserver
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCapture
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.ai.iot.core.media.capture.video.VideoStreamCapture
import com.brirolin.ai.iot.core.media.capture.video.VideoStreamEncoder
import com.brirolin.ai.iot.core.media.capture.video.encode.HardwareAvcVideoEncoder
import com.brirolin.ai.iot.core.media.capture.video.encode.MjpegVideoEncoder
import com.brirolin.ai.iot.core.media.capture.video.encode.SoftwareAvcVideoEncoder
import com.brirolin.ai.iot.core.media.capture.video.processor.ImageProcessor
import com.brirolin.base.toolkit.address
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import java.io.File
import java.util.LinkedList

/**
 * codecType fixes both the encoder built in init and the type field written into every frame
 * header.
 */
class VideoCaptor(
    private val deviceFacade: DeviceFacade,
    private val context: Context,
    private val codecType: CodecType = CodecType.AVC
) {
    private companion object {
        private const val TAG = "VideoCaptor_"
        private const val CODEC_LOCAL_NAME = "local.h264"
        private const val CODEC_TO_LOCAL = false
        private const val SEND_TO_DEVICE = true
        private const val FRAME_HEADER_SIZE = 16
    }

    /**
     * Receives callbacks only while started, because the internal observer drops them otherwise.
     */
    var videoCaptureListener: CaptureObserver? = null
    var mirrorOnFront: Boolean = false

    /**
     * This and mirrorOnFront are pushed to VideoCapture only in attachPreview, so set them before
     * attaching the preview.
     */
    var rotationOnPreview: VideoCapture.PreviewRotation = VideoCapture.PreviewRotation.DEFAULT

    /**
     * Read in init to choose software AVC (true) or hardware AVC (false); MJPEG ignores it.
     */
    var compatibilityMode: Boolean = true

    private var capture: VideoStreamCapture?
    private var encoder: VideoStreamEncoder?
    private val videoCapture: VideoCapture
    private val localCodecFile = File(context.externalCacheDir?.path, CODEC_LOCAL_NAME)

    /**
     * Tags log lines so that several captor instances can be told apart.
     */
    private val instanceIdentity = address()

    init {
        TGLog.i(TAG, "[$instanceIdentity][init] ......")
        TGLog.i(TAG, "[$instanceIdentity][init]    |__ deviceFacade = $deviceFacade")
        TGLog.i(TAG, "[$instanceIdentity][init]    |__ context = $context")
        TGLog.i(TAG, "[$instanceIdentity][init]    |__ codecType = $codecType")
        capture = CameraVideoCapture(context)
        encoder = if (codecType == CodecType.AVC) {
            if (compatibilityMode) {
                SoftwareAvcVideoEncoder()
            } else {
                HardwareAvcVideoEncoder()
            }
        } else {
            MjpegVideoEncoder()
        }
        videoCapture = VideoCapture(context, capture!!, encoder!!).apply {
            setCaptureObserver(createCaptureObserver())
        }
    }

    /**
     * Only replies with id 1 and a payload are parsed, and only a cmd of 818 is acted on. err 0
     * sets deviceAllowed; every other err is just logged, and nothing here ever clears the flag.
     */
    private fun onReceiveResponse(instruction: Instruction) {
        if (instruction.id == 1 && instruction.data != null) {
            val errResp = AVIOCTRLDEFs.Tcis_ErrorResp(instruction.data)
            if (errResp.cmd == 818) {
                val err = errResp.err.toInt()
                if (err == 0) {
                    TGLog.i(TAG, "[onReceiveResponse] Ok, device support new instruction and allowed.")
                    this.deviceAllowed = true
                } else if (err == 3) {
                    TGLog.i(TAG, "[onReceiveResponse] Device un-support, send old instruction.")
                } else if (err == 7) {
                    TGLog.i(TAG, "[onReceiveResponse] Talkback channel being used.")
                }
            }
        }
    }

    /**
     * When true, start and stop also start and stop speaking on the camera and clear
     * deviceAllowed; when false, whoever holds the talk session manages deviceAllowed.
     */
    internal var instructionAuto = true
    var deviceAllowed = false
    internal var started: Boolean = false
        private set

    private fun createCaptureObserver(): CaptureObserver {
        return object : CaptureObserver {
            override fun onError(code: Int, message: String) {
                // Callbacks that arrive before start or after stop are dropped here and never
                // reach the listener or the device.
                if (!started) return
                TGLog.i(TAG, "[CaptureObserver][onError] $code, $message")
                videoCaptureListener?.onError(code, message)
            }

            override fun onInitialFramePrepared(size: Pair<Int, Int>) {
                if (!started) return
                TGLog.i(TAG, "[CaptureObserver][onFirstEncodedFramePrepared] $size")
                videoCaptureListener?.onInitialFramePrepared(size)
            }

            override fun onPrepared(frame: VideoFrame) {
                if (!started) return
                videoCaptureListener?.onPrepared(frame)
                // The listener sees the frame before it is sent; frames are simply dropped while
                // the device is not connected.
                sendFrameInternal(frame)
            }
        }
    }

    /**
     * Starts at Int.MAX_VALUE, so a header built before start still resets to 0 and numbers its
     * first frame 1.
     */
    private var serialNumber = Int.MAX_VALUE
    /**
     * Gates sending: it turns true on a key frame and then takes the result of each send, so one
     * failed send drops frames until the next key frame.
     */
    private var isKeyFrameReady = false

    private fun sendFrameInternal(frame: VideoFrame) {
        val buffer = frame.buffer
        if (deviceFacade.connected()) {
            val header = generateVideoFrameHeader(frame.keyFrame, buffer.size)
            val outBuffer = ByteArray(header.size + buffer.size)
            System.arraycopy(header, 0, outBuffer, 0, header.size)
            System.arraycopy(buffer, 0, outBuffer, header.size, buffer.size)

            if (SEND_TO_DEVICE) {
                if (started && deviceAllowed) {
                    // A device can only decode from a key frame, so delta frames that arrive after
                    // start or after a failed send are discarded.
                    if (!isKeyFrameReady && frame.keyFrame) {
                        isKeyFrameReady = true
                    }
                    if (isKeyFrameReady) {
                        isKeyFrameReady = deviceFacade.cameraDoNotUseMe?.sendVideoFrame(outBuffer) ?: false
                    } else {
                        // 非关键帧，丢弃
                        TGLog.i(TAG, "[sendFrameInternal] not send , throw frame,  isKeyFrameReady = $isKeyFrameReady")
                    }
                } else {
                    TGLog.i(TAG, "[sendFrameInternal] not send , started = $started, deviceAllowed = $deviceAllowed  isKeyFrameReady = $isKeyFrameReady")
                }
            }
        }
    }

    private var startTimestampMs: Long = 0

    /**
     * Layout: bytes 0-1 type, byte 2 key flag (set only for AVC), bytes 3-4 zero, bytes 5-7
     * serial, bytes 8-11 payload size, bytes 12-15 timestamp, all little-endian.
     */
    private fun generateVideoFrameHeader(keyFrame: Boolean, frameSize: Int): ByteArray {
        // Wrapping before the increment keeps the serial positive; after MAX_VALUE the next frame
        // gets 1.
        if (serialNumber == Int.MAX_VALUE) {
            serialNumber = 0
        }
        ++serialNumber
        val length = FRAME_HEADER_SIZE
        val frameHeader = ByteArray(length)
        val typeBuffer = if (codecType == CodecType.AVC) {
            Packet.shortToByteArray_Little(78)
        } else {
            Packet.shortToByteArray_Little(79)
        }
        System.arraycopy(typeBuffer, 0, frameHeader, 0, 2)
        frameHeader[2] = if (codecType == CodecType.AVC && keyFrame) 1 else 0
        frameHeader[3] = 0x0
        frameHeader[4] = 0x0
        // Only the low 24 bits are written; for example, serial 0x123456 becomes bytes 0x56, 0x34,
        // 0x12, so the header value repeats every 16777216 frames.
        frameHeader[5] = (serialNumber and 0xff).toByte()
        frameHeader[6] = ((serialNumber shr 8) and 0xff).toByte()
        frameHeader[7] = ((serialNumber shr 16) and 0xff).toByte()
        val frameSizeBytes: ByteArray = Packet.intToByteArray_Little(frameSize)
        // The modulo keeps the value below 100000000 so that it fits in an Int; for example,
        // 1700000012345 ms gives 12345.
        val timestamp = (System.currentTimeMillis() % 100000000).toInt()
        TGLog.d(TAG, "sendFrameInternal [generateVideoFrameHeader] timestamp = $timestamp")
        val timestampBytes = Packet.intToByteArray_Little(timestamp)
        System.arraycopy(frameSizeBytes, 0, frameHeader, 8, 4)
        System.arraycopy(timestampBytes, 0, frameHeader, 12, 4)
        return frameHeader
    }

    internal fun start(videoCaptureConfigure: VideoCaptureConfigure) {
        if (started) {
            TGLog.i(TAG, "[$instanceIdentity][start] already started.")
            return
        }
        // Refuses to start without a connection and reports -1 to the listener, leaving started
        // false.
        if (!deviceFacade.connected()) {
            TGLog.i(TAG, "[$instanceIdentity][start] Device not connected.")
            videoCaptureListener?.onError(-1, "Device not connected.")
            return
        }
        started = true
        // Numbering restarts each session, so the first frame after start carries serial 1.
        serialNumber = 0
        startTimestampMs = System.currentTimeMillis()
        // The instruction observer is registered before speaking and capture begin, so replies
        // arriving from then on reach onReceiveResponse.
        deviceFacade.instruct.observeOnReceive(onReceiveInstruction)
        if (instructionAuto) {
            deviceFacade.cameraDoNotUseMe?.startSpeaking()
        }
        videoCapture.start(videoCaptureConfigure)
        TGLog.i(TAG, "[$instanceIdentity][start] started.")
    }

    internal fun stop() {
        if (!started) {
            TGLog.i(TAG, "[$instanceIdentity][stop] not started.")
            return
        }
        started = false
        // Clearing this makes the next session wait for a fresh key frame.
        isKeyFrameReady = false
        // Without instructionAuto the owner of the talk session (MediaCaptor) grants and clears
        // deviceAllowed, so it stays as granted while that session goes on.
        if (instructionAuto) {
            deviceAllowed = false
            deviceFacade.cameraDoNotUseMe?.stopSpeaking()
        }
        // The same Consumer instance that start registered must be passed here for the
        // unregistration to match.
        deviceFacade.instruct.unObserveOnReceive(onReceiveInstruction)
        videoCapture.stop()
        TGLog.i(TAG, "[$instanceIdentity][stop] stopped.")
    }

    /**
     * Kept as one stored instance so that observe and unObserve receive the same object; it is
     * used only from start and stop, after construction has finished.
     */
    private val onReceiveInstruction: Consumer<Instruction> = Consumer {
        onReceiveResponse(it)
    }

    fun imageProcessors(): LinkedList<ImageProcessor> {
        return videoCapture.customImageProcessors
    }

    /**
     * Applies the current mirror and rotation settings right before attaching, so changes made
     * after this call need a fresh attach.
     */
    fun attachPreview(parentView: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        TGLog.i(TAG, "[$instanceIdentity][attachPreview] $parentView, $layoutParams")
        videoCapture.setMirrorOnFront(mirrorOnFront)
        videoCapture.setRotationOnPreview(rotationOnPreview)
        videoCapture.attachPreview(parentView, layoutParams)
    }

    fun detachPreview() {
        TGLog.i(TAG, "[$instanceIdentity][detachPreview]")
        videoCapture.detachPreview()
    }
}

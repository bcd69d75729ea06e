/*
 * Adapts the MediaRender contract to separate video and audio decoders that are created lazily on
 * the first incoming frames. Settings such as speed, mute, the sync controller and the scale
 * listener are kept in fields. Each setting is pushed to any decoder that already exists and
 * applied again when a decoder is created. Video is drawn into the TextureView only after the
 * decoder exists, the view is attached and available, and a codec is known; binding is retried
 * when the surface becomes available. While a DeviceScreenRecord session runs, it receives frames
 * through callbacks, and relative player timestamps are turned into UTC using the most recent UTC
 * anchor.
 */
package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.core.media.source.impl.Speed
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.AudioDecoder
import com.tg.data.media.AvSyncController
import com.tg.data.media.MjpegVideoDecoder
import com.tg.data.media.OnMediaPlayListener
import com.tg.data.media.OnMediaScaleChangedListener
import com.tg.data.media.VideoDecoder
import com.tg.data.media.VideoDecoderFactory

internal class DeprecatedMediaRender(
    context: Context,
    textureView: TextureView,
) :
    MediaRender(context, textureView) {

    companion object {
        private const val TAG = "_DeprecatedMediaRender_"
    }

    /**
     * Stays null until the first video frame with a nonzero codec arrives, then is created once
     * and reused for the life of this render.
     */
    private var videoDecoder: VideoDecoder? = null
    private var audioDecoder: AudioDecoder? = null
    /**
     * Last nonzero codec seen; 0 means no usable video has arrived yet, which blocks binding to
     * the texture view.
     */
    private var codecId = 0
    /**
     * Replaced by setAvSyncController; whichever instance is current is handed to each decoder
     * when it is created.
     */
    private var avSyncControl = AvSyncController()

    private var onTimestampChanged: Consumer<Any>? = null

    /**
     * Recording scale factor; only applied while screenRecord.isScale is true.
     */
    private var scale = 1f

    private var onMediaScaleChangedListener: OnMediaScaleChangedListener? = null

    private lateinit var screenRecord: DeviceScreenRecord
    // region UTC timestamp
    // The player reports relative timestamps. When a UTC timestamp arrives it becomes the anchor
    // (standardUtcTime), and the next relative timestamp becomes standardRelativeTime, so that
    // currentUtcTime = currentRelativeTime - standardRelativeTime + standardUtcTime
    private var standardRelativeTime: Long = 0
    /**
     * Zero means no UTC anchor yet, and while it is zero no UTC timestamps are reported.
     */
    private var standardUtcTime: Long = 0

    // Set when a new UTC anchor arrives, cleared once the matching relative timestamp is taken
    @Volatile
    private var requireUpdateStandardRelativeTime: Boolean = false
    // endregion

    init {
        screenRecord = DeviceScreenRecord(context)
        // Attaches the audio recording callback only while a recording runs; the video recording
        // callback is attached in play and createVideoDecoderOnce instead.
        screenRecord.recordingLifecycleObserver = (object : DeviceScreenRecord.RecordingLifecycleObserver {
            override fun onStart() {
                TGLog.i(TAG, "[$instanceIdentity][RecordingLifecycleObserver] [onStart]")
                audioDecoder?.onRecordFile = onRecordAudioCallback
            }

            override fun onStop() {
                audioDecoder?.onRecordFile = null
                TGLog.i(TAG, "[$instanceIdentity][RecordingLifecycleObserver] [onStop]")
            }

        })
    }

    /**
     * The speed is stored so that decoders created later start at it; audio is muted at every
     * speed other than x1, and at x1 the user's mute choice is restored.
     */
    override fun setPlaySpeed(speed: Speed) {
        TGLog.i(TAG, "[$instanceIdentity][setSpeed] $speed")
        this.speed = speed
        val newSpeedValue = speed.toValue()
        videoDecoder?.setSpeed(newSpeedValue)
        audioDecoder?.setPlaySpeed(newSpeedValue)
        if (speed != Speed.x1) {
            audioDecoder?.setMuteOn(true)
        } else {
            audioDecoder?.setMuteOn(muted)
        }
    }

    override fun pause() {
        TGLog.i(TAG, "[$instanceIdentity][pause] ")
        // Only flags the decoders, so queued data and decoder instances are kept for resume.
        videoDecoder?.paused = true
        audioDecoder?.paused = true
    }

    override fun resume() {
        TGLog.i(TAG, "[$instanceIdentity][resume] ")
        videoDecoder?.paused = false
        audioDecoder?.paused = false
    }

    override fun setAvSyncController(avSyncControl: AvSyncController) {
        TGLog.i(TAG, "[$instanceIdentity][setAvSyncControl] $avSyncControl")
        this.avSyncControl = avSyncControl
        // Either decoder may still be null here; createVideoDecoderOnce and createAudioDecoderOnce
        // pick up the stored controller later.
        videoDecoder?.setAvSyncController(avSyncControl)
        audioDecoder?.setAvSyncController(avSyncControl)
    }

    override val pixelWidth: Int get() {
        // Reports the decoded stream size, not the view size, and 0 before a decoder exists.
        return videoDecoder?.getVideoWidth() ?: 0
    }

    override val pixelHeight: Int get() {
        return videoDecoder?.getVideoHeight() ?: 0
    }

    override fun setDisplaySize(width: Int, height: Int) {
        TGLog.i(TAG, "[$instanceIdentity][setDisplaySize] $width x $height")
        // Only the MJPEG decoder accepts a display size; for any other decoder type the call only
        // logs.
        if (videoDecoder is MjpegVideoDecoder) {
            (videoDecoder as? MjpegVideoDecoder)?.also {
                it.setDispWidth(width)
                it.setDispHeight(height)
            }
        }
    }

    /**
     * Dropping the anchor stops UTC reports until the next onUtcTimestampUpdate;
     * standardRelativeTime is left as is because the next anchor overwrites it.
     */
    override fun reset() {
        standardUtcTime = 0
        requireUpdateStandardRelativeTime = false
        videoDecoder?.lastStarterUtcTimestamp = 0
    }

    override fun enableAudio(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][enableAudio] audioEnable $enable")
        enableAudio = enable
        audioDecoder?.setEnableAudio(enableAudio)
    }

    override fun enableAudioRenderInternal(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][enableAudioRenderInternal] $enable")
        // Unpausing first means a render paused by pause() actually produces sound after start().
        audioDecoder?.paused = false
        TGLog.i(TAG, "[$instanceIdentity][enableAudioRenderInternal]  |__ audioEnable = $enableAudio")
        if (enable) {
            audioDecoder?.start()
        } else {
            audioDecoder?.stop()
        }
    }

    override fun setOnMediaScaleChangedListener(onMediaScaleChangedListener: OnMediaScaleChangedListener) {
        this.onMediaScaleChangedListener = onMediaScaleChangedListener
        videoDecoder?.setOnMediaScaleChangedListener(onMediaScaleChangedListener)
    }

    override fun mute(audioMute: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][mute] $audioMute")
        muted = audioMute
        audioDecoder?.setMuteOn(muted)
    }

    /**
     * play(true) does not create a decoder; it only restarts and rewires one that addVideo has
     * already created. play(false) clears queued video and stops feeding the recorder.
     */
    override fun play(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][play] $enable")
        playEnable = enable
        videoDecoder?.paused = false
        if (enable) {
            videoDecoder?.start()
            videoDecoder?.onRecordFile = onRecordVideoCallback
            videoDecoder?.onMessageCode = onMessageCodeCallback
        } else {
            videoDecoder?.clear()
            videoDecoder?.onRecordFile = null
        }
    }

    override fun screenshot(textureView: TextureView): Bitmap? {
        // Captures at the decoded resolution, so a 1280x720 stream yields a 1280x720 bitmap
        // whatever the view size.
        val width = pixelWidth
        val height = pixelHeight
        if (width <= 0 || height <= 0 || textureView.parent == null || !textureView.isAvailable) {
            TGLog.i(TAG, "[$instanceIdentity][screenshot] |__ Not ready.")
            return null
        }
        if (width <= 0 || height <= 0) {
            return null
        }
        val bitmap = textureView.getBitmap(width, height)
        if (bitmap != null) {
            TGLog.i(TAG, "[$instanceIdentity][screenshot] |__ Success: ${bitmap.width} x ${bitmap.height}")
        } else {
            TGLog.i(TAG, "[$instanceIdentity][screenshot] |__ Failure.")
        }
        return bitmap
    }

    override fun screenRecord(): DeviceScreenRecord {
        return screenRecord
    }

    override fun addVideo(avFrames: AVFrames) {
        // Frames without a media codec are ignored
        val mediaCodec = avFrames.mediaCodec
        // A frame with codec 0 returns here before codecId is touched, so the previous codec and
        // decoder are left alone.
        codecId = if (mediaCodec != 0) {
            mediaCodec
        } else {
            // mediaCodec = 0
            return
        }
        // The recorder gets the codec of every frame, while the decoder below is built only from
        // the first codec, because later frames do not recreate it.
        screenRecord.setCodecId(codecId)
        createVideoDecoderOnce(codecId)
        videoDecoder?.addVideo(avFrames)

        val width = videoDecoder?.getVideoWidth() ?: 0
        val height = videoDecoder?.getVideoHeight() ?: 0
        // Recording dimensions are refreshed on every frame once the decoder knows the stream
        // size.
        if (width > 0 && height > 0) {
            if (screenRecord.isScale) {
                updateRecordScaleSize()
            } else {
                // Record at the original video size
                screenRecord.height = height
                screenRecord.witdh = width
            }
        }
    }

    /**
     * For example, 1920x1080 at scale 0.5 records at 960x540; the result is truncated by toInt.
     */
    private fun updateRecordScaleSize() {
        TGLog.d(TAG, "[$instanceIdentity][updateRecordScaleSize] ")
        val width = videoDecoder?.getVideoWidth() ?: 0
        val height = videoDecoder?.getVideoHeight() ?: 0
        if (width > 0 && height > 0) {
            screenRecord.height = (height * scale).toInt()
            screenRecord.witdh = (width * scale).toInt()
        }
    }

    override fun setRecordScale(scale: Float) {
        this.scale = scale
        // Only a positive scale other than 1 enables scaling; 0, negative values and 1 all record
        // at the original size, which addVideo applies on the next frame.
        screenRecord.isScale = !(scale <= 0.0f) && scale != 1.0f
        if (!screenRecord.isScale) {
            return
        }
        updateRecordScaleSize()
    }

    override fun addAudio(avFrames: AVFrames) {
        createAudioDecoderOnce()
        audioDecoder?.addAudio(avFrames)
    }

    /**
     * Synchronized so that concurrent addAudio calls cannot both create a decoder. An existing
     * decoder is kept unless the output channel is MODE_IN_COMMUNICATION and the decoder is not
     * yet in that mode. In that case it is stopped and rebuilt; switching away from communication
     * mode does not rebuild it.
     */
    @Synchronized
    private fun createAudioDecoderOnce() {
        audioDecoder?.let { decoder ->
            if (audioOutputChannel != AudioMode.MODE_IN_COMMUNICATION) {
                return
            }
            // MODE_IN_COMMUNICATION
            if (decoder.isInCommunicationMode()) {
                return
            }
            // restart
            TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce] restart audio decoder for change audio play mode")
            audioDecoder!!.stop()
            audioDecoder = null
        }
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce] ...")
        audioDecoder = AudioDecoder()
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ speed = $speed")
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ muted = $muted")
        audioDecoder?.setAvSyncController(avSyncControl)
        audioDecoder?.setSpeed(speed.toValue())
        // Same mute rule as setPlaySpeed: forced on at any speed other than x1.
        audioDecoder?.setMuteOn(if (speed == Speed.x1) muted else true)
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ audioEnable = $enableAudio")
        audioDecoder?.setEnableAudio(enableAudio)
        audioDecoder?.onAudioDataDropped = onAudioDataDropped
        audioDecoder?.onMessageCode = onMessageCodeCallback
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ MODE_IN_COMMUNICATION audioOutputChannel = $audioOutputChannel")
        audioDecoder?.setAudioPlayInCommunicationMode(audioOutputChannel == AudioMode.MODE_IN_COMMUNICATION)
        audioDecoder?.start()
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ Done.")
    }

    /**
     * Attached only between the recorder's onStart and onStop, and still checks isStarted before
     * appending.
     */
    private val onRecordAudioCallback = Consumer<AVFrames> { frames ->
        if (screenRecord.isStarted) {
            screenRecord.appendAudio(frames)
        }
    }

    /**
     * Video callback
     */
    private val onRecordVideoCallback = Consumer<AVFrames> { frames ->
        if (screenRecord.isStarted) {
            screenRecord.appendVideo(frames)
        }
    }

    /**
     * Creates and wires the decoder once, then starts it. The immediate bind attempt fails quietly
     * if the surface is not ready yet, and onSurfaceTextureAvailable retries it.
     */
    @Synchronized
    private fun createVideoDecoderOnce(codecId: Int) {
        if (videoDecoder != null) {
            return
        }
        videoDecoder = VideoDecoderFactory.create(codecId, videoCapabilityEnable)
        videoDecoder?.deviceId = deviceId
        TGLog.i(TAG, "[$instanceIdentity][createVideoDecoderOnce] ...")
        videoDecoder?.also {
            it.setAvSyncController(avSyncControl)
            it.setSpeed(speed.toValue())
            onMediaScaleChangedListener?.let { listener -> it.setOnMediaScaleChangedListener(listener) }
            it.onMessageCode = onMessageCodeCallback
            it.setPlayListener(object : OnMediaPlayListener {
                override fun onMediaPlayFirstTimestamp(firstFrameIpcTimestamp: Long) {
                    TGLog.i(TAG, "[$instanceIdentity][onMediaPlayFirstTimestamp] $firstFrameIpcTimestamp")
                }

                override fun onMediaPlayChanged(isStart: Boolean) {
                    TGLog.i(TAG, "[$instanceIdentity][onMediaPlayChanged] $isStart")
                    (if (isStart) onPlayStart else onPlayEnd)?.accept(Any())
                }

                override fun onMediaPlayUpdated(syncTimestamp: Long) {
                    // The video sync timestamp is also handed to the audio decoder so that audio
                    // can follow video.
                    onTimestampChanged?.accept(syncTimestamp)
                    audioDecoder?.setVideoSyncPts(syncTimestamp)
                }

                override fun onMediaCloudPlayUpdated(cloudPlayTimeStamp: Long) {
                    TGLog.i(TAG, "[$instanceIdentity][onMediaCloudPlayUpdated] $cloudPlayTimeStamp")
                }
            })
            it.setResetListener { channel ->
                TGLog.i(TAG, "[$instanceIdentity][onMediaPlayerReset]")
                onPlayReset?.accept(channel)
            }
            it.start()
            bindTextureViewToVideoDecoder()
            TGLog.i(TAG, "[$instanceIdentity][createVideoDecoderOnce] ")
            it.setFormatChangedListener {
                val w = videoDecoder?.getVideoWidth() ?: 0
                val h = videoDecoder?.getVideoHeight() ?: 0
                // Reports the size read back from the decoder after the format change, which may
                // be 0x0 if the decoder has no dimensions.
                onVideoSizeChanged?.accept(Pair(w, h))
            }
            it.onRecordFile = onRecordVideoCallback
            it.onUtcTimestampUpdate = Consumer { utcTime ->
                TGLog.i(TAG, "[RenderTimestampUpdate][UTC][onUtcTimestampUpdate] origin $utcTime")
                TGLog.i(TAG, "[RenderTimestampUpdate][UTC][onUtcTimestampUpdate] format ${DateUtil.getStrToTime(utcTime)}")
                // The flag is cleared before the anchor is written and set afterwards, so only a
                // relative timestamp arriving after the new anchor is paired with it.
                requireUpdateStandardRelativeTime = false
                standardUtcTime = utcTime
                requireUpdateStandardRelativeTime = true
            }
            it.onVideoPlayDelay = Consumer { delay ->
                onPlayerDelayUpdate?.accept(delay)
            }
            // Example: an anchor of 1000000 arrives, then relative 5000 becomes
            // standardRelativeTime; a later relative 7000 gives 7000 - 5000 + 1000000 = 1002000.
            it.onTimestampUpdate = Consumer { currentRelativeTime ->
                onPlayerRelativeTimestampUpdate?.accept(currentRelativeTime)
                // Only the first relative timestamp after a new anchor becomes the base, and every
                // later one is measured from it.
                if (requireUpdateStandardRelativeTime) {
                    standardRelativeTime = currentRelativeTime
                    requireUpdateStandardRelativeTime = false
                }
                TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] origin $currentRelativeTime")
                TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] standardRelativeTime $standardRelativeTime")
                TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] format ${DateUtil.getStrToTime(standardUtcTime)}")
                val currentUtcTime = currentRelativeTime - standardRelativeTime + standardUtcTime
                TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] format ${DateUtil.getStrToTime(currentUtcTime)}")
                // Before any anchor, or after reset, standardUtcTime is 0 and the computed value
                // would not be a UTC time, so nothing is reported.
                if (standardUtcTime > 0) {
                    onPlayerUtcTimestampUpdate?.accept(currentUtcTime)
                }
            }
        }
        TGLog.i(TAG, "[$instanceIdentity][createVideoDecoderOnce] done. instance = $videoDecoder")
    }

    override fun onSurfaceTextureAvailable(textureView: TextureView, surface: SurfaceTexture, width: Int, height: Int) {
        TGLog.i(TAG, "[$instanceIdentity][onSurfaceTextureAvailable] ")
        // Covers the case where the decoder was created before the surface existed.
        bindTextureViewToVideoDecoder()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) {
        TGLog.i(TAG, "[$instanceIdentity][onSurfaceTextureDestroyed] ")
        // Decoders are stopped but not released, so a new surface rebinds the same instances.
        videoDecoder?.stop()
        audioDecoder?.stop()
    }

    /**
     * All four checks must pass; it is called from createVideoDecoderOnce and
     * onSurfaceTextureAvailable, and whichever happens last performs the binding.
     */
    private fun bindTextureViewToVideoDecoder() {
        TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] ...")
        if (videoDecoder == null) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] videoDecoder not ready")
            return
        }
        if (textureView.parent == null) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] textureView not attached")
            return
        }
        if (!textureView.isAvailable) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] textureView not available")
            return
        }
        if (codecId == 0) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] codecId == 0")
            return
        }
        videoDecoder?.also {
            it.initMediaSync(textureView, codecId)
            // playType comes from the base class and is applied on every successful binding.
            it.setPlayType(playType)
        }
        TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] bind with $videoDecoder")
    }
}

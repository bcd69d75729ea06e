/*
 * Connects a MediaSource to a TextureView through an internal MediaRender, a DeprecatedMediaRender
 * that decodes and draws the frames. Video and audio frames from the source pass a filter and
 * several gates before the internal render receives them. The internal render's callbacks flow
 * back into public consumers, statistics and start and complete notifications. Whenever the
 * decoded pixel size changes, the view is resized for the current rotation and scale mode in two
 * posted steps. Construct the object, then call attach, since frames are dropped while the view
 * has no parent.
 */
package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.address
import com.brirolin.base.toolkit.toEven
import com.brirolin.base.toolkit.functions.Observer
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.Statistics
import com.brirolin.module.media.play.render.ForceSizeTextureView
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AvSyncController
import com.tg.data.media.OnMediaScaleChangedListener

import kotlin.DeprecationLevel
import kotlin.Pair

/**
 * 媒体播放器
 *
 */
class DeviceMediaRender {
    private companion object {
        /**
         * TAG prefixes every log line this class writes, through info, error and direct TGLog
         * calls.
         */
        @Deprecated("若无确定场景，不建议使用")
        const val TAG = "DeviceMediaRender_"

        @Deprecated("若无确定场景，不建议使用")
        const val DELAY_ON_RENDER_NOTIFY = 200L

        @Deprecated("若无确定场景，不建议使用")
        const val USE_RAPID_RENDER = false
    }

    /**
     * Keeps only frames whose data subType equals cameraIndex. A null frame or null data compares
     * null with an Int and yields false; for example, with cameraIndex 1, a frame with subType 0
     * is dropped.
     */
    class MediaFrameFilterByCameraIndex(private val cameraIndex: Int) : MediaFrameFilter {
        override fun accept(mediaFrame: MediaFrame?): Boolean {
            return mediaFrame?.data?.subType == cameraIndex
        }
    }

    // region public properties | methods

    interface MediaFrameFilter {
        /**
         * 是否接收目标帧数据，用于外界「拦截」部分不需要的帧，从而避免渲染器中渲染
         *
         * @param mediaFrame 媒体帧
         * @return false 则不进行渲染，true 反之
         */
        fun accept(mediaFrame: MediaFrame?): Boolean
    }

    /**
     * 渲染状态监听，开始播放，结束播放
     */
    interface RenderStatusObserver {
        /**
         * 开始播放
         */
        fun onStart()

        /**
         * 回调播放结束
         */
        fun onComplete()
    }

    /**
     * Receives (width, height) only when onPixelSizeChanged sees a size that differs from the last
     * one stored.
     */
    var onVideoSizeChanged: Consumer<Pair<Int, Int>>? = null

    //region states

    /**
     * 播放 UTC 时间戳回调
     */
    var onTimestampUpdate: Consumer<Long>? = null

    /**
     * Fed from the internal render's relative timestamp, while onTimestampUpdate receives its UTC
     * timestamp.
     */
    var onOriginalTimestampUpdate: Consumer<Long>? = null


    /**
     * The setter pushes the mode to the internal render; the initial default is not pushed,
     * because an initializer does not run the setter.
     */
    var audioOutputChannel: AudioMode = AudioMode.MODE_NORMAL
        set(value) {
            field = value
            internalMediaRender.audioOutputChannel = value
        }

    /**
     * 视频延迟
     */
    var onVideoDelayUpdate: Consumer<Double>? = null

    /**
     * Its callbacks are posted on the main looper through renderStatusHandler.
     */
    var renderStatusObserver: RenderStatusObserver? = null

    /**
     *  TextureView.SurfaceTextureListener  UI Living  通知
     */
    var surfaceTextureListener: TextureView.SurfaceTextureListener? = null
    // endregion

    var videoFrameFilter: MediaFrameFilter? = null

    //region render enable states
    /**
     *
     * 播放流程：1、音视频编解码渲染 2、控制 MediaSource 的采集与 "停采"
     *
     *  是否播放
     */
    var playEnable = true
        /**
         * Changed only by play(); renderVideo and renderAudio drop frames while it is false, and
         * reset restores it.
         */
        private set

    /**
     * 静音 true  默认不静音
     */
    var muted = false
        private set

    /**
     * audio 解码与 渲染控制
     */
    var audioEnabled = true
        private set

    /**
     * The setter forwards the value to the internal render.
     */
    var videoCapabilityEnable = false
        set(value) {
            field = value
            internalMediaRender.videoCapabilityEnable = value
        }
    //endregion

    /**
     * 若无确定场景，不建议使用
     */
    @Deprecated("Use 'playEnable' instead", level = DeprecationLevel.WARNING)
    var videoRenderEnabled = true
        private set

    /**
     *若无确定场景，不建议使用
     */
    @Deprecated("Use 'muted' instead", level = DeprecationLevel.WARNING)
    var audioRenderEnabled = true
        private set

    /**
     * Read by resizeInternal: RATIO fits the video inside the parent, and FILL takes the parent's
     * full size.
     */
    private var scaleMode = ScaleMode.RATIO

    /**
     * Degrees, one of 0, 90, 180 or 270; 90 and 270 swap width and height in resizeInternal.
     */
    private var rotation = 0

    var context: Context

    /**
     * 显示窗口
     */
    private var textureView: TextureView

    /**
     * 初始化原视频宽度
     */
    private var originalVideoWidth: Int = 0

    /**
     *  初始化原视频高度
     */
    private var originalVideoHeight: Int = 0

    /**
     * Assigned in initInternal, which both constructors call, so it is set before any public
     * method can run.
     */
    private lateinit var internalMediaRender: MediaRender

    var mediaSource: MediaSource

    private var speed = Speed.x1

    /**
     * Both handlers post to the main looper: mainHandler serves the first-frame observer and the
     * surface restart, renderStatusHandler the start and complete notifications.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val renderStatusHandler = Handler(Looper.getMainLooper())

    //录制
    private var scale: Float = 1f

    /**
     * Set by an end frame and cleared by the next regular frame; onRenderEnd reads it to decide
     * whether playback completed.
     */
    private var receiveVideoEnd = false

    /**
     * Makes onStart and onComplete fire only on a change between playing and not playing, not on
     * every callback.
     */
    var playing = false
        private set

    /**
     * Filled from address() in initInternal and prepended to log lines so that several instances
     * can be told apart.
     */
    private var instanceIdentity = ""

    /**
     * Held as one instance so that play(false) can unobserve the same consumer that was observed
     * earlier.
     */
    private val onVideoFrameReceived = Consumer<MediaFrame> {
        val filter = videoFrameFilter
        if (filter == null || filter.accept(it)) {
            renderVideo(it)
        }
    }

    /**
     * The audio subscription is not removed by play(false); renderAudio drops audio frames through
     * its playEnable check instead.
     */
    private val onAudioFrameReceived = Consumer<MediaFrame> { renderAudio(it) }

    /**
     * Last non-zero codec id seen, used only to log when the codec changes.
     */
    private var codecId = 0

    private var onFirstFrameRendered: Observer? = null
    /**
     * Set on surface destruction and cleared when a surface becomes available; renderVideo reads
     * it together with isAvailable.
     */
    private var textureViewDestroyed = false

    // region System interfaces implement.
    private fun surfaceTextureListener(): TextureView.SurfaceTextureListener {
        // Each callback informs the internal render before the external surfaceTextureListener, so
        // the renderer holds or drops the surface before outside code reacts.
        return object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                info("[onSurfaceTextureAvailable] $width x $height, surface = $surface")
                textureViewDestroyed = false
                internalMediaRender.onSurfaceTextureAvailable(textureView, surface, width, height)
                surfaceTextureListener?.onSurfaceTextureAvailable(surface, width, height)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                info("[onSurfaceTextureSizeChanged] $width x $height, surface = $surface")
                surfaceTextureListener?.onSurfaceTextureSizeChanged(surface, width, height)

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                info("[onSurfaceTextureDestroyed] surface = $surface")
                internalMediaRender.onSurfaceTextureDestroyed(surface)
                // renderVideo starts dropping frames once this is true and the view reports no
                // available surface.
                textureViewDestroyed = true
                surfaceTextureListener?.onSurfaceTextureDestroyed(surface)

                // 返回 false，SurfaceTexture 不由 TextureView 释放
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                surfaceTextureListener?.onSurfaceTextureUpdated(surface)
            }
        }
    }
    //endregion

    //region Initializing
    constructor(context: Context, mediaSource: MediaSource) {
        // Creates a ForceSizeTextureView, which is the only view type whose size resizeInternal
        // can force.
        this.context = context
        this.mediaSource = mediaSource
        textureView = ForceSizeTextureView(context)
        initInternal()
    }

    constructor(context: Context, mediaSource: MediaSource, textureView: TextureView) {
        this.context = context
        this.mediaSource = mediaSource
        this.textureView = textureView
        initInternal()
    }

    /**
     * Subscribes to frames before the internal render exists; a frame delivered at once still
     * returns early, because the view has no parent yet.
     */
    private fun initInternal() {
        instanceIdentity = address()
        info("[init] ...")
        info("[init]     |__ context: $context")
        info("[init]     |__ mediaSource: $mediaSource")
        info("[init]     |__ textureView: $textureView")
        info("[init]     |__ rotation: $rotation")

        mediaSource.observeVideoFrame(onVideoFrameReceived)
        mediaSource.observeAudioFrame(onAudioFrameReceived)

        textureView.rotation = rotation.toFloat()
        textureView.surfaceTextureListener = surfaceTextureListener()
        internalMediaRender = DeprecatedMediaRender(context, textureView)

        internalMediaRender.deviceId = mediaSource.deviceId

        internalMediaRender.playType = mediaSource.playType()

        // On the first size report of a connection, the time since the start stored in
        // Camera.connectStartTimeMap is added to the statistic, and the entry is then removed so
        // later reports omit it. For example, a start at 1000 ms and a report at 3500 ms give 2500
        // ms.
        internalMediaRender.onVideoSizeChanged = Consumer {
            var tips = ""
            val startTimeMap = Camera.connectStartTimeMap
            if (startTimeMap.containsKey(mediaSource.deviceId)) {
                val duration: Long = System.currentTimeMillis() - startTimeMap[mediaSource.deviceId]!!
                tips = ", 连接出图，总耗时 $duration 毫秒"
                try {
                    startTimeMap.remove(mediaSource.deviceId)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            Statistics.create("client_media_monitor", "首帧画面出现")
                    .deviceId(mediaSource.deviceId)
                    .ext("画面尺寸 ${it.first} x ${it.second}$tips")
                    .enqueue()

            onPixelSizeChanged(it.first, it.second)
        }

        internalMediaRender.onPlayerRelativeTimestampUpdate = Consumer {
            onOriginalTimestampUpdate?.accept(it)
        }

        internalMediaRender.onPlayerUtcTimestampUpdate = Consumer {
            onTimestampUpdate?.accept(it)
        }

        internalMediaRender.onPlayerDelayUpdate = Consumer {
            onVideoDelayUpdate?.accept(it)
        }

        internalMediaRender.onPlayStart = Consumer {
            onRenderStart()
        }

        internalMediaRender.onPlayEnd = Consumer {
            onRenderEnd()
        }

        internalMediaRender.onPlayReset = Consumer {
            onPlayerReset()
        }

        // Message codes from the renderer go back to the source's own onMessageCode consumer.
        internalMediaRender.onMessageCodeCallback = Consumer {
            mediaSource.onMessageCode?.accept(it)
        }
    }
    //endregion

    fun setOnMediaScaleChangedListener(onMediaScaleChangedListener: OnMediaScaleChangedListener) {
        internalMediaRender.setOnMediaScaleChangedListener(onMediaScaleChangedListener)
    }

    fun setAvSyncController(avSyncControl: AvSyncController) {
        internalMediaRender.setAvSyncController(avSyncControl)
    }

    /**
     * Throws when the view already has a parent; no resize happens here, so sizing waits for the
     * next size report or resize call.
     */
    fun attach(parentView: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        info("[attach] parent: $parentView")
        if (textureView.parent != null) {
            throw IllegalStateException("textureView already attached before.")
        }

        parentView.addView(textureView, layoutParams)

        info("[attach]   |__ Done.")
    }

    /**
     * Zeroing the stored size makes the next report count as new, so a later attach gets resized
     * even when the video size is unchanged.
     */
    fun detach() {
        info("[detach] parent: ${textureView.parent}")
        originalVideoWidth = 0
        originalVideoHeight = 0
        val parent = textureView.parent
        if (parent is ViewGroup) {
            parent.removeView(textureView)
            info("[detach]   |__ Done.")
        }
    }

    fun pause() {
        internalMediaRender.pause()
    }

    fun resume() {
        internalMediaRender.resume()
    }

    /**
     * Maps the enum to degrees, rotates the view and re-lays it out, because a quarter turn swaps
     * the fitted width and height.
     */
    fun setRotation(rotation: Rotation) {
        info("[setRotation] $rotation")
        this.rotation = when (rotation) {
            Rotation.CW_0 -> 0
            Rotation.CW_90 -> 90
            Rotation.CW_180 -> 180
            Rotation.CW_270 -> 270
        }

        textureView.rotation = this.rotation.toFloat()
        resize()
    }

    fun setScaleMode(mode: ScaleMode) {
        info("[setScaleMode] $mode")
        scaleMode = mode
        resize()
    }

    /**
     * Posting to the parent delays sizing until the parent has handled pending work; while
     * detached nothing happens.
     */
    fun resize() {
        val parent = textureView.parent
        if (parent is ViewGroup) {
            parent.post {
                info("[resize] internal...")
                resizeInternal()
            }
        } else {
            info("[resize] Not attached.")
        }
    }

    /**
     * Reads the decoded size from the internal render and stops when it is not yet known, as with
     * 0 x 0 before the first frame.
     */
    private fun resizeInternal() {
        info("[resizeInternal] ...")

        if (textureView.parent == null) {
            info("[resizeInternal] Not attached")
            return
        }

        val vw = internalMediaRender.pixelWidth
        val vh = internalMediaRender.pixelHeight

        if (vw <= 0 || vh <= 0) {
            info("[resizeInternal] Origin size not ready")
            return
        }

        // For 90 or 270 the displayed width is the video height, so the ratio is taken from the
        // swapped pair.
        val rotationReverse = rotation == 90 || rotation == 270
        val oVW = if (rotationReverse) vh else vw
        val oVH = if (rotationReverse) vw else vh
        val originVideoRatio = oVW * 1.0f / oVH

        val parentView = textureView.parent as View

        info("[resizeInternal]  |__ pixel-size = $vw x $vh, reverse = $rotationReverse")
        info("[resizeInternal]  |__ aspectRatio = $originVideoRatio")
        info("[resizeInternal]  |__ parentView = $parentView")
        info("[resizeInternal]  |__ scaleMode = $scaleMode")

        // A second post, so the parent's measured size is read after layout.
        textureView.post {

            val pw = parentView.measuredWidth
            val ph = parentView.measuredHeight
            info("[resizeInternal]  |__ pW = $pw")
            info("[resizeInternal]  |__ pH = $ph")

            var targetWidth: Int
            var targetHeight: Int
            // Example: the parent is 1080x1920 and a 1920x1080 video is at rotation 0, so the
            // ratio is about 1.78 and pw/ratio is 607. Because 1920 > 607, the target is 1080 wide
            // by 607 high before toEven. At rotation 90 the ratio is 0.5625 and pw/ratio is 1920,
            // which is not less than ph, so the target becomes 1920 high by 1080 wide.
            if (scaleMode == ScaleMode.RATIO) {
                if (ph > (pw / originVideoRatio).toInt()) {
                    targetWidth = pw
                    targetHeight = (pw / originVideoRatio).toInt()
                } else {
                    targetHeight = ph
                    targetWidth = (ph * originVideoRatio).toInt()
                }
            } else {
                targetWidth = pw
                targetHeight = ph
            }

            // 宽高按双数对齐
            targetWidth = targetWidth.toEven()
            targetHeight = targetHeight.toEven()

            val layoutParams = textureView.layoutParams
            // Layout params describe the view before its rotation, so for 90 and 270 the target is
            // swapped back. A 1080x1920 target becomes 1920x1080 params, which show as 1080x1920
            // once rotated.
            layoutParams.width = if (rotationReverse) targetHeight else targetWidth
            layoutParams.height = if (rotationReverse) targetWidth else targetHeight

            if (textureView is ForceSizeTextureView) {
                (textureView as ForceSizeTextureView).setCustomWidth(layoutParams.width)
                (textureView as ForceSizeTextureView).setCustomHeight(layoutParams.height)
                info("[resizeInternal]  |__ size configured : $targetWidth x $targetHeight")
            } else {
                info("[resizeInternal]  |__ size-not-set")
            }

            // The renderer learns the display size before the new params are applied, and
            // assigning them again requests a relayout.
            internalMediaRender.setDisplaySize(layoutParams.width, layoutParams.height)
            textureView.layoutParams = layoutParams
        }
    }

    //region 播放相关管理
    fun reset() {
        // Stops playback, resets the renderer, then restores whatever playEnable held before, so a
        // stopped renderer stays stopped.
        originalVideoWidth = 0
        originalVideoHeight = 0

        info("[reset] ...")
        val shouldResumePlay = playEnable
        info("[reset]  |__ shouldResumePlay = $shouldResumePlay")

        play(false)

        internalMediaRender.reset()

        play(shouldResumePlay)

        info("[reset]  |__ Done.")
    }

    /**
     * After reset, the view is removed and re-added with its own layout params. Removing it first
     * keeps attach from throwing, and the removal makes the TextureView go through its surface
     * destroyed and available callbacks.
     */
    private fun restartSurfaceTexture() {
        info("[restartSurfaceTexture] ")

        reset()

        val parent = textureView.parent
        if (parent is ViewGroup) {
            val layoutParams = textureView.layoutParams
            parent.removeView(textureView)
            attach(parent, layoutParams)
        }
    }

    /**
     * Records the flag and passes it to the renderer; unlike play, it leaves the subscriptions
     * unchanged.
     */
    fun mute(audioMute: Boolean) {
        info("[mute] $audioMute")
        muted = audioMute
        internalMediaRender.mute(audioMute)
    }


    /**
     * 控制音频的解码与渲染
     */
    fun enableAudio(enable: Boolean) {
        TGLog.i(TAG, "[enableAudio] audioEnabled $enable")
        audioEnabled = enable
        internalMediaRender.enableAudio(audioEnabled)
        enableAudioRenderInternal(audioEnabled)
    }

    private fun enableAudioRenderInternal(enable: Boolean) {
        info("[enableAudioRenderInternal] $enable audioEnabled $audioEnabled")
        internalMediaRender.enableAudioRenderInternal(enable)
    }

    /**
     * 播放控制
     */
    fun play(enable: Boolean) {
        // Enabling subscribes the video consumer and disabling unsubscribes it. The audio render
        // switch then follows the play flag, not audioEnabled.
        info("[play] $enable")
        playEnable = enable
        if (enable) {
            mediaSource.observeVideoFrame(onVideoFrameReceived)
        } else {
            mediaSource.unObserveVideoFrame(onVideoFrameReceived)
        }

        internalMediaRender.play(enable)

        enableAudioRenderInternal(enable)
    }

    fun screenshot(): Bitmap? {
        return internalMediaRender.screenshot(textureView)
    }

    fun screenRecord(): DeviceScreenRecord {
        return internalMediaRender.screenRecord()
    }

    /**
     * Only one observer is kept, and a later call replaces it. It runs on the main thread each
     * time the pixel size changes to a new value, not only the first time.
     */
    fun observeFirstFrameRendered(onFirstFrameRendered: Observer) {
        info("[observeFirstFrameRendered] $onFirstFrameRendered")
        this.onFirstFrameRendered = onFirstFrameRendered
    }
    //endregion
    //region private

    fun setSpeed(speed: Speed) {
        this.speed = speed
        internalMediaRender.setPlaySpeed(speed)
    }

    /**
     * end-frame 回调播放结束
     */
    private fun renderVideo(mediaFrame: MediaFrame) {
        if (!playEnable) {
            return
        }
        if (textureView.parent == null) {
            return
        }
        if (mediaFrame.data.isSpeed) {
            info("[renderVideo] speed-changed-frame.")
            setSpeed(mediaSource.currentSpeed())
            return
        }
        if (mediaFrame.data.isEnd) {
            receiveVideoEnd = true
            info("[renderVideo] receive end-frame")
            return
        }
        if (receiveVideoEnd) {
            receiveVideoEnd = false
            info("[renderVideo] new video frame arrived")
        }

        if (mediaSource.currentSpeed() != speed) {
            info("[renderVideo] update speed")
            setSpeed(mediaSource.currentSpeed())
        }

        val mediaCodecId = mediaFrame.data.mediaCodec
        if (codecId != mediaCodecId) {
            info("[renderVideo] codec = $mediaCodecId")
        }
        if (mediaCodecId == 0) {
            return
        }
        codecId = mediaCodecId

        // A frame is dropped only if the surface is unavailable and was also destroyed; before the
        // first available callback, frames still reach the renderer.
        if (!textureView.isAvailable && textureViewDestroyed) {
            TGLog.d(TAG, "[$instanceIdentity][renderVideo] textureView not available")
            return
        }

        internalMediaRender.addVideo(mediaFrame.data)
    }
//endregion

    //region 录像 --》 caller 直接调用

    /**
     * MediaRender 录制
     */
    fun setRecordScale(scale: Float) {
        // Stored and forwarded to the renderer's recording.
        this.scale = scale
        internalMediaRender.setRecordScale(scale)
    }

    /**
     * Audio passes only the play and parent checks; it gets no filter and no speed or end frame
     * handling.
     */
    private fun renderAudio(mediaFrame: MediaFrame) {
        if (!playEnable) {
            return
        }
        if (textureView.parent == null) {
            return
        }
        internalMediaRender.addAudio(mediaFrame.data)
    }


    /**
     * An unchanged size is ignored. Otherwise the size is stored, a resize is posted, the
     * first-frame observer is posted to the main thread, and onVideoSizeChanged is called at once
     * on the calling thread.
     */
    private fun onPixelSizeChanged(currentVideoWidth: Int, currentVideoHeight: Int) {
        if (originalVideoWidth == currentVideoWidth && originalVideoHeight == currentVideoHeight) {
            info("[onPixelSizeChanged] already $currentVideoWidth x $currentVideoHeight")
            return
        }
        info("[onPixelSizeChanged] $currentVideoWidth x $currentVideoHeight")

        originalVideoWidth = currentVideoWidth
        originalVideoHeight = currentVideoHeight

        resize()

        mainHandler.post { onFirstFrameRendered?.onChanged() }
        onVideoSizeChanged?.accept(Pair(originalVideoWidth, originalVideoHeight))
    }

    private fun onPlayerReset() {
        info("[onMediaPlayerReset]")
        // The restart is posted to the main looper because it removes and re-adds a view.
        mainHandler.post { restartSurfaceTexture() }
    }


    /**
     * onStart and the decode-start statistic are sent only when playing turns from false to true.
     */
    private fun onRenderStart() {

        info("[onRenderStart]")

        if (!playing) {
            renderStatusHandler.post { renderStatusObserver?.onStart() }
            //首帧解码开始打点
            Statistics.create("client_media_player", "视频解码开始").enqueue()
        }
        playing = true
    }

    /**
     * Playback counts as complete if an end frame was seen or the play type is 2 or 3. onComplete
     * is posted only if playback was running.
     */
    private fun onRenderEnd() {

        val playTypeTmp = mediaSource.playType()

        info("[onRenderEnd] receiveVideoEnd: $receiveVideoEnd, playType: $playTypeTmp")
        if (receiveVideoEnd || playTypeTmp == 2 || playTypeTmp == 3) {
            if (playing) {
                renderStatusHandler.post { renderStatusObserver?.onComplete() }
            }
            playing = false
        }
    }

    private fun info(message: String?) {
        TGLog.i(TAG, "[$instanceIdentity]$message")
    }

    private fun error(message: String?) {
        TGLog.e(TAG, "[$instanceIdentity]$message")
    }

    enum class ScaleMode {
        RATIO, FILL
    }

    enum class Rotation {
        CW_0, CW_90, CW_180, CW_270
    }

    @Deprecated("Use 'play(Boolean)' instead.", level = DeprecationLevel.WARNING)
    fun enableVideoRender(enable: Boolean) {
        info("[enableVideoRender] $enable (Deprecated)")
        videoRenderEnabled = enable
        play(enable)
    }

    @Deprecated("Use 'mute(Boolean)' instead.", level = DeprecationLevel.WARNING)
    fun enableAudioRender(enable: Boolean) {
        info("[enableAudioRender] $enable (Deprecated)")
        audioRenderEnabled = enable
        mute(!enable)
    }

    //endregion private

}

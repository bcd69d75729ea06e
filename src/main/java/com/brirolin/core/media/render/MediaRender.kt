/*
 * Abstract base for a player that draws decoded frames onto a TextureView and plays audio.
 * Subclasses take frames through addVideo and addAudio and implement playback control, speed,
 * muting, screenshots, recording and surface lifecycle handling. This class holds the shared state
 * flags and the nullable callbacks through which play events, timestamps, delay, video size
 * changes and message codes reach the owner.
 */
package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.address
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.AvSyncController
import com.tg.data.media.OnMediaScaleChangedListener

abstract class MediaRender(context: Context, textureView: TextureView) {

    var onPlayStart: Consumer<Any>? = null

    var onPlayEnd: Consumer<Any>? = null

    var onPlayReset: Consumer<Any>? = null

    var onAudioDataDropped: Consumer<Boolean>? = null

    var onMessageCodeCallback: Consumer<MessageCode>? = null

    var onPlayerUtcTimestampUpdate: Consumer<Long>? = null

    var onPlayerRelativeTimestampUpdate: Consumer<Long>? = null

    var onPlayerDelayUpdate: Consumer<Double>? = null

    var onVideoSizeChanged: Consumer<Pair<Int, Int>>? = null

    var videoCapabilityEnable = false

    /**
     * Replaced in init with the result of address(); as a var, the owner may overwrite it later.
     */
    var instanceIdentity = ""

    var deviceId: String = ""

    abstract fun reset()

    /**
     * Set display size
     *
     * @param width width in pixel
     * @param height height in pixel
     */
    abstract fun setDisplaySize(width: Int, height: Int)

    /**
     * Defaults to x1. setPlaySpeed is abstract, so whether this field tracks the applied speed
     * depends on the subclass.
     */
    var speed = Speed.x1

    abstract fun setPlaySpeed(speed: Speed)

    /**
     * Get view pixel width in pixel
     *
     * @return pixel width
     */
    abstract val pixelWidth: Int

    /**
     * Get view pixel height in pixel
     *
     * @return pixel height
     */
    abstract val pixelHeight: Int

    var playEnable = true

    abstract fun pause()

    abstract fun resume()

    abstract fun play(enable: Boolean)

    abstract fun screenshot(textureView: TextureView): Bitmap?

    abstract fun setRecordScale(scale: Float)

    abstract fun screenRecord(): DeviceScreenRecord

    abstract fun mute(audioMute: Boolean)

    abstract fun setAvSyncController(avSyncControl: AvSyncController)

    /**
     * Takes the parameters of the TextureView surface-available callback plus the view itself.
     */
    abstract fun onSurfaceTextureAvailable(
        textureView: TextureView,
        surface: SurfaceTexture,
        width: Int,
        height: Int
    )

    abstract fun onSurfaceTextureDestroyed(surface: SurfaceTexture)

    var audioOutputChannel: AudioMode = AudioMode.MODE_NORMAL

    abstract fun setOnMediaScaleChangedListener(onMediaScaleChangedListener: OnMediaScaleChangedListener)

    var muted = false

    var enableAudio = true

    var playType = 0

    abstract fun enableAudioRenderInternal(enable: Boolean)

    abstract fun enableAudio(enable: Boolean)

    abstract fun addVideo(avFrames: AVFrames)

    abstract fun addAudio(avFrames: AVFrames)

    companion object {
        private const val TAG = "_MediaRender_"
    }

    var context: Context

    var textureView: TextureView

    init {
        this.context = context
        this.textureView = textureView
        // This runs after all the property initializers above, so the empty default of
        // instanceIdentity is always replaced before construction ends.
        instanceIdentity = address()
    }
}

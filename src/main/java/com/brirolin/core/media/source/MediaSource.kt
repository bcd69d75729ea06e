/*
 * Acts as a base media source that fans out frames to registered listeners: producers call
 * notifyVideoFrame, notifyAudioFrame or notifyExtendedData, and each call hands the item to every
 * Consumer in the matching set. Each set has its own lock, so registering, removing and delivering
 * on one stream are serialized while the three streams never block each other. The first-frame
 * observer fires from notifyVideoFrame while firstReceived is true, and that call clears the flag.
 * This class only stores the rest of its state for callers and subclasses to read: the produce
 * switch, the speed, the device id and the status callback.
 */
package com.brirolin.core.media.source

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.address
import com.brirolin.base.toolkit.functions.Observer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.appcommon.android.TGLog

/**
 * @description Media源
 */
open class MediaSource {

    companion object {
        const val TAG = "_MediaSource_"
    }

//    = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    /**
     * 设备ID
     */
    var deviceId: String = ""

    /**
     * 当前Source的Type
     */
    open fun playType(): Int = 0

    /**
     * 实例的唯一标识
     */
    val instanceIdentity: String = address()

    /**
     * 视频帧数据回调的Listener。将帧数据回调到[Consumer]
     */
    private val onReceiveVideoFrameListeners = HashSet<Consumer<MediaFrame>>()
    /**
     * Audio listeners, guarded by audioFrameNotifyLock; as a HashSet it holds a Consumer once
     * however often it is added, and delivery order is not defined.
     */
    private val onReceiveAudioFrameListeners = HashSet<Consumer<MediaFrame>>()
    /**
     * Extended-data listeners, guarded by extendedDataNotifyLock under the same
     * one-entry-per-Consumer rule.
     */
    private val onReceiveExtendedDataListeners = HashSet<Consumer<ExtendedData>>()

    /**
     * 消息码回调接口。将消息码回调到[Consumer]
     */
    var onMessageCode: Consumer<MessageCode>? = null

    /**
     * 视频/音频的生产开关
     */
    @Deprecated(message = "video and audio will be enable together, and NOT support separate control anymore, use\"produceEnabled\" instead", level = DeprecationLevel.WARNING)
    var videoEnabled: Boolean = false
    /**
     * Written only by enableAudioProduce and read only by isAudioProduceEnabled, independent of
     * produceEnabled.
     */
    @Deprecated(message = "video and audio will be enable together, and NOT support separate control anymore, use\"produceEnabled\" instead", level = DeprecationLevel.WARNING)
    var audioEnabled: Boolean = false
    /**
     * Single produce switch, false until enableProduce or enableVideoProduce turns it on.
     */
    var produceEnabled: Boolean = false

    /**
     * 是否尚未收到首帧数据
     */
    var firstReceived: Boolean = true

    /**
     * 首帧数据的回调接口。将首帧通知到[Observer]
     */
    var onFirstFrameDataReceived: Observer? = null

    /**
     * 用于获取Source状态的回调接口。将获取到的Source状态通知到[Consumer]
     */
    var sourceObtainStatusListener: Consumer<Ret>? = null

    /**
     * Separate monitors per stream, so a slow video listener never holds up audio or extended-data
     * delivery.
     */
    private val videoFrameNotifyLock = Any()
    private val audioFrameNotifyLock = Any()
    private val extendedDataNotifyLock = Any()

//    = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

    private val deviceMessageCodeLister = Consumer<MessageCode> { notifyMessageCode(it) }

//    = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

    var internalSpeed = Speed.x1
    /**
     * The base version only logs and stores the value that currentSpeed returns.
     */
    open fun setSpeed(speed: Speed) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setSpeed] $speed")
        internalSpeed = speed
    }

    /**
     * Returns Speed.x1 until setSpeed has been called.
     */
    fun currentSpeed(): Speed {
        return internalSpeed
    }

    /**
     * 启用产生 -- Source将产生数据
     */
    @Deprecated(message = "Video and audio are no longer controlled separately;. Use 'enableProduce' instead", replaceWith = ReplaceWith("enableProduce(Boolean)"))
    open fun enableVideoProduce(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableVideoProduce] enable = $enable")
        // Forwards through enableProduce so any subclass override of it also runs for this
        // deprecated entry point.
        enableProduce(enable)
    }

    @Deprecated(message = "Video and audio are no longer controlled separately; [ Please REMOVE it ]")
    open fun enableAudioProduce(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableAudioProduce] enable = $enable")
        // Touches only audioEnabled; produceEnabled keeps its value.
        audioEnabled = enable
    }

    /**
     * Subclasses that override this and still want the flag kept must call super, since
     * isProducingEnabled reads produceEnabled.
     */
    open fun enableProduce(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableProduce] $enable")
        produceEnabled = enable
    }

    /**
     * Reads produceEnabled, not videoEnabled, so it follows enableProduce.
     */
    @Deprecated(message = "Use 'isProducingEnabled()' instead", replaceWith = ReplaceWith("isProducingEnabled()"))
    fun isVideoProduceEnabled() = produceEnabled

    /**
     * Reads audioEnabled, which only enableAudioProduce changes, so it can differ from
     * isProducingEnabled.
     */
    @Deprecated(message = "Video and audio are no longer controlled separately; Use 'isProducingEnabled()' instead.", replaceWith = ReplaceWith("isProducingEnabled()"))
    fun isAudioProduceEnabled() = audioEnabled

    fun isProducingEnabled() = produceEnabled

    /**
     * Holds one observer: a new call replaces the old one and null removes it.
     */
    fun observeFirstFrameReceived(observer: Observer?) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeFirstFrameReceived] observer = $observer")
        onFirstFrameDataReceived = observer
    }

    /**
     * Holds one consumer: a new call replaces the old one and null clears it; this class never
     * invokes it itself.
     */
    fun observeSourceObtainStatus(consumer: Consumer<Ret>?) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeSourceObtainStatus] consumer = $consumer")
        sourceObtainStatusListener = consumer
    }

    /**
     * 注册"视频帧"通知回调
     */
    fun observeVideoFrame(l: Consumer<MediaFrame>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeVideoFrame] l = $l")
        // Adding a Consumer that is already present leaves the set unchanged, so one listener gets
        // each frame once.
        synchronized(videoFrameNotifyLock) {
            if (l !in onReceiveVideoFrameListeners) {
                onReceiveVideoFrameListeners.add(l)
            }
        }
    }

    /**
     * 解除"视频帧"通知回调
     */
    fun unObserveVideoFrame(l: Consumer<MediaFrame>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveVideoFrame] l = $l")
        synchronized(videoFrameNotifyLock) {
            // Removing an absent Consumer does nothing apart from the first log line.
            if (l in onReceiveVideoFrameListeners) {
                onReceiveVideoFrameListeners.remove(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveVideoFrame] removed: $l")
            }
        }
    }

    /**
     * 回调"视频帧"通知
     */
    fun notifyVideoFrame(avFrames: MediaFrame) {
        // Listeners run while the lock is held, so other threads wait on observe and unObserve
        // calls until every accept returns; a listener that adds or removes video listeners inside
        // accept changes the set during forEach.
        synchronized(videoFrameNotifyLock) {
            onReceiveVideoFrameListeners.forEach { it.accept(avFrames) }
        }
        // Runs after delivery and outside the lock. For example, with firstReceived at its initial
        // true, the first call fires the observer and then clears the flag, so later calls skip
        // it. Setting firstReceived back to true re-arms it.
        if (firstReceived) {
            onFirstFrameDataReceived?.onChanged()
        }
        // Cleared even when no observer is set, so an observer attached after the first video
        // frame is not called until firstReceived is reset.
        firstReceived = false
    }

    /**
     * 注册"音频帧"通知回调
     */
    fun observeAudioFrame(l: Consumer<MediaFrame>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeAudioFrame] l = $l")
        synchronized(audioFrameNotifyLock) {
            // Same single-entry rule as video, and it logs whether the listener was new.
            if (l !in onReceiveAudioFrameListeners) {
                onReceiveAudioFrameListeners.add(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeAudioFrame]   |___ Added.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeAudioFrame]   |___ Add Before.")
            }
        }
    }

    /**
     * 解除"音频帧"通知回调
     */
    fun unObserveAudioFrame(l: Consumer<MediaFrame>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveAudioFrame] l = $l")
        synchronized(audioFrameNotifyLock) {
            // Logs "Not Found." instead of failing when the Consumer was never registered.
            if (l in onReceiveAudioFrameListeners) {
                onReceiveAudioFrameListeners.remove(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveAudioFrame]   |___ Removed.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveAudioFrame]   |___ Not Found.")
            }
        }
    }

    /**
     * 回调"音频帧"通知
     */
    fun notifyAudioFrame(avFrames: MediaFrame) {
        // Audio delivery never touches firstReceived; only video frames count as the first frame.
        synchronized(audioFrameNotifyLock) {
            onReceiveAudioFrameListeners.forEach { it.accept(avFrames) }
        }
    }

    /**
     * 注册"ExtendedData数据帧"通知回调
     */
    fun observeExtendedData(l: Consumer<ExtendedData>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeExtendedData] l = $l")
        synchronized(extendedDataNotifyLock) {
            // Same single-entry rule as the other streams.
            if (l !in onReceiveExtendedDataListeners) {
                onReceiveExtendedDataListeners.add(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeExtendedData]   |___ Added.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeExtendedData]   |___ Add Before.")
            }
        }
    }

    /**
     * 解除"ExtendedData数据帧"通知回调
     */
    fun unObserveExtendedData(l: Consumer<ExtendedData>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveExtendedData] l = $l")
        synchronized(extendedDataNotifyLock) {
            // Logs "Not Found." when the Consumer is absent, leaving the set as it was.
            if (l in onReceiveExtendedDataListeners) {
                onReceiveExtendedDataListeners.remove(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveExtendedData]   |___ Removed.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveExtendedData]   |___ Not Found.")
            }
        }
    }

    /**
     * 回调"ExtendedData数据帧"通知
     */
    fun notifyExtendedData(extendedData: ExtendedData) {
        // Each ExtendedData object is handed as-is to every listener, so all of them get the same
        // byte arrays.
        synchronized(extendedDataNotifyLock) {
            onReceiveExtendedDataListeners.forEach { it.accept(extendedData) }
        }
    }

    /**
     * 回调"消息码"通知
     */
    private fun notifyMessageCode(messageCode: MessageCode) {
        // Drops the code when onMessageCode is null; deviceMessageCodeLister forwards each
        // MessageCode it accepts into this method.
        onMessageCode?.accept(messageCode)
    }
}

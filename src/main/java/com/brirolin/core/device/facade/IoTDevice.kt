package com.brirolin.core.device.facade

import androidx.core.util.Consumer
import com.brirolin.core.media.source.MediaFrame

/**
 * A device the app drives itself (see DeviceFacade.customizedIoTDevice): it reports its connect
 * state and frames, and receives the control events and the captured chat audio.
 */
interface IoTDevice {
    fun connectState(): ConnectStatus

    fun setOnConnectStateListener(listener: Consumer<ConnectStatus>?)

    fun setOnVideoFrameListener(listener: Consumer<MediaFrame>?)

    fun setOnAudioFrameListener(listener: Consumer<MediaFrame>?)

    fun onControlEvent(event: IoTControlEvent, extra: Any? = null)

    fun onChatAudioCaptured(data: ByteArray)
}

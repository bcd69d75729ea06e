/*
 * Drives live video for one camera stream, picked by cameraIndex, over a chosen transport channel,
 * replacing the parent's start, stop, resolution and key-frame paths. startVideo registers
 * internalDeprecatedFramesCallback under the channel in the camera's listener map, starts the live
 * show on that channel, then sends a stream-control command carrying cameraIndex and resolution.
 * stopVideo removes that map entry and stops the same channel. Unlike the parent, it sends no IoT
 * control events and installs no UTC timestamp listener.
 */
package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

open class ChannelDeviceLiveMediaSource(
    deviceFacade: DeviceFacade
) : DeviceLiveMediaSource(deviceFacade) {

    private companion object {
        const val TAG = "_MediaSource__Device_Live_Channel"
    }

    /**
     * Used as the key for both the listener map and startLiveShow/stopLiveShow, so it should stay
     * unchanged between startVideo and stopVideo.
     */
    var videoTransportChannel: Int = 2
    var cameraIndex: Int = 0

    override fun startVideo() {
        val camera = deviceFacade.cameraDoNotUseMe
        if (null == camera) {
            return
        }
        if (!camera.isConnected || camera.isRunningLiveVideo) {
            return
        }

        TGLog.i(
            TAG,
            "[$instanceIdentity][startVideo] resolution = $resolution, videoTransportChannel = $videoTransportChannel, cameraIndex = $cameraIndex"
        )
        // Registered before startLiveShow, so the callback is in place before the stream on this
        // channel starts.
        deviceFacade.cameraDoNotUseMe?.onICameraAVListenerMap?.put(
            videoTransportChannel,
            internalDeprecatedFramesCallback
        )
        camera.startLiveShow(videoTransportChannel, cameraIndex)
        CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
    }

    override fun stopVideo() {
        if (deviceFacade.connected()) {
            TGLog.i(TAG, "[$instanceIdentity][stopVideo] ")
            deviceFacade.cameraDoNotUseMe?.onICameraAVListenerMap?.remove(videoTransportChannel)
            deviceFacade.cameraDoNotUseMe?.stopLiveShow(videoTransportChannel)
        }
    }

    override fun autoObserverFrames(): Boolean {
        return false
    }

    override fun switchVideoResolution(resolutions: Int) {
        TGLog.i(TAG, "[$instanceIdentity][setVideoResolution] resolutions = $resolutions")
        resolution = resolutions
        val camera = deviceFacade.cameraDoNotUseMe
        if (camera != null && camera.isConnected) {
            TGLog.i(TAG, "[$instanceIdentity][setVideoResolution] resolution = $resolution")
            CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
        }
    }

    /**
     * Asks for a key frame by resending the stream-control command with the current cameraIndex
     * and resolution.
     */
    override fun requireKeyFrame() {
        val camera = deviceFacade.cameraDoNotUseMe

        if (camera != null && camera.isConnected) {
            TGLog.i(
                TAG,
                "[$instanceIdentity][requireKeyFrame] resolution = $resolution, cameraIndex = $cameraIndex"
            )
            CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
        }
    }
}

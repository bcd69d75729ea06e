/*
 * Drives a device's live stream as two views at once. startVideo opens the main and mini displays
 * on the camera and sends stream-control values for index 0 and index 1, and stopVideo closes both
 * displays. switchPiPVideoResolution changes only the index 1 value, which it keeps in
 * resolutionPiP so that a later startVideo reuses it.
 */
package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

import kotlin.DeprecationLevel

@Deprecated(message = "Use ChannelDeviceLiveMediaSource instead.", level = DeprecationLevel.ERROR)
class PiPDeviceLiveMediaSource(
  deviceFacade: DeviceFacade
) : DeviceLiveMediaSource(deviceFacade) {

  /**
   * Stream-control value for index 1. Each switchPiPVideoResolution call replaces it, even while
   * the camera is disconnected.
   */
  private var resolutionPiP = 5

  override fun startVideo() {
    deviceFacade.cameraDoNotUseMe?.let {
      // Runs only when connected and no live video is already running, so a repeated call sends
      // nothing.
      if (it.isConnected && !it.isRunningLiveVideo) {
        TGLog.i(TAG, "[startVideo] resolution = $resolution")
        it.startShow()
        it.startShowMini()
        CameraCMDHelper(it).setStreamCtrlCMD(0, resolution)
        CameraCMDHelper(it).setStreamCtrlCMD(1, resolutionPiP)
      }
    }
  }

  override fun stopVideo() {
    if (deviceFacade.connected()) {
      TGLog.i(TAG, "[stopVideo] ")
      deviceFacade.cameraDoNotUseMe?.let {
        it.stopShow()
      }
      deviceFacade.cameraDoNotUseMe?.let {
        it.stopShowMini()
      }
    }
  }

  fun switchPiPVideoResolution(resolutions: Int) {
    TGLog.i(TAG, "[switchPiPVideoResolution] resolutions = $resolutions")
    resolutionPiP = resolutions
    deviceFacade.cameraDoNotUseMe?.let {
      if (it.isConnected) {
        TGLog.i(TAG, "[switchPiPVideoResolution] resolutionPiP = $resolutionPiP")
        CameraCMDHelper(it).setStreamCtrlCMD(1, resolutionPiP)
      }
    }
  }

  private companion object {
    private const val TAG = "_MediaSource_Live_PiP_"
  }
}

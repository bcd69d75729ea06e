/*
 * Runs live video for a set of channel indices on the device's shared channel, alongside the base
 * live stream. startVideo starts the base stream first and then each stored index. stopVideo stops
 * each index before stopping the base stream. startVideoOnShareChannel and stopVideoOnShareChannel
 * add or remove an index and act on it at once. indexLock keeps those changes from racing with
 * loops over the set.
 */
package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

open class SharedChannelDeviceLiveMediaSource(
  deviceFacade: DeviceFacade
) : DeviceLiveMediaSource(deviceFacade) {

  /**
   * Starts with 0, so a new instance also opens channel 0 on the shared channel in startVideo.
   * Because it is a set, an index that is added twice is stored once.
   */
  val cameraIndexSet = hashSetOf<Int>().apply {
    add(0) // 默認主 channel 會開流
  }

  private val indexLock = Any()

  override fun startVideo() {
    super.startVideo()
    synchronized(indexLock) {
      cameraIndexSet.forEach { cameraIndex ->
        startVideoOnShareChannelInternal(cameraIndex)
      }
    }
  }

  override fun stopVideo() {
    synchronized(indexLock) {
      cameraIndexSet.forEach { cameraIndex ->
        stopVideoOnShareChannelInternal(cameraIndex)
      }
    }
    super.stopVideo()
  }

  /**
   * 開啟共享通道相機視頻
   *
   * @param cameraIndex 相機通道索引
   */
  fun startVideoOnShareChannel(cameraIndex: Int) {
    synchronized(indexLock) { cameraIndexSet.add(cameraIndex) }
    // Runs outside the lock without checking for a connection. If cameraDoNotUseMe is null,
    // nothing is sent, but the index stays stored for the next startVideo.
    startVideoOnShareChannelInternal(cameraIndex)
  }

  fun stopVideoOnShareChannel(cameraIndex: Int) {
    synchronized(indexLock) { cameraIndexSet.remove(cameraIndex) }
    stopVideoOnShareChannelInternal(cameraIndex)
  }

  private fun startVideoOnShareChannelInternal(cameraIndex: Int) {
    deviceFacade.cameraDoNotUseMe?.let { camera ->
      camera.startShowOnSharedChannel(cameraIndex)
      CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
    }
  }

  /**
   * Stores the value in the single resolution field, which startVideo and requireKeyFrame later
   * send for every index. It sends the value now only to the given index, and only while the
   * camera is connected.
   */
  open fun switchVideoResolution(cameraIndex: Int, resolutions: Int) {
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][setVideoResolution] current cameraIndex = $cameraIndex , resolution = $resolution")
    resolution = resolutions

    deviceFacade.cameraDoNotUseMe?.let { camera ->
      if (camera.isConnected) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setVideoResolution] cameraIndex = $cameraIndex , resolution = $resolution")
        CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
      }
    }
  }

  override fun requireKeyFrame() {
    synchronized(indexLock) {
      cameraIndexSet.forEach { cameraIndex ->
        deviceFacade.cameraDoNotUseMe?.let { camera ->
          if (camera.isConnected) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][requireKeyFrame] cameraIndex = $cameraIndex , resolution = $resolution")
            CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
          }
        }
      }
    }
  }

  private fun stopVideoOnShareChannelInternal(cameraIndex: Int) {
    deviceFacade.cameraDoNotUseMe?.let {
      it.stopShowOnSharedChannel(cameraIndex)
    }
  }

  private companion object {
    private const val TAG = "_MediaSource__Device_Live_Shared_Channel"
  }
}

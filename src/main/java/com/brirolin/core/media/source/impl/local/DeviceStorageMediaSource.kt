/*
 * Plays back recordings stored on the device for one channel. seek and seekNewChannel store a
 * start time and call enableVideoProduce. startVideo then attaches a playback listener and a
 * finished callback to the camera, plays from seekTime and reapplies the current speed.
 * stopVideoChannel detaches both and stops that channel. The listener turns each UTC seconds
 * timestamp into milliseconds, hands it to onReceiveNextPart and stores it as starterUtcTimestamp,
 * while the finished callback pushes an End frame. pause and resume flip a local flag and send
 * instruction 794 with differing content.
 */
package com.brirolin.core.media.source.impl.local

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.functions.Observer
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.IoTControlEvent
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.impl.DeviceMediaSource
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog
import com.tg.data.media.OnICameraPlaybackListener

import java.util.Calendar
import java.util.Date

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class DeviceStorageMediaSource(
  deviceFacade: DeviceFacade
) : DeviceMediaSource(deviceFacade) {

  enum class ProductionMode {
    CONTINUOUS,
    SINGLE
  }

  /**
   * Channel sent with every playback, speed, pause and resume instruction.
   */
  var cameraIndex = 0

  /**
   * Receives the millisecond time of each UTC time frame; for example, utcSeconds 12 arrives as
   * 12000.
   */
  var onReceiveNextPart: Consumer<Long>? = null

  private var paused: Boolean = false

  /**
   * Defaults to todayStartTime, which is read once at construction, so it is the current date with
   * hour, minute and second set to zero. startVideo plays nothing while this value is not above 0.
   */
  private var seekTime = todayStartTime

  /**
   * SINGLE passes true to playback_PlayRecord and CONTINUOUS passes false. It is read only in
   * startVideo, so a change takes effect at the next start.
   */
  var productionMode: ProductionMode = ProductionMode.CONTINUOUS

  /**
   * Attached in startVideo and cleared in stopVideoChannel. It tells consumers that playback ended
   * by notifying an End frame.
   */
  private val onEventVideoTransportFinished = Observer {
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][OnEventVideoTransportFinished]")
    notifyVideoFrame(MediaFrame.End())
  }

  @Deprecated(
    "Use onReceiveNextPart instead",
    replaceWith = ReplaceWith(".onReceiveNextPart = xxx"),
    level = DeprecationLevel.ERROR
  )
  fun observeOnNextPartStarted(onReceiveNextPart: Consumer<Long>) {
    this.onReceiveNextPart = onReceiveNextPart
  }

  /**
   * Reports only the local flag. The flag is set before the instruction is sent and is not
   * reverted when the response reports an error.
   */
  fun paused(): Boolean = paused

  fun pause() {
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][pause] ")
    this.paused = true
    instructPause()
  }

  fun resume() {
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][resume] ")
    this.paused = false
    instructResume()
  }

  // 发送暂停指令
  private fun instructPause() {
    // The send callback only logs the outcome, so a failed pause shows up only in the log.
    deviceFacade.instruct
      .create(794)
      .data(
        AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0, 0, 0, 0L, cameraIndex)
      ).send {
        if (it.success) {
          TGLog.i(TAG, "[instructPause][onResponse] success")
        } else {
          TGLog.i(TAG, "[instructPause][onResponse] error ${it.code}, ${it.message}")
        }
      }
    TGLog.i(TAG, "[instructPause] sent.")
  }

  private fun instructResume() {
    deviceFacade.instruct
      .create(794)
      .data(
        AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0, 8, 0, 0L, cameraIndex)
      ).send {
        if (it.success) {
          TGLog.i(TAG, "[instructResume][onResponse] success")
        } else {
          TGLog.i(TAG, "[instructResume][onResponse] error ${it.code}, ${it.message}")
        }
      }
    TGLog.i(TAG, "[instructResume] sent.")
  }

  fun seekNewChannel(time: Long, channel: Int) {
    // The old channel is stopped before cameraIndex is replaced, because stopVideoChannel must
    // target the channel the playback was started on.
    stopVideoChannel(cameraIndex)
    cameraIndex = channel
    seekTime = time
    TGLog.i(TAG, "CameraLog#Cs2 Video  [$instanceIdentity][$deviceId][seek] $time ( ${time.asTime()} ) ")
    enableVideoProduce(true)
  }

  fun seek(time: Long) {
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] $time ( ${time.asTime()} )")
    seekTime = time

    // Buffered frames from the earlier position are cleared only while connected, before playback
    // restarts through enableVideoProduce.
    deviceFacade.cameraDoNotUseMe?.let {
      if (it.isConnected) {
        it.playback_clearBuffer()
      }
    }

    deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_PLAYBACK_SEEK, time)
    enableVideoProduce(true)
  }

  override fun setSpeed(speed: Speed) {
    super.setSpeed(speed)
    // The base class gets the speed first, so it is kept even when nothing is sent. startVideo
    // later passes it back through setSpeed(internalSpeed).
    if (!produceEnabled) {
      TGLog.i(TAG, "[$instanceIdentity][$deviceId][setSpeed] video not enabled.")
      return
    }
    val speedValue = speed.toValue()
    deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_PLAYBACK_SPEED_CHANGE, speedValue)

    deviceFacade.cameraDoNotUseMe?.let {
      if (it.isConnected) {
        deviceFacade.cameraDoNotUseMe?.playback_speed(speedValue, cameraIndex)
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setSpeed] instruction sent, speedValue = $speedValue")
      }
    }
  }

  override fun playType(): Int = 3

  override fun startVideo() {
    deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_PLAYBACK_VIDEO_START, seekTime)

    deviceFacade.cameraDoNotUseMe?.let {
      // Requires a connection and a seekTime above 0. Otherwise no listener is attached and
      // nothing plays, though the IoT start event above was already sent.
      if (it.isConnected && seekTime > 0L) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][startVideo] seekTime = $seekTime, productionMode = $productionMode")
        it.setPlaybackListener(playbackListener)
        it.onEventVideoPlaybackFinished = onEventVideoTransportFinished
        it.playback_PlayRecord(
          seekTime,
          productionMode == ProductionMode.SINGLE,
          cameraIndex
        )
        // Reapplies the last speed given to setSpeed, so the new playback runs at that speed from
        // its start.
        setSpeed(internalSpeed)
      }
    }
  }

  private fun stopVideoChannel(channel: Int) {
    deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_PLAYBACK_VIDEO_END)
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopVideo] ")
    // When disconnected, only the IoT end event goes out, and the listener and finished callback
    // stay attached to the camera.
    if (deviceFacade.connected()) {
      deviceFacade.cameraDoNotUseMe?.setPlaybackListener(null)
      deviceFacade.cameraDoNotUseMe?.playback_stopShow(channel)
      deviceFacade.cameraDoNotUseMe?.onEventVideoPlaybackFinished = null
      TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopVideo] instruction sent.")
    } else {
      TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopVideo] not connected.")
    }
  }

  override fun stopVideo() {
    stopVideoChannel(cameraIndex)
  }

  override fun startAudio() {
    deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_PLAYBACK_AUDIO_START)
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][startAudio] ")
    deviceFacade.cameraDoNotUseMe?.let {
      if (it.isConnected) {
        it.startAudio()
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][startAudio] instruction sent.")
      } else {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][startAudio] not connected.")
      }
    }
  }

  override fun stopAudio() {
    deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_PLAYBACK_AUDIO_END)
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopAudio] ")
    if (deviceFacade.connected()) {
      deviceFacade.cameraDoNotUseMe?.stopAudio()
      TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopAudio] instruction sent.")
    } else {
      TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopAudio] not connected.")
    }
  }

  private val playbackListener: OnICameraPlaybackListener = object : OnICameraPlaybackListener {

    override fun onUtcTimestampUpdate(utcSeconds: Long) {
      val currentTimestamp = utcSeconds * 1000L
      Statistics.create("client_media_monitor", "收到了时间帧")
        .deviceId(deviceId)
        .ext("UTC时间定位帧: ${currentTimestamp.asTime()}")
        .enqueue()
      val format = DateUtil.getStrToTime(currentTimestamp)
      TGLog.i(TAG, "[$instanceIdentity][$deviceId][OnDeviceSeek][onUtcTimestampUpdate] format = $format   ($currentTimestamp)")
      onReceiveNextPart?.accept(currentTimestamp)
      starterUtcTimestamp = currentTimestamp
    }
  }

  private val todayStartTime: Long
    get() {
      val calendar = Calendar.getInstance()
      calendar.time = Date()
      calendar[Calendar.HOUR_OF_DAY] = 0
      calendar[Calendar.MINUTE] = 0
      calendar[Calendar.SECOND] = 0
      return calendar.time.time
    }

  private companion object {
    private const val TAG = "_MediaSource_Local_"
  }

  init {
    TGLog.i(TAG, "[$instanceIdentity][$deviceId][init] created.")
  }
}

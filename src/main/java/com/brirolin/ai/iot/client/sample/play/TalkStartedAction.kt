/*
 * Reports the result of starting talk. On success it chooses a tip from the device's AEC support
 * and the forced communication-mode flag, then updates the mic icon. On failure it stops video and
 * audio capture and shows the mic-off icon.
 */
package com.brirolin.ai.iot.client.sample.play

import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.captor.MediaCaptor
import com.tg.data.media.AudioRecorder

internal class TalkStartedAction(
  private val result: Ret,
  private val activity: DeviceCallActivity,
  private val captor: MediaCaptor,
  ) : () -> Unit {

  override fun invoke() {
    if (result.success) {
      if (!activity.deviceSupportAec) {
        if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
          Tips.show("对讲开启成功\n已强制启用客户端AEC")
        } else {
          Tips.show("对讲开启成功\n设备不支持AEC，暂关闭音频播放")
          // Only this case mutes playback: the device lacks AEC and communication mode is not
          // forced.
          activity.muteAudio()
        }
      } else {
        if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
          Tips.show("双向对讲开启成功\n已强制启用客户端AEC")
        } else {
          Tips.show("双向对讲开启成功\n已根据能力配置启用客户端AEC")
        }
      }

      // The mic-on icon is set only if audio capture is actually running; otherwise the icon is
      // left unchanged.
      if (activity.mediaCaptor?.audioCapturing == true) {
        activity.binding.talkBack.setImageDrawable(
          ContextCompat.getDrawable(activity, R.drawable.ic_baseline_mic_on_24)
        )
      }
    } else {
      Tips.show("对讲开启失败：${result.message}")
      activity.stopVideoCapture()
      captor.stopCaptureAudio()
      activity.binding.talkBack.setImageDrawable(
        ContextCompat.getDrawable(activity, R.drawable.ic_baseline_mic_off_24)
      )
    }
  }

}

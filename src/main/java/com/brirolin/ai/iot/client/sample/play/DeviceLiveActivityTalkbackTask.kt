/*
 * Reacts to the result of starting talkback on the live page. On success it toasts which
 * echo-cancellation path is in use and may mute audio playback. On failure it stops video and
 * audio capture and shows the mic-off icon.
 */
package com.brirolin.ai.iot.client.sample.play

import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.captor.MediaCaptor
import com.tg.data.media.AudioRecorder

internal class DeviceLiveActivityTalkbackTask(
    private val result: Ret,
    private val activity: DeviceLiveActivity,
    private val captor: MediaCaptor
) : Function0<Unit> {
    override fun invoke() {
        if (result.success) {
            // Two flags yield four messages. deviceSupportAec picks one-way or two-way wording,
            // and FORCE_MODE_IN_COMMUNICATION picks forced client AEC over the fallback.
            if (!activity.deviceSupportAec) {
                if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
                    CustomToast.show(
                        activity,
                        "对讲开启成功\n" + "已强制启用客户端AEC"
                    )
                } else {
                    CustomToast.show(
                        activity,
                        "对讲开启成功\n" + "设备不支持AEC，暂关闭音频播放"
                    )
                    // Playback is muted only here: when the device reports no AEC and client AEC
                    // is not forced, as the toast states.
                    activity.muteAudio()
                }
            } else {
                if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
                    CustomToast.show(
                        activity,
                        "双向对讲开启成功\n" + "已强制启用客户端AEC"
                    )
                } else {
                    CustomToast.show(
                        activity,
                        "双向对讲开启成功\n" + "已根据能力配置启用客户端AEC"
                    )
                }
            }
            // The mic-on icon is set only while the activity's own captor reports audio capturing;
            // otherwise the icon stays unchanged.
            if (activity.mediaCaptor?.audioCapturing == true) {
                activity.binding.talkBack.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.ic_baseline_mic_on_24
                    )
                )
            }
        } else {
            CustomToast.show(
                activity,
                "对讲开启失败：" + result.message
            )
            activity.stopVideoCapture()
            captor.stopCaptureAudio()
            activity.binding.talkBack.setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.ic_baseline_mic_off_24
                )
            )
        }
    }
}

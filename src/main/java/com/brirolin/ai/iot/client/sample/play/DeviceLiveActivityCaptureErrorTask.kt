/*
 * Shows a video capture failure on the live page as a toast that carries the error code and
 * message.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.ai.iot.client.sample.view.CustomToast

internal class DeviceLiveActivityCaptureErrorTask(
    private val activity: DeviceLiveActivity,
    private val code: Int,
    private val message: String
) : Function0<Unit> {
    override fun invoke() {
        CustomToast.show(
            activity,
            "视频采集异常：" + code + ", " + message
        )
    }
}

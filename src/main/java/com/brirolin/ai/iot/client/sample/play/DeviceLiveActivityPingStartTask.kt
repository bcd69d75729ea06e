/*
 * Shows the live page's loading dialog again with a "transfer paused" message, unless the page is
 * finishing or destroyed.
 */
package com.brirolin.ai.iot.client.sample.play

internal class DeviceLiveActivityPingStartTask(private val activity: DeviceLiveActivity) : Function0<Unit> {
    override fun invoke() {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.loading?.dismiss()
        activity.loading?.setMessage("已暂停音视频传输，\n稍等片刻...")
        activity.loading?.show()
    }
}

/*
 * Shows the screen-recording time. The duration arrives in milliseconds and is divided by 1000
 * first, so 65500 ms is formatted as 65 seconds.
 */
package com.brirolin.ai.iot.client.sample.play

internal class DeviceLiveActivityDurationTask(
    private val activity: DeviceLiveActivity,
    private val duration: Long
) : Function0<Unit> {
    override fun invoke() {
        activity.binding.screenRecordingTimeTv.text =
            "录屏中... " + activity.formatDurationToMinutesAndSeconds(
                duration / 1000
            )
    }
}

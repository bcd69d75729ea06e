/*
 * Shows the recording time; duration is integer-divided by 1000 (65400 gives 65) before being
 * formatted as minutes and seconds.
 */
package com.brirolin.ai.iot.client.sample.play

internal class DurationUpdateAction(
  private val activity: DeviceCallActivity,
  private val duration: Long
) : () -> Unit {

  override fun invoke() {
    activity.binding.screenRecordingTimeTv.text = "录屏中... ${activity.formatDurationToMinutesAndSeconds(duration / 1000)}"
  }

}

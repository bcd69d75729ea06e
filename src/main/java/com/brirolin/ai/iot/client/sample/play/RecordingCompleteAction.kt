/*
 * Hides the recording layout when invoked, changing nothing but that view's visibility.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.base.toolkit.gone

internal class RecordingCompleteAction(private val activity: DeviceCallActivity) : () -> Unit {

  override fun invoke() {
    activity.binding.recordingLayout.gone()
  }

}

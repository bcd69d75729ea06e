/*
 * Click listener that ignores the clicked view and sends the activity's hangup command.
 */
package com.brirolin.ai.iot.client.sample.play

import android.view.View

internal class RingCmdClickAction(private val activity: DeviceCallActivity) : (View) -> Unit {

  override fun invoke(view: View) {
    activity.hangupCmd()
  }

}

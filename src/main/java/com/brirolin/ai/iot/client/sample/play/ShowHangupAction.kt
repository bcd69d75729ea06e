/*
 * Callback that shows the call screen's hangup view and makes clicking it run a RingCmdClickAction
 * for this activity.
 */
package com.brirolin.ai.iot.client.sample.play

import android.view.View
import com.brirolin.base.toolkit.onClicked

internal class ShowHangupAction(private val activity: DeviceCallActivity) : () -> Unit {

    override fun invoke() {
        activity.binding.hangup.visibility = View.VISIBLE
        activity.binding.hangup.onClicked(RingCmdClickAction(activity))
    }
}

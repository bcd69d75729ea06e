/*
 * Hides the live page's recording layout when run and leaves every other view as it is.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.base.toolkit.gone

internal class DeviceLiveActivityRecordCompleteTask(
    private val activity: DeviceLiveActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.binding.recordingLayout.gone()
    }
}

/*
 * Sets the screenAbility label to the codec's toString, then a comma and a space, then the
 * resolution string, when invoked.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.ai.iot.core.media.capture.video.CodecType

internal class DeviceLiveActivityAbilitiesTask(
    private val activity: DeviceLiveActivity,
    private val codecType: CodecType,
    private val resolution: String
) : Function0<Unit> {
    override fun invoke() {
        activity.binding.screenAbility.text = codecType.toString() + ", " + resolution
    }
}

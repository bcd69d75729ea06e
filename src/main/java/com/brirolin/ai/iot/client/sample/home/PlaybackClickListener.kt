/*
 * Click handler that picks the cloud playback screen for one device from its basic info, falling
 * back to single-channel playback.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.ai.iot.client.sample.play.CloudPlaybackActivity
import com.brirolin.ai.iot.client.sample.play.multi.MultiChannelCloudPlaybackActivity

internal class PlaybackClickListener(
    private val item: HomeActivity.Device,
    private val deviceId: String
) : Function1<View, Unit> {

    // Multi-lens devices open the multi-channel playback with their channel count
    override fun invoke(view: View) {
        // Checks run in order, so a device matching both "3-composed" and "4-composed" opens with
        // 3 channels; a null deviceInfoBasic or field makes every check false and reaches the
        // single-channel branch.
        if (item.deviceInfoBasic?.deviceAbilities?.contains("3-composed") == true) {
            MultiChannelCloudPlaybackActivity.launch(view.context, deviceId, 3)
        } else if (item.deviceInfoBasic?.deviceAbilities?.contains("4-composed") == true) {
            MultiChannelCloudPlaybackActivity.launch(view.context, deviceId, 4)
        } else if (item.deviceInfoBasic?.deviceAttributes?.contains("-2ch") == true) {
            MultiChannelCloudPlaybackActivity.launch(view.context, deviceId, 2)
        } else if (item.deviceInfoBasic?.deviceAbilities?.contains("2-composed") == true) {
            MultiChannelCloudPlaybackActivity.launch(view.context, deviceId, 2)
        } else {
            CloudPlaybackActivity.launch(view.context, deviceId)
        }
    }
}

/*
 * Wraps a call to activity.configureDate() as a no-argument function object.
 */
package com.brirolin.ai.iot.client.sample.play

    internal class ConfigureDateAction(private val activity: CloudPlaybackActivity) : () -> Unit {
        override fun invoke() {
            activity.configureDate()
        }
    }

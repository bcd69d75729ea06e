/*
 * Function object that hides CloudPlaybackActivity's loading view when invoked with no arguments.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.base.toolkit.gone

    internal class HideLoadingAction(private val activity: CloudPlaybackActivity) : () -> Unit {
        override fun invoke() {
            activity.binding.loading.gone()
        }
    }

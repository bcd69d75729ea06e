/*
 * Singleton view click handler whose invoke does nothing with the clicked view.
 */
package com.brirolin.ai.iot.client.sample.play

import android.view.View

internal object NoOpViewClickListener : (View) -> Unit {
        override fun invoke(it: View) {
        }
    }

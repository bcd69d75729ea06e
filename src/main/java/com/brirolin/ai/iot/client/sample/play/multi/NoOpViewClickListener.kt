/*
 * A click handler whose invoke ignores the view and does nothing.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.view.View

internal object NoOpViewClickListener : (View) -> Unit {
    override fun invoke(view: View) {

    }

}

/*
 * Click handler that hides the activity's loading indicator and then dismisses the dialog it was
 * created with, whichever view was clicked.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.view.View
import com.brirolin.base.toolkit.gone
import com.brirolin.base.ui.design.BasicDialogRequest

internal class DismissLoadingAction(
    private val activity: MultiChannelCloudPlaybackActivity,
    private val request: BasicDialogRequest
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.binding.loading.gone()
        request.dismiss()
    }
}

/*
 * Click handler matching DismissLoadingAction in behaviour: it hides the activity's loading view,
 * then dismisses the dialog passed at construction.
 */
package com.brirolin.ai.iot.client.sample.play

import android.view.View
import com.brirolin.base.toolkit.gone
import com.brirolin.base.ui.design.BasicDialogRequest

    internal class DismissLoadingOnCompleteAction(private val activity: CloudPlaybackActivity, private val dialog: BasicDialogRequest) : (View) -> Unit {
        override fun invoke(it: View) {
            activity.binding.loading.gone()
            dialog.dismiss()
        }
    }

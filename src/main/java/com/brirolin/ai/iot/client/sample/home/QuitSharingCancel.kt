/*
 * Cancel handler for the quit-sharing dialog; it only dismisses the dialog and leaves sharing
 * unchanged.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogRequest

internal class QuitSharingCancel(
    private val request: BasicDialogRequest
) : Function1<View, Unit> {

    override fun invoke(view: View) = request.dismiss()
}

package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogRequest

/**
 * Cancel handler for the unbind dialog; it only dismisses the dialog and keeps the device bound.
 */
internal class UnbindDeviceCancel(
    private val request: BasicDialogRequest
) : Function1<View, Unit> {

    override fun invoke(view: View) = request.dismiss()
}

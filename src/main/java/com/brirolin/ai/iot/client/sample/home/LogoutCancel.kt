/*
 * Cancel handler for the logout dialog; it only dismisses the dialog without logging out.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogRequest

internal class LogoutCancel(
    private val request: BasicDialogRequest
) : Function1<View, Unit> {

    override fun invoke(view: View) = request.dismiss()
}

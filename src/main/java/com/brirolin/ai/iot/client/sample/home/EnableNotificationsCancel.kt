/*
 * Cancel handler for the enable-notifications prompt; clicking only dismisses the dialog.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogRequest

internal class EnableNotificationsCancel(private val request: BasicDialogRequest) :
    Function1<View, Unit> {

    override fun invoke(view: View) = request.dismiss()
}

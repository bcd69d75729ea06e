/*
 * Cancel handler for the rename input dialog; it only dismisses the dialog.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.base.ui.design.BasicDialogInput

internal class RenameDeviceCancel(val input: BasicDialogInput) : Function1<View, Unit> {

    override fun invoke(view: View) = input.dismiss()
}

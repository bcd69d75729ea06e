/*
 * Gives settings instructions a shared flow: instructInternal opens a loading dialog and then
 * calls the subclass's instruct. instruct sends its request and ends by calling showSuccess,
 * showError or showWarning, and each of these hides the loading dialog before opening a result
 * dialog. Only one loading dialog is made per instance; it is created on first use and reused
 * after that. In showWarning, the confirm button reopens loading and then runs the given action,
 * while the cancel button adds no action of its own.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.ai.iot.client.sample.settings.InstructStandard
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.device.facade.DeviceFacade

abstract class AbsInstructStandard(val activity: Activity, val deviceFacade: DeviceFacade) : InstructStandard {

    /**
     * Stays null until the first showLoading, so calling dismissLoading before that does nothing.
     */
    private var loading: BasicDialogLoading? = null

    override fun group(): Boolean {
        return false;
    }

    /**
     * Loading is shown before instruct, so it stays up for the whole request. It goes away only
     * when a result dialog or dismissLoading runs.
     */
    override fun instructInternal() {
        showLoading()
        instruct()
    }

    abstract fun instruct()

    fun showLoading(){
        if (loading == null) {
            loading = BasicDialogLoading(activity);
        }
        loading?.hide();
        loading?.show();
    }

    fun dismissLoading() {
        loading?.hide()
    }

    fun showSuccess(detail: String = "") {
        dismissLoading();
        BasicDialogRequest(activity).apply {
            setTitle("成功")
            setMessage(detail)
            setPositiveText("关闭")
            setPositiveOnClicked {
                dismiss()
            }
        }.show();
    }

    fun showError(code: Int?, message: String?) {
        dismissLoading();
        BasicDialogRequest(activity).apply {
            setTitle("失败")
            setMessage("错误码：$code\n错误信息：$message")
            setPositiveText("关闭")
            setPositiveOnClicked {
                dismiss()
            }
        }.show();
    }

    fun showWarning(message: String, onPositive: () -> Unit) {
        dismissLoading();
        BasicDialogRequest(activity).apply {
            setTitle("警告")
            setMessage(message)
            setPositiveText("确认")
            setPositiveOnClicked {
                // Inside apply, plain `this` is the dialog, so the qualifier is needed to reach
                // this instruction's loading dialog.
                this@AbsInstructStandard.showLoading();
                onPositive()
            }
            setNegativeText("取消")
            setNegativeOnClicked {

            }
        }.show();
    }

}

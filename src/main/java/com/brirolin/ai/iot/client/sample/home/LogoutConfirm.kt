/*
 * Confirm handler for logout that dismisses the dialog and then clears stored credentials one of
 * two ways. Debugging mode wipes local values at once, while normal mode logs out online first and
 * clears saved login data in the callback. Both paths end with Authentication.clear() and
 * finishing the activity.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.builtin.account.BuiltinAccount

internal class LogoutConfirm(
    private val request: BasicDialogRequest,
    private val activity: HomeActivity
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        request.dismiss()
        // Debug sessions skip the online logout and only erase the locally committed debugging
        // code and access token.
        if (activity.debuggingMode) {
            PreferenceUtil.setStringCommit(activity, "PRE_DEBUGGING_CODE", "")
            PreferenceUtil.setStringCommit(activity, "pre_access_token", "")
            Authentication.clear()
            com.brirolin.base.toolkit.Tips.show("本地存储的调试信息已清理")
            activity.finish()
        } else {
            // Local data is cleared in the callback whether or not the online logout succeeded, so
            // a failed request still signs the user out on this device.
            BuiltinAccount.login().logout {
                if (!it.success) {
                    com.brirolin.base.toolkit.Tips.show("注销失败：" + it.code + ", " + it.message)
                } else {
                    com.brirolin.base.toolkit.Tips.show("用户令牌已成功在线注销")
                }
                // 清除测试用用户信息
                PreferenceUtil.setStringCommit(activity, "PRE_AREA_CODE", "")
                PreferenceUtil.setStringCommit(activity, "PRE_USER_NAME", "")
                PreferenceUtil.setStringCommit(activity, "PRE_USER_PWD", "")
                SP.saveBoolean(activity, "auto_login", false)
                // 最终清除
                Authentication.clear()
                activity.finish()
            }
        }
    }
}

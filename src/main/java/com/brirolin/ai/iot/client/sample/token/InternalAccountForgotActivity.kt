/*
 * Runs a two-step password reset on one screen. The single submit button first requests a
 * verification code for the entered phone or email. After the code is sent, the same button
 * submits the account, new password and code to reset the password. The `codeSent` flag is the
 * only state linking the click listener to the two step methods. On a successful reset the
 * activity finishes.
 */
package com.brirolin.ai.iot.client.sample.token

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalAccountForgotBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.builtin.account.BuiltinAccount
import com.brirolin.core.builtin.account.RequireVerificationCodeResp

class InternalAccountForgotActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInternalAccountForgotBinding
    private var loading: BasicDialogLoading? = null

    /**
     * Chooses what the submit button does. It is set to true only when `requireVerificationCode`
     * reports success, and nothing sets it back, so every later tap goes to `resetPassword`.
     */
    private var codeSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInternalAccountForgotBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.submit.setOnClickListener {
            if (codeSent) {
                resetPassword()
            } else {
                sendCode()
            }
        }

        // Lets the content lay out behind a transparent status bar instead of a translucent one.
        var flags = 0
        flags = flags or SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = flags
        // On API 23 and above the visibility is replaced rather than combined, so the value
        // becomes light status bar plus fullscreen layout, and the stable flag set just above is
        // dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        loading = BasicDialogLoading(this).apply {
            this.setMessage("登录中...")
        }

        Utils.setStatusBar(this, Color.TRANSPARENT)
    }

    /**
     * A blank or whitespace-only account shows a tip and returns before any account API call. The
     * request result arrives in the callback, which updates state and the button label.
     */
    private fun sendCode() {
        val account = binding.username.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            Tips.show("请输入手机或者邮箱")
            return
        }
        BuiltinAccount.password().requireVerificationCode(this, account) {
            if (it.success) {
                codeSent = true
                binding.submit.setText("重置")
                // The expiry is read by casting the result data to `RequireVerificationCodeResp`;
                // if the data is null, Kotlin's string template prints "null" in the tip.
                Tips.show("验证码已发送，有效期为 ${(it.data as RequireVerificationCodeResp?)?.expiresInSeconds} s")
            } else {
                Tips.show("验证码发送失败： ${it.message}")
            }
        }
    }

    /**
     * Checks account, new password and code in that order, and stops at the first blank one, so
     * each tap shows at most one missing-field tip.
     */
    private fun resetPassword() {
        val account = binding.username.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            Tips.show("请输入手机或者邮箱")
            return
        }
        val password = binding.password.text.toString().trim()
        if (TextUtils.isEmpty(password)) {
            Tips.show("请输入新密码")
            return
        }
        val code = binding.code.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            Tips.show("请输入验证码")
            return
        }

        BuiltinAccount.password().reset(account, password, code) {
            if (it.success) {
                Tips.show("重置成功，请登录~")
                // Closes the reset screen only on success; on failure the screen stays open with
                // the entered values kept, so the user can retry.
                finish()
            } else {
                Tips.show("失败： ${it.message}")
            }
        }
    }

    /**
     * Dismisses the loading dialog when the screen stops being in the foreground.
     */
    override fun onPause() {
        super.onPause()
        loading?.dismiss()
    }
}

/*
 * Registers a new built-in account in two steps driven by one submit button. The first tap sends a
 * verification code to the entered phone number or email. When that succeeds, codeSent flips, the
 * button is relabelled and focus moves to the code field, so later taps run registration instead.
 * Registration needs the protocol checkbox, whose state is saved in SP under one key and restored
 * on creation, plus a non-blank account, password and code. A successful registration closes the
 * screen.
 */
package com.brirolin.ai.iot.client.sample.token

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.ClickableSpanHelper
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalAccountRegisterBinding
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.builtin.account.BuiltinAccount

class InternalAccountRegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInternalAccountRegisterBinding

    private var loading: BasicDialogLoading? = null

    /**
     * This stays false until a code request succeeds and is never reset here, so once it is set
     * every submit goes to registerAccount.
     */
    private var codeSent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInternalAccountRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()
        // First click requests the verification code, later clicks register
        binding.submit.setOnClickListener { if (codeSent) registerAccount() else sendCode() }

        binding.textView.text = ClickableSpanHelper.getClickableSpan(
            getString(R.string.user_login_protocol_text),
            this
        )
        binding.textView.movementMethod = LinkMovementMethod.getInstance()
        // The state is saved on each click, not on exit, so the agreement survives leaving the
        // screen without submitting.
        binding.protocolCheckbox.setOnClickListener {
            SP.saveBoolean(
                this, "pre_protocol_agree", binding.protocolCheckbox.isChecked
            )
        }
        // This is restored after the listener is attached. Setting isChecked from code does not
        // fire an OnClickListener, so restoring does not write the value back.
        binding.protocolCheckbox.isChecked = SP.getBoolean(this, "pre_protocol_agree", false)


        this.binding = binding

        val window: Window = window
        var visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        visibility = visibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = visibility
        // Dark status bar icons on a transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        loading = BasicDialogLoading(this).apply {
            setMessage("登录中...")
        }

        Utils.setStatusBar(this, Color.TRANSPARENT)
    }

    private fun sendCode() {
        // Only the account is checked on this path; the protocol checkbox is not needed to request
        // a code.
        val account = binding.username.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            Tips.show("请输入手机或者邮箱")
            return
        }

        BuiltinAccount.register().requireVerificationCode(this, account) {
            if (it.success) {
                codeSent = true
                binding.submit.setText("注册")
                // expiresInSeconds is read through the optional data, so a missing payload makes
                // the message show null.
                Tips.show("验证码已发送，有效期为 ${it.data?.expiresInSeconds} s")
                binding.code.requestFocus()
            } else {
                Tips.show("验证码发送失败： ${it.message}")
            }
        }
    }

    private fun registerAccount() {
        // Checks run in the order checkbox, account, password, code, and only the first failure is
        // reported.
        if (!binding.protocolCheckbox.isChecked) {
            Tips.show("请先阅读并同意用户协议")
            return
        }
        val account = binding.username.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            Tips.show("请输入手机或者邮箱")
            return
        }

        val password = binding.password.text.toString().trim()
        if (TextUtils.isEmpty(password)) {
            Tips.show("请输入密码")
            return
        }

        val code = binding.code.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            Tips.show("请输入验证码")
            return
        }

        // Arguments go in the order account, code, password, which differs from the field order in
        // the layout.
        BuiltinAccount.register().create(account, code, password) {
            if (it.success) {
                Tips.show("注册成功，请登录~")
                finish()
            } else {
                Tips.show("注册失败： ${it.message}")
            }
        }
    }

    /**
     * Dismisses the loading dialog whenever the activity leaves the foreground, so it cannot stay
     * above another screen.
     */
    override fun onPause() {
        super.onPause()
        loading?.dismiss()
    }
}

/*
 * Handles login for the built-in account. It restores saved credentials and the protocol-agreement
 * flag from preferences, and can log in automatically. Control runs from `loginInternal` to the
 * `BuiltinAccount` login callback, then to `configureToken`, which opens `HomeActivity` once
 * `Authentication` accepts the token. One loading dialog is shared across these steps: it is shown
 * for auto-login or when a login starts, and dismissed on every early return, when the login
 * callback arrives, and in `onPause`. Outside debug mode, push, Bugly and core initialization run
 * only after the user protocol is agreed.
 */
package com.brirolin.ai.iot.client.sample.token

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.BuglyMgr
import com.brirolin.ai.iot.client.sample.ClickableSpanHelper
import com.brirolin.ai.iot.client.sample.PushMgr
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.UserProtocolHelper
import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalAccountLoginBinding
import com.brirolin.ai.iot.client.sample.home.HomeActivity
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.builtin.account.BuiltinAccount
import com.brirolin.core.initialization.TGCore

class InternalAccountLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInternalAccountLoginBinding
    private var loading: BasicDialogLoading? = null

    private val mUserProtocolHelper = UserProtocolHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInternalAccountLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.forgot.onClicked {
            startActivity(
                Intent(
                    this,
                    InternalAccountForgotActivity::class.java
                )
            )
        }
        binding.register.onClicked {
            startActivity(
                Intent(
                    this,
                    InternalAccountRegisterActivity::class.java
                )
            )
        }
        binding.login.setOnClickListener {
            loginInternal()
        }

        // Registers an empty handler, so the toolbar's more button does nothing when tapped.
        binding.toolbarDevTools.setOnMoreClickListener { _, _ -> }

        val clickableSpanString =
            ClickableSpanHelper.getClickableSpan(
                getString(R.string.user_login_protocol_text),
                this
            )
        binding.textView.text = clickableSpanString
        binding.textView.movementMethod = LinkMovementMethod.getInstance()
        // Saves the checkbox state on each click and restores it just below, so agreement carries
        // across launches. `loginInternal` refuses to continue while the box is unchecked.
        binding.protocolCheckbox.setOnClickListener {
            SP.saveBoolean(
                this,
                "pre_protocol_agree",
                binding.protocolCheckbox.isChecked
            )
        }
        binding.protocolCheckbox.isChecked = SP.getBoolean(this, "pre_protocol_agree", false)

        // The app id only affects the label text; an empty stored value shows the placeholder
        // "YOUR_APP_ID" instead.
        val appId = SP.getString(this, "custom_app_id", "")
        val showAppId = if (!TextUtils.isEmpty(appId)) appId else "YOUR_APP_ID"
        binding.accountType.text = "APPID \"$showAppId\" 下的账号："
        val mode = getString(R.string.app_mode)

        // The mode string is compared case-insensitively. In any mode other than debug, the label
        // is replaced, and push, Bugly and `TGCore` are initialized only inside the `userProtocol`
        // callback. In debug mode none of these initializations run from this screen.
        if (!StringUtils.equalsIgnoreCase(mode, "debug")) {
            binding.accountType.text = "请登录"
            mUserProtocolHelper.userProtocol(this) {
                val customPush = SP.getString(this, "custom_platform_push", "").trim()
                PushMgr.initPushing(this, PushMgr.getPushChannel(customPush))
                BuglyMgr.initBugly(this)
                TGCore.initializeOnUserProtocolAgreed(GlobalApplicationContext.application())
            }
        }

        // Lets the content lay out behind a transparent status bar. On API 23 and above the second
        // assignment replaces the flags, dropping the stable flag.
        var flags = 0
        flags = flags or SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = flags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        loading = BasicDialogLoading(this).apply {
            this.setMessage("登录中...")
        }
        // Restores the auto-login choice. `loginInternal` writes it back on each attempt that
        // passes validation.
        val autoLogin = PreferenceUtil.getBoolean(this, "auto_login", false)
        binding.autoLogin.isChecked = autoLogin

        Utils.setStatusBar(this, Color.TRANSPARENT)

        val userName = PreferenceUtil.getString(this, "PRE_USER_NAME", "")
        val userPwd = PreferenceUtil.getString(this, "PRE_USER_PWD", "")
        val areaCode = PreferenceUtil.getString(this, "PRE_AREA_CODE", "86")
        // Fields are prefilled, and auto-login can start, only when both a saved user name and a
        // saved password exist.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
            binding.areaCode.setText(areaCode)
            binding.username.setText(userName)
            binding.password.setText(userPwd)
            if (autoLogin) {
                // Dismissing before showing leaves a single visible dialog.
                loading?.dismiss()
                loading?.show()

                // Posting defers the login until after `onCreate` returns, running it later on the
                // main thread's queue.
                binding.password.post {
                    loginInternal()
                }
            }
        }

        // Moves focus to the user name field 500 ms after creation.
        binding.username.postDelayed({
            binding.username.requestFocus()
        }, 500)
    }

    /**
     * Dismisses the loading dialog whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        loading?.dismiss()
    }

    /**
     * The protocol check comes first and dismisses any dialog that auto-login already showed. The
     * dialog is shown only if it is not already visible, so repeated calls do not stack it.
     */
    private fun loginInternal() {
        if (!binding.protocolCheckbox.isChecked) {
            Toast.makeText(this, "请同意用户协议", Toast.LENGTH_LONG).show()
            loading?.dismiss()
            return
        }
        if (loading?.isShowing != true) {
            loading?.show()
        }
        val areaCode = binding.areaCode.text.toString().trim()
        val account = binding.username.text.toString().trim()
        val pwd = binding.password.text.toString().trim()
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "用户名或者密码为空", Toast.LENGTH_LONG).show()
            loading?.dismiss()
            return
        }

        // The auto-login choice is saved before the network call, so it persists even when the
        // login then fails.
        PreferenceUtil.setBoolean(this, "auto_login", binding.autoLogin.isChecked)

        // A blank area code is sent as "86", but the saved preference below stores the field's
        // text as typed.
        val finalAreaCode = if (TextUtils.isEmpty(areaCode)) "86" else areaCode

        BuiltinAccount.login().login(account, pwd, finalAreaCode) {
            // Dismissing before the branch closes the dialog on both success and failure.
            loading?.dismiss()
            if (it.success) {
                val token = it.data?.accessToken ?: ""
                // A successful result without a token saves nothing and shows no message.
                if (!TextUtils.isEmpty(token)) {
                    PreferenceUtil.setString(this, "pre_token", token)
                    PreferenceUtil.setString(this, "PRE_AREA_CODE", areaCode)
                    PreferenceUtil.setString(this, "PRE_USER_NAME", account)
                    PreferenceUtil.setString(this, "PRE_USER_PWD", pwd)
                    configureToken(token)
                }
            } else {
                Toast.makeText(this, "登录失败: ${it.message}", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Success requires both the success flag and non-null data. `HomeActivity` is then started and
     * the fields are cleared without finishing this activity, so going back returns to an empty
     * form. On failure, a toast shows the result code and message.
     */
    private fun configureToken(token: String) {
        Authentication.configure(token) {
            if (it.success && it.data != null) {
                startActivity(Intent(this, HomeActivity::class.java))
                binding.username.setText("")
                binding.password.setText("")
            } else {
                Toast.makeText(
                    this,
                    "用户令牌校验失败, code = ${it.code} , msg = ${it.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}

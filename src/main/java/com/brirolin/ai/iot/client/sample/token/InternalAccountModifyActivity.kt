/*
 * Lets a user of the built-in account change their password. The screen is drawn under a
 * transparent status bar. Tapping submit reads the old and new password fields and rejects either
 * one if it is blank after trimming. Otherwise both go to the account module's modify call. On
 * success the screen closes; on failure the returned message is shown and the user can try again.
 */
package com.brirolin.ai.iot.client.sample.token

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalAccountModifyBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.builtin.account.BuiltinAccount

class InternalAccountModifyActivity : AppCompatActivity() {

    /**
     * This is assigned during onCreate view setup and read by modifyPassword, so it is only used
     * once onCreate has run.
     */
    private lateinit var binding: ActivityInternalAccountModifyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInternalAccountModifyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()
        binding.submit.setOnClickListener { modifyPassword() }

        this.binding = binding

        val window: Window = window
        // These layout flags let content draw behind the status bar; on API 23 and above the value
        // set below replaces this one.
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

        Utils.setStatusBar(this, Color.TRANSPARENT)
    }

    /**
     * Both fields are trimmed before the emptiness check, so whitespace-only input counts as
     * blank. The old password is checked first, so each tap shows at most one tip.
     */
    private fun modifyPassword() {
        val oldPwd = binding.oldPwd.text.toString().trim()
        if (TextUtils.isEmpty(oldPwd)) {
            Tips.show("请输入原有密码")
            return
        }

        val newPwd = binding.newPwd.text.toString().trim()
        if (TextUtils.isEmpty(newPwd)) {
            Tips.show("请输入新密码")
            return
        }

        BuiltinAccount.password().modify(oldPwd, newPwd) {
            if (it.success) {
                Tips.show("密码修改成功！")
                finish()
            } else {
                Tips.show("失败： ${it.message}")
            }
        }
    }
}

/*
 * Serves as an entry screen that sends the user on to other screens. If the app_mode string isn't
 * "debug" (case ignored), it goes straight to account login and finishes. Otherwise it shows
 * buttons for settings, LAN connection, account login, two camera-gated QR scanners and a
 * clipboard token check, styles the status bar, and after layout may open login on its own from
 * saved preferences. The clipboard path passes the pasted text to Authentication.configure, whose
 * callback stores or clears the token and, on success, replaces this screen with the home screen.
 */
package com.brirolin.ai.iot.client.sample.internal

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.configure.AppSettingsActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalDispatcherBinding
import com.brirolin.ai.iot.client.sample.home.HomeActivity
import com.brirolin.ai.iot.client.sample.lan.LanConnectWaysActivity
import com.brirolin.ai.iot.client.sample.token.InternalAccountLoginActivity
import com.brirolin.base.toolkit.ClipboardUtils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.KitVersions
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor

class DispatchActivity : AppCompatActivity() {

    /**
     * Set only on the debug path; the non-debug path returns before inflating, so nothing may read
     * this field there.
     */
    private lateinit var binding: ActivityInternalDispatcherBinding

    companion object {

        private const val TAG = "DispatchActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turned on before the mode check, so HTTP logging is enabled in both the debug and
        // non-debug branches.
        HttpLoggingInterceptor.enableLogging = true
        // 非 Debug 版本直接跳转走登录
        if (!StringUtils.equalsIgnoreCase(
                getString(R.string.app_mode),
                "debug"
            )
        ) {
            // finish() plus return keeps a non-debug build from ever inflating or showing this
            // screen.
            startActivity(Intent(this, InternalAccountLoginActivity::class.java))
            finish()
            return
        }

        binding = ActivityInternalDispatcherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()


        // 应用运行配置
        binding.appConfigure.onClicked {
            startActivity(Intent(this, AppSettingsActivity::class.java))
        }
        // 局域网连接
        binding.lanConnect.onClicked {
            startActivity(Intent(this, LanConnectWaysActivity::class.java))
        }

        // 账号认证
        binding.usingAccount.onClicked {
            // Uses the clicked view's context rather than the activity reference; both start the
            // same login screen.
            startActivity(Intent(it.context, InternalAccountLoginActivity::class.java))
        }

        // 二维码扫描 Token
        binding.scanToken.onClicked {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cameraPermission = ContextCompat.checkSelfPermission(
                    GlobalApplicationContext.application(), Manifest.permission.CAMERA
                )
                // When the camera isn't granted, the permission is requested and this tap ends
                // without opening the scanner, so the user has to tap again after granting it.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
                    return@onClicked
                }
            }

            startActivity(Intent(it.context, TokenQrcodeScanActivity::class.java))
        }
        // 调试：扫描二维码
        binding.scanQrcode.onClicked {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cameraPermission = ContextCompat.checkSelfPermission(
                    GlobalApplicationContext.application(), Manifest.permission.CAMERA
                )
                // Same permission gate as the token scanner, but a granted permission leads to the
                // debugging scanner instead.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
                    return@onClicked
                }
            }

            startActivity(Intent(it.context, DebuggingQrcodeScanActivity::class.java))
        }

        // 剪贴板 Token
        binding.clipboardToken.onClicked {
            // Shows the current APPID before recognition, since the token check uses whatever
            // HttpConfigurations holds. The positive button runs the check and the negative button
            // opens settings, and each dismisses the dialog.
            val request = BasicDialogRequest(this)
            request.setTitle("注意")
            request.setMessage("确保已在\"应用配置\"填写正确的 APPID\n当前 APPID = ${HttpConfigurations.getInstance().getAppId()}")
            request.setPositiveText("开始识别")
            request.setPositiveOnClicked {
                onRecognizeClipBoard()
                request.dismiss()
            }
            request.setNegativeText("去配置")
            request.setNegativeOnClicked {
                startActivity(
                    Intent(
                        this@DispatchActivity,
                        AppSettingsActivity::class.java
                    )
                )
                request.dismiss()
            }
            request.show()
        }


        binding.sdkVersion.text = "Based on TiRTC Android SDK\n" + KitVersions.detail()

        val window: Window? = getWindow()
        var systemUiVisibility = 0x00000100
        systemUiVisibility = systemUiVisibility or 0x00000400

        // 设置状态栏为透明色
        window?.clearFlags(0x04000000)
        window?.addFlags(-0x80000000)
        window?.setStatusBarColor(Color.TRANSPARENT)
        window?.getDecorView()?.setSystemUiVisibility(systemUiVisibility)
        // 设置状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the value rather than adding to it, so on M and later
            // this call overrides the one set just above.
            window?.getDecorView()?.setSystemUiVisibility(0x00002000 or 0x00000400)
        }

        val activity = this
        // Deferred with post so it runs after onCreate has returned. Login opens only when
        // auto_login is true and both the saved name and password are non-empty. This screen isn't
        // finished, so Back returns here.
        binding.root.post {
            val userName = PreferenceUtil.getString(activity, "PRE_USER_NAME", "")
            val userPwd = PreferenceUtil.getString(activity, "PRE_USER_PWD", "")
            val autoLogin = PreferenceUtil.getBoolean(activity, "auto_login", false)
            if (autoLogin && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
                activity.startActivity(
                    Intent(
                        activity,
                        InternalAccountLoginActivity::class.java
                    )
                )
            }
        }

    }

    /**
     * Reads the clipboard text and, when there is any, passes it to Authentication.configure. The
     * result arrives in the callback, so nothing is stored until that callback runs.
     */
    internal fun onRecognizeClipBoard() {
        val tokenStr = ClipboardUtils.paste(this@DispatchActivity)
        // TextUtils.isEmpty treats both null and "" as empty, so either one ends at the "No token
        // in clipboard" tip.
        if (!TextUtils.isEmpty(tokenStr)) {
            Tips.show("认证 Token 中 ...")
            val activity = this@DispatchActivity
            Authentication.configure(tokenStr) { resp ->
                if (resp.success && resp.data != null) {
                    PreferenceUtil.setString(activity, "pre_access_token", tokenStr)
                    Tips.show("校验成功，用户 ID = ${resp.data?.id}")
                    val intent = Intent(activity, HomeActivity::class.java)
                    // The debugging_mode extra tells HomeActivity this login came from a pasted
                    // token. finish() then removes this screen from the back stack.
                    intent.putExtra("debugging_mode", true)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    // Overwrites any earlier stored token, so a failed check doesn't leave an old
                    // one in place.
                    PreferenceUtil.setString(activity, "pre_access_token", "")
                    Tips.show("校验失败, code = ${resp.code} , msg = ${resp.message}")
                }
            }
        } else {
            Tips.show("No token in clipboard")
        }
    }
}

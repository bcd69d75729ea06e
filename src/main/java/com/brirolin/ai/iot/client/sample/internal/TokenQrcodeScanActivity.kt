/*
 * Scans a QR code holding an access token, checks it with Authentication.configure, and on success
 * opens HomeActivity in debugging mode. Camera scans and the startup dialog both feed
 * onQrcodeRecognized. The verifying flag and the last-accepted timestamp shared there drop repeats
 * while a check is running or within the interval. A token that passes is saved under
 * KEY_PRE_ACCESS_TOKEN and offered again next launch; a token that fails clears that entry. The
 * scanner view follows the activity lifecycle, started in onResume, stopped in onPause and
 * released in onDestroy.
 */
package com.brirolin.ai.iot.client.sample.internal

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer

import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalQrcodeScanBinding
import com.brirolin.ai.iot.client.sample.home.HomeActivity
import com.brirolin.base.toolkit.DisplayUtils
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.ui
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.access.token.Token
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog

class TokenQrcodeScanActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInternalQrcodeScanBinding

    internal var loading: BasicDialogLoading? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView, or Android
        // throws once the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setTranslucentStatus(this)
        super.onCreate(savedInstanceState)
        binding = ActivityInternalQrcodeScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        this.supportActionBar?.hide()

        binding.top.getLeft_2().onClicked {
            finish()
        }
        // The layout is drawn under the transparent status bar, so the top bar is pushed down by
        // the status bar height to stay visible.
        var params = binding.top.layoutParams as RelativeLayout.LayoutParams
        val statusBarHeight = DisplayUtils.statusBarHeight(this)
        params.topMargin = statusBarHeight
        binding.top.layoutParams = params

        val window = window
        var option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        option = option or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = option
        // On M and later this replaces the flags set just above, dropping LAYOUT_STABLE and adding
        // a light status bar for dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        binding.qrCodeScan.setOnQrCodeScanListener { qrcode ->
            onQrcodeRecognized(qrcode)
        }

        // An empty result means no token has passed a check yet, so the APPID reminder is shown
        // instead of the reuse prompt.
        val pre = PreferenceUtil.getString(this, KEY_PRE_ACCESS_TOKEN, "")

        if (!TextUtils.isEmpty(pre)) {
            val alert = BasicDialogRequest(this@TokenQrcodeScanActivity)
            alert.setMessage("要使用上一次的令牌码？")
            alert.setPositiveText("好啊")
            alert.setPositiveOnClicked {
                alert.dismiss()
                // The saved token goes through the same path as a scan, so it is also subject to
                // the interval and verifying checks.
                onQrcodeRecognized(pre)
            }
            alert.setNegativeText("算了")
            alert.setNegativeOnClicked {
                alert.dismiss()
            }
            alert.show()
        } else {
            val alert = BasicDialogRequest(this@TokenQrcodeScanActivity)
            alert.setTitle("注意事项")
            alert.setMessage("务必先在\"应用配置\"页面设置正确的APPID")
            alert.setPositiveText("知道了")
            alert.setPositiveOnClicked {
                alert.dismiss()
            }
            alert.show()
        }
    }

    private fun configure(
        packageName: String,
        appId: String,
        accessToken: String,
        callback: Consumer<Resp<Token>>
    ) {
        HttpConfigurations.getInstance().appId = appId
        HttpConfigurations.getInstance().setPackageName(packageName)
        Authentication.configure(accessToken, callback)
    }

    private var recentlyRecognizedMoment: Long = 0

    private var verifying = false

    // 间隔 1 秒才会识别一次.
    fun onQrcodeRecognized(content: String?) {
        TGLog.i(TAG, "[onQrcodeRecognized]")
        // Set only once a non-null content is sent for checking, and reset only when configure
        // throws synchronously.
        if (verifying) return
        now().apply {
            // Only accepted scans move the timestamp: accepted at 5000, a scan at 5800 gives 800
            // and is dropped, a scan at 6100 gives 1100 and passes.
            if (this - recentlyRecognizedMoment <= RECOGNITION_INTERVAL) {
                return
            }
            recentlyRecognizedMoment = this
        }
        getSystemService(VIBRATOR_SERVICE).let {
            val vibrator = it as Vibrator
            vibrator.vibrate(VIBRATE_DURATION_MILLISECONDS)
        }

        // Any dialog still showing is dismissed before the field is replaced, because after that
        // this code can no longer reach it.
        if (loading?.isShowing == true) loading?.dismiss()
        loading = BasicDialogLoading(this@TokenQrcodeScanActivity)
        loading?.setMessage("数据解析中...")
        loading?.show()
        content?.run {
            verifying = true
            try {
                Authentication.configure(
                    content
                ) { resp ->
                    ui { loading?.dismiss() }
                    // Both branches finish the activity, so verifying is not reset here.
                    if (resp.success && resp.data != null) {
                        PreferenceUtil.setString(
                            this@TokenQrcodeScanActivity,
                            KEY_PRE_ACCESS_TOKEN,
                            content
                        )
                        val intent =
                            Intent(this@TokenQrcodeScanActivity, HomeActivity::class.java)
                        intent.putExtra("debugging_mode", true)
                        startActivity(intent)
                        finish()
                    } else {
                        ui { loading?.dismiss() }
                        // Clearing the saved token stops the next launch from offering a token
                        // that failed its check.
                        PreferenceUtil.setString(
                            this@TokenQrcodeScanActivity,
                            KEY_PRE_ACCESS_TOKEN,
                            ""
                        )
                        Toast.makeText(
                            this@TokenQrcodeScanActivity,
                            "校验失败, code = ${resp.code} , msg = ${resp.message}",
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    }
                }
            } catch (e: Throwable) {
                // Resetting the flag lets a later scan try again in this same screen.
                verifying = false
                ui { loading?.dismiss() }
                Tips.show("解析数据失败：" + e.message)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Scanning runs only while the activity is in the foreground and is stopped again in
        // onPause.
        binding.qrCodeScan.onStart()
    }

    override fun onPause() {
        super.onPause()
        binding.qrCodeScan.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loading dialog is dismissed so it does not outlive the activity.
        ui {
            loading?.dismiss()
        }
        binding.qrCodeScan.onDestroy()
    }

    companion object {

        /**
         * The same key is read at startup and written after each check.
         */
        const val KEY_PRE_ACCESS_TOKEN = "pre_access_token"
        private const val TAG = "TokenQrcodeScanActivity"
        /**
         * Compared with the difference of two now() readings; a gap equal to this value is still
         * dropped.
         */
        private const val RECOGNITION_INTERVAL = 1000
        private const val VIBRATE_DURATION_MILLISECONDS = 80L

    }

}

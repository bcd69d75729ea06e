/*
 * Scans a debugging QR code, turns it into an access token and, once the token is accepted, opens
 * HomeActivity in debugging mode. A recognized string, whether from the camera listener or the
 * previously saved code, flows through onQrcodeRecognized, which throttles input, shows a loading
 * dialog and hands the string to DebuggingQrcode.parse. A successful parse sets verifying and
 * passes the parsed data to applyAccessToken, which configures Authentication and then either
 * saves the raw code and moves on or clears the saved code and closes. The loading dialog,
 * verifying flag and last-recognition time are shared state across these steps.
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
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.access.token.Token
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.trouble.shooting.qrcode.DebuggingQrcode
import com.tg.appcommon.android.TGLog
import java.lang.ref.WeakReference

class DebuggingQrcodeScanActivity : AppCompatActivity() {
    private lateinit var binding: ActivityInternalQrcodeScanBinding
    internal var loading: BasicDialogLoading? = null
    /**
     * Time from now() of the last accepted recognition, used by the throttle in
     * onQrcodeRecognized.
     */
    private var recentlyRecognizedMoment = 0L
    /**
     * Set once a parse succeeds and never cleared in this class, so every later scan is ignored
     * while the token is being applied.
     */
    private var verifying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setTranslucentStatus(this)
        super.onCreate(savedInstanceState)
        binding = ActivityInternalQrcodeScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.top.getLeft_2().onClicked {
            finish()
        }
        binding.top.layoutParams.apply {
            this as RelativeLayout.LayoutParams
            topMargin = DisplayUtils.statusBarHeight(this@DebuggingQrcodeScanActivity)
        }.also {
            binding.top.layoutParams = it
        }
        window.run {
            var flag: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            flag = flag or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = flag

            // for status bar dark font
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up this replaces the flags set above, so LAYOUT_STABLE is dropped
                // and only fullscreen layout plus dark status bar icons remain.
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
        }
        binding.qrCodeScan.onQrCodeScanListener = Consumer { result ->
            onQrcodeRecognized(result)
        }
        // An empty string means no saved code, either because none was ever stored or because a
        // failed verification cleared it.
        val last = PreferenceUtil.getString(this, PRE_DEBUGGING_CODE, "")
        if (!TextUtils.isEmpty(last)) {
            BasicDialogRequest(this).apply {
                setMessage("要使用上一次的调试码？")
                setPositiveText("好的")
                setPositiveOnClicked {
                    dismiss()
                    // Reusing the saved code goes through the same path as a live scan, including
                    // the throttle, vibration and loading dialog.
                    onQrcodeRecognized(last)
                }
                setNegativeText("算了")
                setNegativeOnClicked {
                    dismiss()
                }
                show()
            }
        }
    }

    private fun configure(
        packageName: String,
        appId: String,
        accessToken: String,
        consumer: Consumer<Resp<Token>>
    ) {
        HttpConfigurations.getInstance().appId = appId
        HttpConfigurations.getInstance().packageName = packageName
        Authentication.configure(accessToken, consumer)
    }

    internal fun onQrcodeRecognized(result: String?) {
        TGLog.i(TAG, "[onQrcodeRecognized] $result")
        // Drops the input if it arrives within 1000 units of now() of the last accepted one:
        // accepted at 5000, a scan at 5800 gives 800 and is dropped, while one at 6001 gives 1001
        // and passes.
        if (verifying) return
        if (now() - recentlyRecognizedMoment <= RECOGNITION_INTERVAL) {
            return
        }
        recentlyRecognizedMoment = now()
        (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(
            VIBRATE_DURATION_MILLISECONDS
        )
        // Dismisses any dialog still shown from an earlier attempt before a new one replaces the
        // reference.
        if (loading?.isShowing == true) {
            loading?.dismiss()
        }
        loading = BasicDialogLoading(this).apply {
            setMessage("数据解析中...")
            show()
        }
        // The parse callback may run after the activity is gone, so only weak references are
        // captured and checked before use.
        val weakActivity = WeakReference(this)
        val weakLoading = WeakReference(loading)
        DebuggingQrcode.parse(result) {
            val activity = weakActivity.get()
            val dialog = weakLoading.get()
            if (activity == null || activity.isDestroyed || activity.isFinishing) return@parse
            if (it.success) {
                activity.verifying = true
                // The parsed data is used as the token, and the raw scanned string is kept so it
                // can be saved on success.
                activity.applyAccessToken(it.data!!, result!!)
            } else {
                // Dialog dismissal and the error tip are posted to the UI thread because the
                // callback thread is not fixed here.
                ui {
                    dialog?.dismiss()
                }
                ui {
                    Tips.show("Error: ${it.message}")
                }
            }
        }
    }

    /**
     * Only reached after a successful parse, with verifying already set.
     */
    private fun applyAccessToken(token: String, qrCodeContent: String) {
        if (isDestroyed || isFinishing) return;
        Authentication.configure(token
        ) {
            ui {
                loading?.dismiss()
            }
            if (it.success && it.data != null) {
                // Saving the raw code lets the next launch offer it again through the dialog in
                // onCreate.
                PreferenceUtil.setString(this, PRE_DEBUGGING_CODE, qrCodeContent)
                Intent(this, HomeActivity::class.java).apply {
                    putExtra("debugging_mode", true)
                }.also {
                    startActivity(it)
                    finish()
                }
            } else {
                ui {
                    loading?.dismiss()
                }
                // Clearing the saved code stops the next launch from offering a code that failed
                // verification.
                PreferenceUtil.setString(this, PRE_DEBUGGING_CODE, "")
                Toast.makeText(this, "校验失败: ${it.message}", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The scanner runs only while the activity is in the foreground, started here and stopped
        // in onPause.
        binding.qrCodeScan.onStart()
    }

    override fun onPause() {
        super.onPause()
        binding.qrCodeScan.onStop()
    }

    override fun onDestroy() {
        // Detaching the listener first stops a late recognition from reaching onQrcodeRecognized
        // during teardown.
        binding.qrCodeScan.onQrCodeScanListener = null
        super.onDestroy()
        ui {
            loading?.dismiss()
            loading = null
        }
        binding.qrCodeScan.onDestroy()
    }

    companion object {
        private const val TAG = "DebuggingQrcodeScanActivity_"
        private const val VIBRATE_DURATION_MILLISECONDS = 80L
        private const val RECOGNITION_INTERVAL = 1000
        private const val KEY_PKG_NAME = "package_name"
        private const val KEY_APP_ID = "app_id"
        private const val KEY_ACCESS_TOKEN = "access_token"
        /**
         * Preference key for the last verified QR content, which is written on success and cleared
         * to an empty string on failure.
         */
        const val PRE_DEBUGGING_CODE = "PRE_DEBUGGING_CODE"
    }
}

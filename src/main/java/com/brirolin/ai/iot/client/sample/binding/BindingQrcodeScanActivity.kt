/*
 * Shows a camera QR scanner and returns a recognized device ID to the caller as the "device_id"
 * extra with RESULT_OK. onCreate sets up a transparent, full-screen status bar and routes the scan
 * view's listener to onQrcodeRecognized. That method throttles repeat hits, vibrates, checks the
 * text against a device-ID pattern and then finishes. onResume starts the scan view and checks
 * camera permission, showing a hint layout when the permission is missing. onPause and onDestroy
 * forward to the scan view's onStop and onDestroy. The configure helper is not called from this
 * class.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.brirolin.ai.iot.client.sample.databinding.ActivityInternalQrcodeScanBinding
import com.brirolin.ai.iot.client.sample.utils.PermissionUtil
import com.brirolin.base.toolkit.DisplayUtils
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.access.token.Token
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog

class BindingQrcodeScanActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BindingQrcodeScanActivity"
        private const val VIBRATE_DURATION_MILLISECONDS = 80L
        /**
         * Gap of 1 * 1000 = 1000, compared in onQrcodeRecognized against the difference of two
         * now() values.
         */
        private const val RECOGNITION_INTERVAL = 1 * 1000
    }

    private lateinit var binding: ActivityInternalQrcodeScanBinding
    /**
     * Time of the last handled scan. Starting at 0 lets the first scan pass the interval check.
     */
    private var recentlyRecognizedMoment = 0L
    /**
     * Set on the first onResume so the permission request goes through the util only once; later
     * resumes just read the granted state.
     */
    private var cameraPermissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView, which is why this window setup
        // comes ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 去除Title
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setTranslucentStatus(this)

        super.onCreate(savedInstanceState)
        binding = ActivityInternalQrcodeScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()

        binding.top.getLeft_2().onClicked { finish() }
        binding.tips.text = "扫描设备二维码"

        // Pushes the top bar down by the status-bar height, because the content is laid out under
        // the transparent status bar set up below.
        val p = binding.top.layoutParams as RelativeLayout.LayoutParams
        p.topMargin = DisplayUtils.statusBarHeight(this)
        binding.top.layoutParams = p

        // 修改 activity 窗口样式使内容延伸至状态栏
        val window: Window = window
        val vis = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // On API 23+ these flags are replaced just below: LAYOUT_STABLE is dropped and
        // LIGHT_STATUS_BAR is added.
        window.decorView.systemUiVisibility = vis

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 浅色的状态栏，黑色文字（默认）
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        binding.qrCodeScan.setOnQrCodeScanListener { qr ->
            onQrcodeRecognized(qr)
        }
    }

    /**
     * Sets the app ID and package name on the shared HTTP configuration before passing the token
     * to Authentication, which reports its Resp<Token> through call.
     */
    private fun configure(pkn: String, id: String, token: String, call: Consumer<Resp<Token>>) {
        HttpConfigurations.getInstance().setAppId(id)
        HttpConfigurations.getInstance().setPackageName(pkn)
        Authentication.configure(token, call)
    }

    /**
     * For example "AB12CD34EF56" and "AB12CD34EF56&x9" match. Lowercase letters in the first 12
     * characters, or an empty part after &, do not match.
     */
    private fun isValidDeviceId(deviceId: String): Boolean {
        // 12位大写数字字母，或者 12位大写数字字母&其他英文数字
        return deviceId.matches(Regex("^[A-Z0-9]{12}(&[a-zA-Z0-9]+)?$"))
    }

    private fun onQrcodeRecognized(qr: String?) {
        TGLog.i(TAG, "[onQrcodeRecognized] $qr")
        // 防止重复识别
        if (now() - recentlyRecognizedMoment <= RECOGNITION_INTERVAL) return
            recentlyRecognizedMoment = now()
        // 轻微震动提示
        val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VIBRATE_DURATION_MILLISECONDS)

        // A null result has still used up the interval and vibrated, but it is otherwise ignored
        // and the scanner stays open.
        if (qr != null) {
            try {
                if (isValidDeviceId(qr)) {
                    val data = Intent()
                    data.putExtra("device_id", qr)
                    setResult(RESULT_OK, data)
                    finish()
                } else {
                    Tips.show("不合法的二维码！")
                }
            } catch (e: Throwable) {
                Tips.show("不合法的二维码！")
                finish()
            }

            // This finish runs for every non-null result, so an invalid code also closes the
            // scanner after its tip, with no result set.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // The scan view starts on every resume and is stopped again in onPause.
        binding.qrCodeScan.onStart()
        requestPermission()
    }

    private fun requestPermission() {
        val mPermissionUtil = PermissionUtil(this)
        // On the first resume the util is asked about CAMERA with request code 9898, and its
        // Boolean return decides whether the hint is shown.
        val checkPermissions = if (cameraPermissionRequested) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        } else {
            cameraPermissionRequested = true
            mPermissionUtil.checkPermissions(this, 9898, Manifest.permission.CAMERA)
        }
        // The hint layout stays visible until a later resume finds the permission granted, for
        // example after returning from the system dialog.
        if (!checkPermissions) {
            binding.llCameraPermission.visibility = View.VISIBLE
        } else {
            binding.llCameraPermission.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        binding.qrCodeScan.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.qrCodeScan.onDestroy()
    }
}

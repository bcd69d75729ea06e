/*
 * Shows a QR code that encodes the chosen Wi-Fi network, the current user id and a freshly made
 * bind token, so a device can be given its network settings. onCreate reads the SSID and password
 * from the intent, wires the buttons and builds the code once the image view has been laid out.
 * onResume saves the screen mode and brightness and then forces maximum brightness, and onPause
 * puts the saved values back. Next finishes with the bind token as its result, while the top-left
 * button, the other-binding-type link and Back all finish as cancelled.
 */
package com.brirolin.feature.device.binding.qrcode

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.ScreenBrightUtils
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceQrcodeDisplayBinding
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog

@Destination(description = "设备添加|展示配网二维码",
    url = "router://brirolin-ai/binding/qrcode/display")
class DeviceBindingQrcodeDisplayActivity : LifecycleComponentsActivity() {

    /**
     * Set from intent extras in onCreate and read once by generateQrCode.
     */
    private var wifiSsid = ""
    private var wifiPwd = ""
    /**
     * Filled by generateQrCode and handed back in the result when Next is pressed.
     */
    private var bindToken = ""

    private lateinit var binding: ActivityBindingDeviceQrcodeDisplayBinding

    /**
     * Written in onResume and read in onPause, so each pause restores whatever was in effect at
     * the last resume.
     */
    private var previousScreenMode: Int = 0;
    private var previousScreenBrightness: Int = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_color_brand_negative_2))
        // Android only accepts window features before content is set, so this call has to stay
        // ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        wifiSsid = intent.getStringExtra("param_selected_wifi_ssid") ?: ""
        wifiPwd = intent.getStringExtra("param_selected_wifi_password") ?: ""
        // A missing extra and an empty one both become EMPTY_PASSWORD, and the log line below
        // checks for that same placeholder.
        if (TextUtils.isEmpty(wifiPwd)){
            wifiPwd = EMPTY_PASSWORD
        }

        TGLog.i(TAG, "[onCreate] wifiSsid: $wifiSsid")
        // The password itself is never written to the log
        TGLog.i(TAG, "[onCreate] wifiPwd empty: ${wifiPwd == EMPTY_PASSWORD}")

        binding = ActivityBindingDeviceQrcodeDisplayBinding.inflate(layoutInflater).apply {
            setContentView(root)
            supportActionBar?.hide()
            root.paddingStatusBar()
        }

        // The listener fires only on changes, so whether Next starts out enabled depends on the
        // layout, not on this code.
        binding.checked.isChecked = false
        binding.checked.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.next.isEnabled = isChecked
        }

        binding.top.getLeft_2().onClicked {
            finishCancel()
        }

        // bindToken is always set by this point, because generateQrCode runs at the end of
        // onCreate.
        binding.next.onClicked {
            finishOk(Intent().apply {
                putExtra("param_device_bind_token", bindToken)
            })
        }

        binding.otherBindingType.onClicked {
            finishCancel()
        }

        Glide.with(this)
            .asGif()
            .load(R.mipmap.device_binding_qrcode_display_sample)
            .into(binding.animation)


        generateQrCode()
    }

    override fun onResume() {
        super.onResume()

        previousScreenMode = ScreenBrightUtils.getScreenMode(this)
        previousScreenBrightness = ScreenBrightUtils.getScreenBrightness(this)

        // When the saved mode is 1, mode 0 is applied before brightness is raised, and onPause
        // later restores the saved mode.
        if (previousScreenMode == 1) {
            ScreenBrightUtils.setScreenMode(this, 0)
        }

        ScreenBrightUtils.setScreenBrightnessMax(this)
    }

    override fun onPause() {
        super.onPause()

        ScreenBrightUtils.setScreenMode(this, previousScreenMode)
        ScreenBrightUtils.setScreenBrightness(this, previousScreenBrightness)
    }

    private fun generateQrCode(){
        // Every onCreate makes a new token, so a recreated activity shows a different code.
        bindToken = DeviceWiFiConfiguration.createBindToken()
        TGLog.i(TAG, "[generateQrCode] bindToken: $bindToken")

        val wifiConfig = DeviceWiFiConfiguration.createWiFiConfig(wifiSsid, wifiPwd, HttpConfigurations.getInstance().userId().toString(), bindToken)
        // The config carries the Wi-Fi password, so only its length is logged
        TGLog.i(TAG, "[generateQrCode] wifiConfig length: ${wifiConfig?.length}")

        // Posting waits until the view has been measured, so measuredWidth holds a real size. That
        // width is used for both sides of the square bitmap.
        binding.qrcode.post {
            val qrcodeSize = binding.qrcode.measuredWidth
            val bitmap = DeviceWiFiConfiguration.createQrCode(wifiConfig, qrcodeSize, qrcodeSize)
            binding.qrcode.setImageBitmap(bitmap)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back cancels just like the top-left button, instead of falling through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishCancel()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingQrcodeDisplayActivity_"

        const val EMPTY_PASSWORD = "null"
    }
}

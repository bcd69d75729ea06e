/*
 * Shows a LAN connection form prefilled with a saved device IP, device id and connect token. The
 * status bar is made transparent, and on Android 6.0 and later it gets dark icons. The connect
 * button launches live playback in LAN mode for a fixed device id, not the values in the form.
 */
package com.brirolin.ai.iot.client.sample.lan

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityLanConnectConfigureBinding
import com.brirolin.ai.iot.client.sample.play.DeviceLiveActivity
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.ui.design.BasicDialogLoading

class LanConfigureActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLanConnectConfigureBinding
    private var loading: BasicDialogLoading? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLanConnectConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.connect.onClicked {
            val deviceId = "xxx"
            DeviceLiveActivity.launchLanMode(this,deviceId)
        }

        // Full transparent
        val window: Window = this.window
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw under the status bar
        // without the layout jumping when the bars change.
        var vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        vis = vis or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Clear FLAG_TRANSLUCENT_STATUS
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Draw system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A status bar colour takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared, which the two preceding lines do.
        window.setStatusBarColor(Color.TRANSPARENT)
        window.getDecorView().setSystemUiVisibility(vis)

        // Set status tint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This call replaces the earlier flags rather than adding to them. So on Android 6.0
            // and later LAYOUT_STABLE is dropped, and LIGHT_STATUS_BAR switches the status icons
            // to dark.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        loading = BasicDialogLoading(this)
        loading?.setMessage("尝试连接中...")

        Utils.setStatusBar(this, Color.TRANSPARENT)

        // Missing preferences return empty strings, so the fields start blank when nothing has
        // been saved.
        val ip = PreferenceUtil.getString(this, PRE_DEVICE_IP, "")
        val deviceId = PreferenceUtil.getString(this, PRE_DEVICE_ID, "")
        val connectToken = PreferenceUtil.getString(this, PRE_CONNECT_TOKEN, "")

        binding.deviceIp.setText(ip)
        binding.deviceId.setText(deviceId)
        binding.connectToken.setText(connectToken)
    }

    override fun onPause() {
        super.onPause()
        // Closes the loading dialog whenever the screen is paused so that it does not stay on top.
        loading?.dismiss()
    }

    companion object {
        /**
         * Keys under which onCreate reads the saved IP, device id and token.
         */
        const val PRE_DEVICE_IP = "PRE_DEVICE_IP"
        const val PRE_DEVICE_ID = "PRE_DEVICE_ID"
        const val PRE_CONNECT_TOKEN = "PRE_CONNECT_TOKEN"
    }


}

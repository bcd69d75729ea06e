package com.brirolin.ai.iot.client.sample.cloud

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.home.HomeActivity
import com.brirolin.ai.iot.client.sample.home.PlaybackClickListener
import com.brirolin.core.device.manage.DeviceInfoBasic
import com.google.gson.Gson

/**
 * Entry of a device's cloud storage: opens the cloud playback that fits the device's channel count
 * (PlaybackClickListener) and closes itself, so it shows no layout.
 */
class CloudStorageActivity : AppCompatActivity() {

    companion object {
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_DEVICE_INFO = "PARAM_DEVICE_INFO"

        fun launch(context: Context, deviceId: String, deviceInfoBasic: DeviceInfoBasic?) {
            val intent = Intent(context, CloudStorageActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_DEVICE_INFO, Gson().toJson(deviceInfoBasic))
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deviceId = intent.getStringExtra(PARAM_DEVICE_ID) ?: ""
        val deviceInfoBasic = Gson().fromJson(intent.getStringExtra(PARAM_DEVICE_INFO), DeviceInfoBasic::class.java)
        // A view of this activity: window.decorView's context is the application's, which cannot
        // start an activity without a new task.
        PlaybackClickListener(HomeActivity.Device(deviceInfoBasic), deviceId).invoke(View(this))
        finish()
    }
}

/*
 * Scans for nearby device hotspots, lets the user pick one, connects to it, and then opens live
 * playback in LAN mode. Search results flow from apSearch into the adapter. Tapping a row calls
 * connectAndSend, which builds a DeviceBindingConnectionByAccessPoint and, on success, waits two
 * seconds before launching DeviceLiveActivity and finishing. The scan button is disabled while a
 * search runs. It is enabled again only by a failed search or by confirming the intro dialog.
 */
package com.brirolin.ai.iot.client.sample.lan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.LinearLayoutManager
import com.brirolin.ai.iot.client.sample.databinding.ActivityAddApScanBinding
import com.brirolin.ai.iot.client.sample.play.DeviceLiveActivity
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.binding.connect.ap.DeviceBindingConnectionByAccessPoint
import com.brirolin.feature.binding.query.DeviceBindingQuery
import com.brirolin.feature.binding.search.DeviceBindingSearchAccessPoint
import com.brirolin.module.camera.hub.CameraHub
import com.tg.appcommon.android.TGLog

class LanApScanActivity : AppCompatActivity() {

    lateinit var binding: ActivityAddApScanBinding
    private lateinit var apSearch: DeviceBindingSearchAccessPoint

    private var adapter: ApListAdapter? = null
    private var apConnection: DeviceBindingConnectionByAccessPoint? = null
    private var bindingQuery: DeviceBindingQuery? = null

    /**
     * Handed to connect as its configuration argument.
     */
    private var bindingConfiguration: String = ""
    /**
     * Replaced on every connection attempt. The previous dialog is dismissed first so that only
     * one is on screen.
     */
    private var loading:BasicDialogLoading? = null

    private val launchHandler = mainHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = ActivityAddApScanBinding.inflate(layoutInflater)
        setContentView(inflated.root)
        supportActionBar?.hide()
        binding = inflated

        Utils.setStatusBar(this, Color.TRANSPARENT)

        // Check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, fine location is requested at runtime with request code
            // 100 when it has not been granted yet.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
            }
        }

        // The callback gets a result carrying success, data and message. Success replaces the list
        // with data. Failure re-enables the scan button and shows the message in a toast.
        apSearch = DeviceBindingSearchAccessPoint(this) {
            TGLog.i(TAG, "[onSearched] $it")
            if (it.success) {
                adapter?.refreshApList(it.data)
            } else {
                // After a successful search the button stays disabled, so a new scan becomes
                // possible only after a failure.
                binding.startScan.isEnabled = true
                Toast.makeText(this, "扫描失败: ${it.message}", Toast.LENGTH_LONG).show()
            }
        }

        binding.startScan.setOnClickListener {
            binding.startScan.isEnabled = false
            apSearch.start()
        }

        adapter = ApListAdapter()
        adapter?.onSelected = Consumer {
            connectAndSend(it)
        }
        binding.apList.adapter = adapter
        binding.apList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Posting to the list view delays the intro dialog until the view is attached and laid
        // out.
        binding.apList.post {
            val basicDialogRequest = BasicDialogRequest(this)
            basicDialogRequest.setMessage("点击\"开始扫描\"以搜索附近的设备热点")
            basicDialogRequest.setPositiveText("知道了")
            // Confirming this dialog is what first enables the scan button.
            basicDialogRequest.setPositiveOnClicked {
                binding.startScan.isEnabled = true
                basicDialogRequest.dismiss()
            }
            basicDialogRequest.show()
        }
    }

    private fun connectAndSend(apName: String) {
        loading?.dismiss()
        loading = BasicDialogLoading(this)
        loading?.setMessage("尝试连接设备...")
        loading?.show()

        // Only one connection object exists at a time. Taps while it is in use still show the
        // loading dialog but return here without connecting again.
        if (apConnection != null) return

        this.apConnection = DeviceBindingConnectionByAccessPoint(this, apName)
        this.apConnection?.connect(bindingConfiguration) {
            loading?.dismiss()
            if (it.success) {
                Toast.makeText(this, "连接成功，2s后跳转实时播放...", Toast.LENGTH_LONG).show()
                launchHandler.postDelayed({
                    // The device id is the hotspot name with every AICAM_ removed, so AICAM_ABC123
                    // gives ABC123. A name without the prefix is used unchanged.
                    val deviceId = apName.replace("AICAM_", "")
                    TGLog.i(TAG, "[connectAndSend] deviceId = $deviceId")
                    CameraHub.getInstance().setUserId(4)
                    TGLog.i(TAG, "[connectAndSend] setUserId = 4")
                    DeviceLiveActivity.launchLanMode(this, deviceId)
                    finish()
                }, 2000)
            } else {
                Toast.makeText(this, "连接失败 ${it.code}, ${it.message}", Toast.LENGTH_LONG).show()
                apConnection?.destroy()
                apConnection = null
            }
        }
        // Shown right after connect starts, telling the user to confirm the hotspot connection by
        // hand.
        Tips.show("由于系统限制，你需要手动点击连接")
    }

    /**
     * Stops the search and destroys the connection so that neither outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        apSearch.stop()
        bindingQuery?.stop()
        apConnection?.destroy()
        launchHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val TAG = "BindingApScanActivity_"
    }
}

/*
 * Lets the user pick or type a WiFi network name and a password, then returns both to the caller
 * as the activity result. onCreate sets up the window and view binding. It connects a
 * NearbyWiFiListAdapter whose row taps fill the SSID field. It also starts a DeviceApScanner whose
 * WiFi refresh callback feeds scanned SSIDs into that adapter. The Next button is enabled only
 * while the SSID field holds text, and pressing it finishes with an OK result carrying the SSID
 * and password. The top-left control and the back key finish with a cancel result instead, and
 * onDestroy stops the scanner.
 */
package com.brirolin.feature.device.binding.wifi

import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.isVisible
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceWifiSelectBinding
import com.brirolin.module.add.ap.DefaultApMatchRule
import com.brirolin.module.add.ap.DeviceApScanner
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.brirolin.module.core.wifi.scan.ApScanConfiguration

@Destination(
    url = "router://brirolin-ai/binding/wifi/select",
    description = "设备添加|选择WiFi"
)
class DeviceBindingWiFiSelectActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDeviceWifiSelectBinding
    private lateinit var listAdapter: NearbyWiFiListAdapter

    private lateinit var scanner: DeviceApScanner
    private var passwordShow = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this, R.color.basic_color_secondary_1
            )
        )
        // Android requires window features to be requested before content is set, so this runs
        // ahead of setContentView in the binding block below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding =
            ActivityBindingDeviceWifiSelectBinding.inflate(layoutInflater).apply {
                setContentView(root)
                supportActionBar?.hide()

                root.paddingStatusBar()
            }
        // A tapped row copies its SSID into the field, hides the list it was chosen from, and
        // moves focus to the password input.
        listAdapter = NearbyWiFiListAdapter(object : NearbyWiFiListAdapter.OnNearbyWiFiSelectedListener {
            override fun onSelected(wifiSSID: String) {
                binding.wifiSsid.setText(wifiSSID)
                toggleWifiList()
                binding.wifiPassword.requestFocus()
            }
        })
        binding.apply {
            top.getLeft_2().onClicked { finishCancel() }
            wifiList.layoutManager = LinearLayoutManager(this@DeviceBindingWiFiSelectActivity,
                RecyclerView.VERTICAL, false)
            wifiList.adapter = listAdapter
            wifiSsid.right.onClicked {
                toggleWifiList()
            }
            wifiSsid.afterTextChanged {
                binding.next.isEnabled = !TextUtils.isEmpty(it)
            }
            // Next starts disabled; the text listener above re-enables it only once the SSID field
            // is non-empty.
            binding.next.isEnabled = false
            next.onClicked {
                val intent = Intent().apply {
                    // The caller reads the result under these two extra keys; the password is
                    // converted to a String before it is stored.
                    putExtra("param_selected_wifi_ssid", wifiSsid.text)
                    putExtra("param_selected_wifi_password", wifiPassword.edit.text.toString())
                }
                finishOk(intent)
            }
        }

        // The match rule is built from the configured AP name prefix. Of the scanner callbacks,
        // only the WiFi refresh affects this screen: device AP results, error codes and finish
        // have empty bodies.
        scanner = DeviceApScanner.create(this,
            DefaultApMatchRule(ApScanConfiguration.apNamePrefix()),
            object : DeviceApScanner.Callback {

                override fun onWiFiRefresh(wifiList: MutableList<ScanResult>?) {
                    // Each refresh rebuilds the whole list in scan order, and a null scan list
                    // yields an empty one. For example, three scan results give three SSIDs, with
                    // duplicates and blank names kept as they are.
                    val ret : ArrayList<String> = ArrayList()
                    wifiList?.forEach {
                        ret.add(it.SSID)
                    }
                    listAdapter.refresh(ret)
                }

                override fun onDeviceApRefresh(apList: MutableList<ScanResult>?) {

                }

                override fun onError(code: Int) {

                }

                override fun onFinish() {

                }

            })
        scanner.startScan()
    }

    /**
     * Shared by the SSID field's right-side control and row selection, so a selection made from
     * the open list closes it.
     */
    private fun toggleWifiList() {
        if (binding.wifiList.isVisible()) {
            binding.wifiList.gone()
        } else {
            binding.wifiList.visible()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops scanning so that refresh callbacks no longer reach the adapter once the screen is
        // gone.
        scanner.stopScan()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is reported as a cancel result and consumed by returning true, so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        @Deprecated("")
        private const val TAG = "_DeviceBinding_DeviceBindingWiFiSelectActivity_"
    }
}

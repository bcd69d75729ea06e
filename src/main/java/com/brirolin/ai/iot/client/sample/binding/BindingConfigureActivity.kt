/*
 * Lets the user pick or type a Wi-Fi SSID and password, builds a binding configuration from them,
 * and returns it to the caller as an activity result. A Wi-Fi scan starts in onCreate and stops in
 * onDestroy. Scan results fill the list adapter, and tapping an entry copies it into the SSID
 * field. The next button calls create, which checks the SSID, shows a single loading dialog and
 * passes the inputs to DeviceBindingConfiguration.create. Its callback either returns the
 * configuration under CONFIG with RESULT_OK, or shows an alert that finishes with RESULT_CANCELED.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.databinding.ActivityWifiConfigurationBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.binding.prepare.DeviceBindingConfiguration
import com.brirolin.feature.binding.search.DeviceBindingSearchWiFi

/**
 * 扫描周围的 WiFi, 并根据输入的 SSID 和密码生成配网配置.
 */
class BindingConfigureActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra key under which the generated configuration is put in the result Intent, so the
         * caller must read the result with this same key.
         */
        const val CONFIG = "binding_configuration"
        const val TAG = "BindingConfigureActivity_"
    }

    private lateinit var binding: ActivityWifiConfigurationBinding
    private var listAdapter: WiFiListAdapter? = null
    private lateinit var wifiSearch: DeviceBindingSearchWiFi
    /**
     * Keeps the loading dialog from the latest create call, so a repeated tap can dismiss it first
     * and the configuration callback can close it.
     */
    private var loading: BasicDialogLoading? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWifiConfigurationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        Utils.setStatusBar(this, Color.TRANSPARENT)

        binding.next.setOnClickListener {
            create()
        }

        listAdapter = WiFiListAdapter().apply {
            onSelected = Consumer {
                binding.wifiName.setText(it)
            }
        }
        binding.wifiList.adapter = listAdapter
        binding.wifiList.layoutManager = LinearLayoutManager(this@BindingConfigureActivity, RecyclerView.VERTICAL, false)

        // On success the adapter's list is replaced with the scanned data; on failure a toast
        // shows the error code and message and the list stays as it was.
        wifiSearch = DeviceBindingSearchWiFi(this@BindingConfigureActivity) {
            if (it.success) {
                listAdapter?.refreshApList(it.data)
            } else {
                Toast.makeText(this@BindingConfigureActivity, "扫描失败：${it.code}, ${it.message}", Toast.LENGTH_LONG).show()
            }
        }
        wifiSearch.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with wifiSearch.start() in onCreate, ending the scan when the activity is
        // destroyed.
        wifiSearch.stop()
    }

    /**
     * 生成配网配置, 成功后将其作为结果返回.
     */
    private fun create() {
        // Only the SSID is trimmed; the password keeps any leading or trailing spaces, so " abc "
        // is sent unchanged.
        val ssid = binding.wifiName.text.toString().trim()
        val pwd = binding.wifiPwd.text.toString()

        // 检查WiFi
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(this@BindingConfigureActivity, "Empty SSID", Toast.LENGTH_LONG).show()
            return
        }
        // Closes a dialog left from an earlier tap before a new one is shown, so only one loading
        // dialog is tracked at a time.
        loading?.apply {
            if (isShowing)
                dismiss()
        }
        BasicDialogLoading(this@BindingConfigureActivity).apply {
            setMessage("正在生成绑定配置信息...")
            loading = this
        }.show()
        // The callback first closes the loading dialog in both outcomes, then either returns the
        // data or reports the failure.
        DeviceBindingConfiguration.create(ssid, pwd) {
            loading?.dismiss()
            if (it.success) {
                val data = Intent()
                data.putExtra(CONFIG, it.data)
                setResult(RESULT_OK, data)
                finish()
            } else {
                val alert = BasicDialogRequest(this@BindingConfigureActivity)
                alert.setMessage("生成绑定配置信息失败：${it.message}")
                alert.setPositiveText("知道了")
                alert.setPositiveOnClicked {
                    alert.dismiss()
                    // The failure path ends the activity only after the user acknowledges the
                    // alert, returning RESULT_CANCELED with no data.
                    setResult(RESULT_CANCELED)
                    finish()
                }
                alert.show()
            }
        }
    }
}

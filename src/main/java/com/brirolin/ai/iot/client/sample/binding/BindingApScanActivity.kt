/*
 * Lets the user scan for access points, pick one, send a binding configuration to a device through
 * it, and then poll for the binding result. onCreate opens BindingConfigureActivity right away,
 * and its result fills bindingConfiguration, which both connectAndSend and queryBindingStatus rely
 * on. Tapping a row calls connectAndSend, and a successful send moves on to queryBindingStatus.
 * Either query outcome ends in a dialog that closes the activity. The loading dialog, connection
 * and query are shared across these steps, and onDestoryApConnectionByDismiss and onDestroy tear
 * them down.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.LinearLayoutManager
import com.brirolin.ai.iot.client.sample.databinding.ActivityAddApScanBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.binding.connect.ap.DeviceBindingConnectionByAccessPoint
import com.brirolin.feature.binding.query.DeviceBindingQuery
import com.brirolin.feature.binding.search.DeviceBindingSearchAccessPoint
import com.tg.appcommon.android.TGLog

class BindingApScanActivity : AppCompatActivity() {
    companion object {
        const val TAG = "BindingApScanActivity_"
        /**
         * Used to launch the configuration screen in onCreate and to recognise its result in
         * onActivityResult.
         */
        const val CONFIG_REQ_CODE = 1001
    }
    private lateinit var binding: ActivityAddApScanBinding
    private lateinit var apSearch: DeviceBindingSearchAccessPoint
    private var bindingQuery: DeviceBindingQuery? = null
    private var apConnection: DeviceBindingConnectionByAccessPoint? = null
    private val adapter = ApListAdapter()
    /**
     * Stays empty until the configuration screen returns RESULT_OK with the extra, and
     * connectAndSend refuses to run while it is empty.
     */
    private var bindingConfiguration: String = ""
    private var loading: BasicDialogLoading? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityAddApScanBinding.inflate(layoutInflater).let {
            setContentView(it.root)
            supportActionBar?.hide()
            binding = it
        }
        Utils.setStatusBar(this, 0)
        // Runtime location permission exists only from API 23, so older versions skip the check.
        // The request is not awaited before scanning is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
            }
        }
        // On success the list is replaced with the found names. The scan button is turned back on
        // only on failure, so after a successful scan it stays disabled.
        apSearch = DeviceBindingSearchAccessPoint(this) { searched ->
            TGLog.i(TAG, "[onSearched] $searched")
            if (searched.success) {
                adapter.refreshApList(searched.data)
            } else {
                binding.startScan.isEnabled = true
                Toast.makeText(this, "扫描失败: ${searched.message}", Toast.LENGTH_LONG).show()
            }
        }
        binding.startScan.setOnClickListener {
            // Disabling the button keeps a second start from being issued while a scan runs.
            binding.startScan.isEnabled = false
            apSearch.start()
        }
        // The method reference wraps connectAndSend as a Consumer, so each tapped name goes
        // straight into it.
        adapter.onSelected = Consumer(::connectAndSend)
        binding.apList.adapter = adapter
        binding.apList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The result comes back through onActivityResult under CONFIG_REQ_CODE.
        startActivityForResult(Intent(this, BindingConfigureActivity::class.java), CONFIG_REQ_CODE)
    }
    private fun connectAndSend(it: String) {
        if (bindingConfiguration.isEmpty()) {
            Toast.makeText(this, "绑定配置信息为空！", Toast.LENGTH_LONG).show()
            return
        }
        // Dismisses any earlier loading dialog and destroys and nulls any earlier connection
        // before a new dialog takes its place.
        onDestoryApConnectionByDismiss()
        BasicDialogLoading(this).let {
            it.setMessage("尝试连接设备并发送配网信息...")
            loading = it
            it.show()
        }
        if (apConnection != null) {
            TGLog.i(TAG, "[connectAndSend] apConnection is not null, destroy it")
            return
        }
        // The callback reports success, code and message. It clears the dialog and the connection
        // first, and only on success starts polling the binding status.
        apConnection = DeviceBindingConnectionByAccessPoint(this, it).also { conn ->
            conn.sendAfterConnected(bindingConfiguration) {
                onDestoryApConnectionByDismiss()
                if (it.success) {
                    Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show()
                    queryBindingStatus()
                } else {
                    Toast.makeText(this, "发送失败 ${it.code}, ${it.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
        Tips.show("由于系统限制，你需要手动点击连接")
    }
    private fun queryBindingStatus() {
        // Any earlier query is stopped before a new one replaces the reference, so only one poll
        // is held at a time.
        bindingQuery?.stop()
        bindingQuery = DeviceBindingQuery().also {
            // 120 * 1000 gives 120000, converted to Long for the duration property.
            it.duration = 120 * 1000.toLong()
            // Both outcomes show a dialog whose button dismisses it and finishes the activity, so
            // the screen closes after one attempt either way. On success the message includes
            // it.data.
            it.start(bindingConfiguration) {
                onDestoryApConnectionByDismiss()
                if (it.success) {
                    BasicDialogRequest(this).let {req ->
                        req.setMessage("绑定成功： 设备ID=${it.data}")
                        req.setPositiveText("知道了")
                        req.setPositiveOnClicked {
                            req.dismiss()
                            finish()
                        }
                        req.show()
                    }
                } else {
                    BasicDialogRequest(this).let {req ->
                        req.setMessage("绑定失败： ${it.code}, ${it.message}")
                        req.setPositiveText("知道了")
                        req.setPositiveOnClicked {
                            req.dismiss()
                            finish()
                        }
                        req.show()
                    }
                }
            }
        }
        // Clears the connect-phase dialog, and any remaining connection, before the loading
        // reference is pointed at the query dialog.
        if (loading?.isShowing == true) {
            onDestoryApConnectionByDismiss()
        }
        BasicDialogLoading(this).let {
            it.setMessage("查询设备的绑定状态...")
            loading = it
            it.show()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CONFIG_REQ_CODE && Activity.RESULT_OK == resultCode) {
            // A null intent or a missing extra leaves the configuration empty, and connectAndSend
            // then rejects it.
            bindingConfiguration = data?.getStringExtra("binding_configuration") ?: ""
        }
        // Any other result code leaves the activity open with the configuration unchanged.
        if (requestCode == CONFIG_REQ_CODE && Activity.RESULT_CANCELED == resultCode) {
            Tips.show("必须生成绑定配置信息")
            finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // apSearch needs no null check because onCreate assigns it before anything else can run.
        apSearch.stop()
        bindingQuery?.stop()
        apConnection?.destroy()
    }
    /**
     * Shared cleanup, called before and after each connection attempt and when each status query
     * finishes.
     */
    private fun onDestoryApConnectionByDismiss() {
        loading?.dismiss()
        apConnection?.destroy()
        apConnection = null
    }
}

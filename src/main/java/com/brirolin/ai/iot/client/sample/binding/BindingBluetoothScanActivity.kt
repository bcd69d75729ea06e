/*
 * Runs a Bluetooth device-binding flow. On creation it asks for location and Bluetooth
 * permissions, wires the scan callback and device list, and opens BindingConfigureActivity to get
 * a configuration string. A scan fills ListAdapter, and tapping a row calls connectAndSend, which
 * stops scanning, connects to that device's address and writes the configuration; on success
 * queryBindingStatus polls the binding state. The fields bindingConfiguration, loading,
 * bluetoothConnect and bindingQuery carry state between these steps, and onDestroy stops the
 * search, the query and the connection.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityAddApScanBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.binding.connect.bt.DeviceBindingConnectionByBluetooth
import com.brirolin.feature.binding.query.DeviceBindingQuery
import com.brirolin.feature.binding.search.DeviceBindingSearchBluetooth
import com.brirolin.feature.binding.search.SearchedDevice
import com.tg.appcommon.android.TGLog

class BindingBluetoothScanActivity : AppCompatActivity() {

    companion object {
        const val TAG = "BindingBluetoothScanActivity_"
        /**
         * Request code that ties the configuration screen launched in onCreate to its result in
         * onActivityResult.
         */
        const val CONFIG_REQ_CODE = 1001
    }

    private lateinit var binding: ActivityAddApScanBinding
    private lateinit var searchBluetooth: DeviceBindingSearchBluetooth
    private var adapter: ListAdapter? = null
    private var bluetoothConnect: DeviceBindingConnectionByBluetooth? = null //蓝牙连接
    private var loading: BasicDialogLoading? = null
    /**
     * Filled only by onActivityResult on RESULT_OK, and left empty when the extra is absent, in
     * which case connectAndSend stops at its guard.
     */
    private var bindingConfiguration: String = ""

    private var bindingQuery: DeviceBindingQuery? = null

    /**
     * Set on the first pass so the BLUETOOTH_SCAN request in requestPermission is issued at most
     * once per activity instance, even though onResume runs on every return to the screen.
     */
    private var scanPermissionRequested = false

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.ap_name)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddApScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        Utils.setStatusBar(this, Color.TRANSPARENT)

        // Below API 23 permissions are granted at install, so these runtime checks only run on
        // newer systems; a missing permission also shows the llCameraPermission panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    100
                )
                binding.llCameraPermission.visibility = View.VISIBLE
            }
        }

        // From API 31 the scan and connect permissions are runtime permissions too, so any one of
        // the three missing requests all three together under request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ), 100
                )
                binding.llCameraPermission.visibility = View.VISIBLE
            }
            requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN), 100)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    100
                )
                binding.llCameraPermission.visibility = View.VISIBLE
            }
        }



        // ---- 扫描蓝牙设备
        searchBluetooth = DeviceBindingSearchBluetooth(this) { res ->
            TGLog.i(TAG, "[onSearched] $res")
            // The progress indicator is hidden for both success and failure results.
            binding.searchingProgress.gone()
            if (res.success) {
                // A successful result replaces the whole list; refreshApList turns null data into
                // an empty list.
                adapter?.refreshApList(res.data)
            } else {
                BasicDialogRequest(this).apply {
                    setMessage("扫描失败：${res.code}, ${res.message}")
                    setPositiveText("知道了")
                    setPositiveOnClicked {
                        // The scan button is re-enabled only when the failure dialog is dismissed;
                        // after a successful scan it stays disabled.
                        binding.startScan.isEnabled = true
                        this.dismiss()
                    }
                }.show()
            }
        }

        // --- 开始扫描
        binding.startScan.setOnClickListener {
            if (searchBluetooth.isBluetoothEnabled()) {
                // Disabled before starting so the scan cannot be started twice while it runs.
                binding.startScan.isEnabled = false
                searchBluetooth.start()
                binding.searchingProgress.visible()
            } else {
                // When Bluetooth is off the scan is not started; after enableBluetooth the user
                // has to tap the button again.
                BasicDialogRequest(this).apply {
                    setMessage("需要先打开手机蓝牙\n若系统再次弹窗确认，请点击允许")
                    setPositiveText("开启")
                    setPositiveOnClicked {
                        searchBluetooth.enableBluetooth()
                        dismiss()
                    }
                }.show()
            }
        }

        // --- recycler view
        adapter = ListAdapter().apply {
            onSelected = Consumer { device ->
                connectAndSend(device)
            }
        }
        binding.apList.adapter = adapter
        binding.apList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // 打开配网选择页面
        val intent = Intent(this, BindingConfigureActivity::class.java)
        // Opened on every creation, before any scan, because connectAndSend needs the
        // configuration string this screen returns.
        startActivityForResult(intent, CONFIG_REQ_CODE)
    }

    override fun onResume() {
        super.onResume()
        // Re-checks permissions each time the activity comes back to the foreground, for example
        // after a permission dialog or the settings screen closes.
        requestPermission()
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                binding.llCameraPermission.visibility = View.VISIBLE
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                binding.llCameraPermission.visibility = View.VISIBLE
            }
            if (!scanPermissionRequested) {
                scanPermissionRequested = true
                requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN), 100)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                binding.llCameraPermission.visibility = View.VISIBLE
            }
        }
    }


    private fun connectAndSend(device: SearchedDevice) {
        // Selecting a device before a configuration has been returned only shows a toast and does
        // nothing else.
        if (TextUtils.isEmpty(bindingConfiguration)) {
            Toast.makeText(this, "绑定配置信息为空！", Toast.LENGTH_LONG).show()
            return
        }
        // --- loading
        loading?.dismiss()
        loading = BasicDialogLoading(this).apply {
            setMessage("尝试连接设备并发送配网信息...")
        }.also { it.show() }

        // --- 连接设备并发送配网信息
        searchBluetooth.stop()
        // An earlier connection is destroyed so only one DeviceBindingConnectionByBluetooth is
        // held at a time.
        bluetoothConnect?.destroy()
        bluetoothConnect = DeviceBindingConnectionByBluetooth(this, device.address)
            .apply {
                // Limits the writes to the characteristic with this UUID.
                writeCharactersUUIDs = listOf("0000fec8-0000-1000-8000-00805f9b34fb")
            }.also {
                it.sendAfterConnected(bindingConfiguration) { ret ->
                    ui {
                        loading?.dismiss()
                        if (ret.success) {
                            Tips.show("配网信息发送成功！开始轮询配网状态 ...")
                            // The device is polled only after the configuration was written
                            // successfully.
                            queryBindingStatus()
                        } else {
                            BasicDialogRequest(this).apply {
                                setMessage("连接或发送失败：${ret.code}, ${ret.message}")
                                setPositiveText("知道了")
                                setPositiveOnClicked {
                                    this.dismiss()
                                }
                            }.show()
                        }
                    }
                }
            }
    }


    /**
     * 查询设备绑定/配网状态
     */
    fun queryBindingStatus() {
        // A new query object replaces the field on each call; 120 * 1000L gives a polling window
        // of 120000 ms.
        bindingQuery = DeviceBindingQuery().apply {
            duration = 120 * 1000L//2分钟轮询配网
        }
        // Both outcomes close the loading dialog and show a dialog whose button also finishes the
        // activity, so the flow ends on either result.
        bindingQuery?.start(bindingConfiguration) { ret ->
            loading?.dismiss()
            if (ret.success) {
                BasicDialogRequest(this).apply {
                    setMessage("绑定成功： 设备ID=${ret.data}")
                    setPositiveText("知道了")
                    setPositiveOnClicked {
                        this.dismiss()
                        finish()
                    }
                }.show()
            } else {
                BasicDialogRequest(this).apply {
                    setMessage("绑定失败： ${ret.code}, ${ret.message}")
                    setPositiveText("知道了")
                    setPositiveOnClicked {
                        this.dismiss()
                        finish()
                    }
                }.show()
            }
        }

        // The polling loading dialog is created after start() has been called; the callback
        // dismisses whatever dialog the loading field holds when the result arrives.
        if (loading?.isShowing == true) {
            loading?.dismiss()
        }
        loading = BasicDialogLoading(this).apply {
            setMessage("查询设备的绑定状态...")
        }.also { it.show() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes or other result codes are ignored.
        if (requestCode == CONFIG_REQ_CODE && RESULT_OK == resultCode) {
            bindingConfiguration = data?.getStringExtra("binding_configuration") ?: ""
        }
        if (requestCode == CONFIG_REQ_CODE && RESULT_CANCELED == resultCode) {
            // Without a configuration the binding cannot proceed, so cancelling the configuration
            // screen closes this one too.
            Tips.show("必须生成绑定配置信息")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scan, the polling query and the Bluetooth connection. searchBluetooth is
        // always set in onCreate, so it needs no null check.
        searchBluetooth.stop()
        bindingQuery?.stop()
        bluetoothConnect?.destroy()
    }

    class ListAdapter : RecyclerView.Adapter<ViewHolder>() {
        private val apList = mutableListOf<SearchedDevice>()
        var onSelected: Consumer<SearchedDevice>? = null
        /**
         * Replaces the contents instead of appending, and redraws every row through
         * notifyDataSetChanged.
         */
        fun refreshApList(list: List<SearchedDevice>?) {
            this.apList.clear()
            if (list != null) {
                this.apList.addAll(list)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_scan_ap, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val data = apList[position]
            viewHolder.textView.text = data.name
            // The listener captures the device bound to this position, so a tap passes that
            // SearchedDevice to onSelected.
            viewHolder.itemView.setOnClickListener {
                this.onSelected?.accept(data)
            }
        }

        override fun getItemCount(): Int = apList.size

    }


}

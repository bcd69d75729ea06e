/*
 * Binds a device by its ID and a display name, where the ID can be typed or filled in from a QR
 * scan screen. The scan icon starts BindingQrcodeScanActivity for a result with REQ_CODE, and
 * onActivityResult copies its "device_id" extra into the ID field. The next button calls bind,
 * which checks the ID, shows a loading dialog and calls DeviceBindingDirectly.require. On success
 * it shows a tip and finishes; on failure it shows the code and message and stays open so the user
 * can retry.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityBindingDirectlyBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.feature.binding.query.DeviceBindingDirectly

/**
 * 根据设备 ID 直接绑定设备, 设备 ID 可通过扫描二维码填入.
 */
class BindingDirectlyActivity : AppCompatActivity() {

    private companion object {
        /**
         * Tags the scan request so onActivityResult can tell the scan result apart from other
         * results.
         */
        const val REQ_CODE = 8
    }

    private lateinit var binding: ActivityBindingDirectlyBinding
    private var loading: BasicDialogLoading? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBindingDirectlyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.scan.onClicked {
            startActivityForResult(Intent(this@BindingDirectlyActivity, BindingQrcodeScanActivity::class.java), REQ_CODE)
        }

        Utils.setStatusBar(this, Color.TRANSPARENT)
        // Pre-fills a default name made of a fixed prefix and today's date, which the user may
        // edit.
        binding.deviceNameEt.setText("摄像头-" + DateUtil.getTodayDate())
        binding.next.setOnClickListener {
            bind()
        }
        // Posting queues the tip to run after onCreate returns, rather than during setup.
        binding.next.post {
            Tips.show("可以点击右侧小图标以扫描二维码")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests and cancelled or failed scans leave the ID field unchanged.
        if (REQ_CODE != requestCode) return
        if (RESULT_OK != resultCode) return
        // A missing Intent or extra yields an empty string, which clears the field, and bind then
        // rejects it.
        val deviceId = data?.getStringExtra("device_id") ?: ""
        binding.deviceIdEt.setText(deviceId)
    }

    private fun bind() {
        // 检查设备 id 和 名称
        val deviceId = binding.deviceIdEt.text.trim().toString()
        if (TextUtils.isEmpty(deviceId)) {
            Tips.show("empty device id")
            return
        }
        // The name is only trimmed and not checked, so an empty name is passed as-is.
        val deviceName = binding.deviceNameEt.text.trim().toString()

        // Dismisses a dialog left from an earlier tap before a new one replaces it in loading.
        loading?.apply {
            if (isShowing)
                dismiss()
        }
        BasicDialogLoading(this@BindingDirectlyActivity).apply {
            setMessage("绑定中...")
            loading = this
        }.show()
        DeviceBindingDirectly.require(deviceId, deviceName) {
            loading?.dismiss()
            if (it.success) {
                Tips.show("绑定成功！")
                finish()
            } else {
                Tips.show("绑定失败: code = ${it.code} , msg = ${it.message}")
            }
        }
    }
}

/*
 * Runs a device-binding screen that first launches BindingConfigureActivity to get a binding
 * configuration string, then draws that string as a QR code and lets the user poll the binding
 * status. onCreate starts the configure screen for a result, and onActivityResult either stores
 * the returned string in bindingConfiguration or finishes the activity when none comes back.
 * createQrcode and query both read that shared field, so the QR image and the status poll work
 * only after a non-empty result has arrived. At most one DeviceBindingQuery is kept in
 * bindingQuery; it is stopped before a new one starts and again in onDestroy.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.databinding.ActivityBindingQrCodeBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.binding.qrcode.DeviceBindingQrcode
import com.brirolin.feature.binding.query.DeviceBindingQuery
import com.tg.appcommon.android.TGLog

class BindingQrcodeActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that onActivityResult matches to pick out the reply from
         * BindingConfigureActivity.
         */
        const val CONFIG_REQ_CODE = 0x3E9
        const val TAG = "BindingQrcodeActivity_"
    }

    private lateinit var binding: ActivityBindingQrCodeBinding

    /**
     * query() stops the previous instance before replacing it, and onDestroy stops the last one.
     */
    private var bindingQuery: DeviceBindingQuery? = null
    private var loading: BasicDialogLoading? = null
    /**
     * Empty until onActivityResult copies in the configure screen's result.
     */
    private var bindingConfiguration: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBindingQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.getSupportActionBar()?.hide()
        Utils.setStatusBar(this, 0)

        binding.queryMatching.setOnClickListener { query() }

        // Location permission is requested at runtime only from API 23 up. Its answer is not
        // handled here, and the configure screen is launched right after either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
            }
        }

        startActivityForResult(
            Intent(this, BindingConfigureActivity::class.java),
            CONFIG_REQ_CODE)
    }

    private fun query() {
        // A repeated tap dismisses the earlier loading dialog before the reference is replaced, so
        // the old dialog is not left on screen with no handle.
        loading?.let { if (it.isShowing) it.dismiss() }
        loading = BasicDialogLoading(this)
        loading?.setMessage("查询设备的绑定状态...")
        loading?.show()
        bindingQuery?.stop()
        bindingQuery = DeviceBindingQuery()
        // 120 * 1000L = 120000 is assigned before start, so the new query has it when it begins.
        bindingQuery?.duration = 120 * 1000L
        // Success and failure both show a one-button dialog whose button also closes the activity.
        // Success shows resp.data, and failure shows resp.code and resp.message.
        bindingQuery?.start(bindingConfiguration) { resp ->
            loading?.dismiss()
            if (resp.success) {
                val dialog = BasicDialogRequest(this)
                dialog.setMessage("绑定成功： 设备ID=${resp.data}")
                dialog.setPositiveText("知道了")
                dialog.setPositiveOnClicked {
                    dialog.dismiss()
                    finish()
                }
                dialog.show()
            } else {
                val dialog = BasicDialogRequest(this)
                dialog.setMessage("绑定失败： ${resp.code}, ${resp.message}")
                dialog.setPositiveText("知道了")
                dialog.setPositiveOnClicked {
                    dialog.dismiss()
                    finish()
                }
                dialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled configure screen ends this activity with a tip, because there is nothing to
        // encode without a configuration.
        if (requestCode == CONFIG_REQ_CODE && resultCode == Activity.RESULT_CANCELED) {
            Tips.show("必须生成绑定配置信息")
            finish()
        } else if (requestCode == CONFIG_REQ_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // A missing extra falls back to an empty string, which the next check treats like
                // no result and finishes.
                bindingConfiguration = data?.getStringExtra("binding_configuration") ?: ""
                TGLog.i(TAG, "[onActivityResult] $bindingConfiguration")
                if (TextUtils.isEmpty(bindingConfiguration)) {
                    finish()
                } else {
                    createQrcode()
                }
            } else {
                // Any result code other than OK or CANCELED also closes the screen.
                finish()
            }
        }
    }

    private fun createQrcode() {
        if (TextUtils.isEmpty(bindingConfiguration)) {
            Toast.makeText(this, "绑定配置信息为空！", Toast.LENGTH_LONG).show()
            return
        }
        // The bitmap is sized to the ImageView, which measures 0 x 0 until its first layout pass,
        // for example when the result arrives before the view is laid out.
        val width = binding.qrCodeIv.measuredWidth
        val height = binding.qrCodeIv.measuredHeight
        if (width == 0 || height == 0) {
            // Defers generation to the next layout. The listener removes itself first so it fires
            // only once, then retries with the real size.
            binding.qrCodeIv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    createQrcode()
                }
            })
            return
        }
        val bitmap = DeviceBindingQrcode.create(bindingConfiguration, width, height)
        // A null bitmap from create leaves the view unchanged.
        if (bitmap != null) binding.qrCodeIv.setImageBitmap(bitmap)
    }

    override fun onDestroy() {
        // Stops any query still running when the screen goes away.
        bindingQuery?.stop()
        super.onDestroy()
    }
}

/*
 * Shows a setup guide before a device is bound, built from a JSON device group passed in the
 * intent extra "param_device_group", and closes with finishOk or finishCancel. onCreate parses the
 * extra. If the extra is missing or has no guideTitle, it calls finishOk without showing the
 * guide. Otherwise configureUi fills in the title, HTML description, optional image and optional
 * confirmation checkbox. The next button calls finishOk only while that checkbox is checked, and
 * both the back key and the top bar's left button call finishCancel.
 */
package com.brirolin.feature.device.binding.prepare

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.image.load.load
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.parse
import com.brirolin.base.toolkit.visible
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDevicePrepareBinding
import com.brirolin.feature.device.binding.type.BindingDeviceGroup
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 设备添加 | 配网引导页
 */
@Destination(
    url = "router://brirolin-ai/binding/prepare",
    description = "设备添加|配网引导"
)
class DeviceBindingPrepareActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDevicePrepareBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_color_secondary_1))
        // Android requires window features to be requested before setContentView on the next
        // lines, so this call cannot move below them.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDevicePrepareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        val data = intent.getStringExtra("param_device_group")?.let { json ->
            val group = Gson().parse(json, BindingDeviceGroup::class.java)
            // Because of the safe calls, a null group and a blank or null title both count as
            // empty here.
            if (TextUtils.isEmpty(group?.extra?.guideTitle)) {
                this@DeviceBindingPrepareActivity.finishOk()
            } else {
                configureUi(group)
            }
            Unit
        }

        data ?: this@DeviceBindingPrepareActivity.finishOk()
    }

    private fun configureUi(group: BindingDeviceGroup?) {
        binding.title.text = group?.extra?.guideTitle

        binding.top.getLeft_2().onClicked {
            this@DeviceBindingPrepareActivity.finishCancel()
        }

        group?.extra?.guideDesc?.let { text ->
            if (!TextUtils.isEmpty(text)) {
                // Legacy mode turns the description's HTML into styled text, and
                // LinkMovementMethod makes any links in it tappable. A null or empty description
                // leaves the layout's own text.
                val spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.desc.text = spanned
                binding.desc.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        group?.extra?.guideImage.let { url ->
            if (TextUtils.isEmpty(url)) {
                binding.image.gone()
            } else {
                binding.image.visible()
                binding.image.load(url)
            }
        }
        group?.extra?.guideCheckedText.let { text ->
            if (TextUtils.isEmpty(text)) {
                binding.checked.gone()
                binding.checked.isChecked = true
                binding.next.isEnabled = true
            } else {
                binding.checked.visible()
                binding.checked.text = text
                binding.checked.isChecked = false
                // The listener keeps the next button's enabled state in step with the checkbox.
                binding.checked.setOnCheckedChangeListener { _, isChecked ->
                    binding.next.isEnabled = isChecked
                }
                binding.next.isEnabled = false
            }
        }
        binding.next.onClicked {
            if (!binding.checked.isChecked) {
                return@onClicked
            }
            this@DeviceBindingPrepareActivity.finishOk()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the default back handling does not also run
        // after finishCancel.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            this@DeviceBindingPrepareActivity.finishCancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private companion object {
        @Deprecated("")
        private const val TAG = "_DeviceBinding__DeviceBindingPrepareActivity_"
    }
}

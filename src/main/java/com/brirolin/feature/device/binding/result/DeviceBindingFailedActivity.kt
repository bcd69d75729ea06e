/*
 * Shows the screen for a failed device setup. It can replace the title, description and image with
 * values from a BindingDeviceGroup passed as JSON in the "param_device_group" extra. That only
 * happens when the group's guideTitle is non-empty. "Next" finishes with an OK result. The home
 * button, the top-left button and the back key all finish with a cancel result and then route to
 * the device home.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.image.load.load
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.parse
import com.brirolin.base.toolkit.visible
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceFailedBinding
import com.brirolin.feature.device.binding.type.BindingDeviceGroup
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
    description = "设备添加|配网失败",
    url = "router://brirolin-ai/binding/result/fail"
)
class DeviceBindingFailedActivity : LifecycleComponentsActivity() {
    companion object {
        private const val TAG = "_DeviceBinding_" + "DeviceBindingFailedActivity" + "_"
    }

    private lateinit var binding: ActivityBindingDeviceFailedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_color_secondary_1)
        )
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceFailedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()
        binding.next.onClicked {
            finishOk()
        }
        binding.home.onClicked {
            launchHome()
        }
        binding.top.getLeft_2().onClicked {
            launchHome()
        }
        // Without this extra the layout's default failure texts stay in place.
        val deviceGroupJson =
            intent.getStringExtra("param_device_group")
        if (deviceGroupJson != null) {
            val deviceGroup: BindingDeviceGroup? =
                Gson().parse(deviceGroupJson, BindingDeviceGroup::class.java)
            val guideTitle = deviceGroup?.extra?.guideTitle
            // The check is on guideTitle, not on the failed fields. For example, a group with
            // failedTitle set but an empty guideTitle still shows the default text.
            if (!TextUtils.isEmpty(guideTitle)) {
                configureUi(deviceGroup)
            }
        }
    }

    /**
     * finishCancel runs first, so the caller receives a cancel result before home is launched with
     * NEW_TASK and CLEAR_TOP.
     */
    private fun launchHome() {
        finishCancel()
        Router.from(this)
            .to("router://brirolin-ai/device/home")
            .activityFlag(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            .launch()
    }

    /**
     * Each field is applied on its own, and an empty field keeps whatever the layout shows.
     */
    private fun configureUi(group: BindingDeviceGroup?) {
        group?.extra?.let { extra ->
            if (!TextUtils.isEmpty(extra.failedTitle)) {
                binding.title.text = extra.failedTitle
            }
            if (!TextUtils.isEmpty(group.extra?.failedDesc)) {
                // failedDesc is parsed as HTML in legacy mode. Setting LinkMovementMethod makes
                // the anchor links in it respond to taps.
                binding.desc.text =
                    HtmlCompat.fromHtml(group.extra?.failedDesc!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.desc.movementMethod = LinkMovementMethod.getInstance()
            }
            if (!TextUtils.isEmpty(extra.failedImage)) {
                // The image view is made visible only here, and only when a failedImage value is
                // present.
                binding.image.visible()
                binding.image.load(extra.failedImage)
            }
        }
    }

    /**
     * Consumes the back key so it cancels and goes home rather than simply finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (KeyEvent.KEYCODE_BACK == keyCode) {
            launchHome()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}

/*
 * Shows the screen for a device that another account already owns. onCreate reads the device UUID
 * from the launching intent, then fetches the owner's name to fill in a formatted line. From there
 * the user can finish with an OK result to bind the device anew, send a share request for it, or
 * leave for the device home. Both network calls send the same deviceUuid, which is set once in
 * onCreate before either request can start. The back key and the top-left button route to home
 * instead of finishing normally.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceBoundBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import androidx.core.content.ContextCompat

@Destination(
    description = "设备添加|已被其他人绑定",
    url = "router://brirolin-ai/binding/result/bound-by-other"
)
class DeviceBindingBoundByOthersActivity : LifecycleComponentsActivity() {
    companion object {
        private const val TAG = "_DeviceBinding__" + "DeviceBindingBoundByOthersActivity" + "_"
        private const val PATH_QUERY_OWNER = "/app/device/query/owner"
        private const val PATH_REQUEST_SHARE = "/app/device-share"
    }

    /**
     * Set from the "param_device_uuid" extra in onCreate, and empty when that extra is missing.
     */
    private var deviceUuid = ""
    private lateinit var binding: ActivityBindingDeviceBoundBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_color_secondary_1)
        )
        deviceUuid = intent.getStringExtra("param_device_uuid") ?: ""
        // Window features must be requested before setContentView, so this call has to come before
        // the content is inflated and set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceBoundBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // Ends this screen through finishOk and leaves it to the caller to decide what binding as
        // new means.
        binding.bindAsNew.onClicked {
            finishOk()
        }
        binding.top.getLeft_2().onClicked {
            launchHome()
        }
        binding.requestShare.onClicked {
            postShareRequest()
        }
        binding.root.paddingStatusBar()
        // Runs on every onCreate, so a recreated activity fetches the owner name again.
        requestOwnerName()
    }

    private fun requestOwnerName() {
        Http.create()
            .path(PATH_QUERY_OWNER)
            .param("uuid", deviceUuid)
            .get(::onOwnerNameResponse)
    }

    private fun onOwnerNameResponse(response: HttpResponse) {
        if (response.isSuccess) {
            try {
                // Only a JSON primitive body is used, so an object or array leaves the owner text
                // as the layout has it. For example, a string body is read with asString and put
                // into the placeholder of txt_device_owner_info_1.
                if (response.data != null && response.data?.isJsonPrimitive == true) {
                    val name: String? = response.data?.asString
                    binding.owner.text = String.format(
                        getString(R.string.txt_device_owner_info_1),
                        name
                    )
                }
            } catch (e: Throwable) {
                // do nothing
            }
        } else {
            // On a failed response the server's message is shown and the owner text is left
            // unchanged.
            Tips.show(response.message)
        }
    }

    private fun onOwnerNameError(error: Throwable) {
        Tips.show(error.message)
    }

    private fun postShareRequest() {
        Http.create()
            .path(PATH_REQUEST_SHARE)
            .param("uuid", deviceUuid)
            .post(::onShareResponse)
    }

    /**
     * On success the user gets a confirmation and goes home. On failure the screen stays, so the
     * request can be sent again.
     */
    private fun onShareResponse(response: HttpResponse) {
        if (response.isSuccess) {
            Tips.show(R.string.txt_send_request)
            launchHome()
        } else {
            Tips.show(response.message)
        }
    }

    private fun onShareError(error: Throwable) {
        Tips.show(error.message)
    }

    /**
     * NEW_TASK combined with CLEAR_TOP removes every activity above an existing home instance.
     * This method does not finish the current activity itself.
     */
    private fun launchHome() {
        Router.from(this)
            .to("router://brirolin-ai/device/home")
            .activityFlag(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            .launch()
    }

    private fun bindDevice() {
    }

    /**
     * Returning true consumes the back key, so the default finish does not run. Other keys go to
     * the superclass.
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

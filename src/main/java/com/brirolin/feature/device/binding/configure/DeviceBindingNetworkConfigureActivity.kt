/*
 * Serves as the base for the network configure screens: it sets up the status bar and layout, runs
 * a once-per-second countdown, and then hands control to the subclass. onCreate starts countDown
 * before it calls configure, so the timer is already running while the subclass works. When the
 * countdown runs out, it calls the subclass's onConfigureTimeout. Subclasses stop the timer with
 * cancelCountdown on success and check isTimeout to drop late results. The top-left button and the
 * back key both finish with finishCancel.
 */
package com.brirolin.feature.device.binding.configure

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Window

import androidx.core.content.ContextCompat

import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceNetworkConfigureBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

abstract class DeviceBindingNetworkConfigureActivity : LifecycleComponentsActivity() {

    /**
     * Seconds remaining; countDown decrements it before each display.
     */
    private var timeLeft = CONFIGURE_TIMEOUT

    private val timeoutHandler: Handler = mainHandler()

    companion object {
        private const val TAG = "_DeviceBinding" + "_DeviceBindingNetworkConfigureActivity_"

        private const val BINDING_STATUS = "binding_status"
        private const val CONFIGURE_TIMEOUT = 90
        private const val ONE_SECOND = 1000L
    }

    /**
     * Assigned in onCreate before countDown writes to searchText.
     */
    private lateinit var binding: ActivityBindingDeviceNetworkConfigureBinding

    abstract fun onConfigureTimeout()

    abstract fun configure()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_color_secondary_1))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceNetworkConfigureBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        supportActionBar?.hide()
        view.paddingStatusBar()
        binding.top.getLeft_2().onClicked {
            finishCancel()
        }

        // The countdown starts before configure, so the timer is already running if the subclass
        // reports a result or error right away.
        countDown()
        configure()
    }

    /**
     * Clearing timeoutHandler removes the only place where countDown reschedules itself, so
     * onConfigureTimeout is not reached after this.
     */
    fun cancelCountdown() {
        timeoutHandler.clear()
    }

    /**
     * Compares the remaining seconds to zero; subclasses return early from their callbacks when
     * this is true.
     */
    fun isTimeout(): Boolean {
        return timeLeft <= 0
    }

    /**
     * Starting from 90, the call in onCreate shows 89, each later tick shows one less, and the
     * call that finds 1 left calls onConfigureTimeout about 89 seconds after onCreate instead of
     * posting again.
     */
    private fun countDown() {
        // Clearing first keeps a single pending tick even if countDown is entered again.
        timeoutHandler.clear()
        if (timeLeft > 1) {
            timeLeft -= 1
            val text = getText(R.string.add_device_set_wifi_connect).toString() +
                    "(" +
                    timeLeft +
                    ")"
            binding.searchText.text = text
            timeoutHandler.postDelayed({
                countDown()
            }, ONE_SECOND)
        } else {
            onConfigureTimeout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so that onConfigureTimeout does not run after the activity is destroyed.
        timeoutHandler.clear()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is handled the same way as the top-left button and does not reach the
        // superclass.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}

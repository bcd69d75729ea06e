/*
 * Runs a timed device search screen. onCreate sets up the list and starts a 90-second search, with
 * a one-second countdown in the heading and a separate delayed call to onSearchTimeout. Subclasses
 * start scanning in search(), report devices through refresh(), and override onSearchTimeout and
 * shouldShowDeviceNotFound. A tapped row ends in onDeviceSelect, which returns the identity.
 */
package com.brirolin.feature.device.binding.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceSearchBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog

open class DeviceBindingSearchActivity : LifecycleComponentsActivity() {

    lateinit var binding: ActivityBindingDeviceSearchBinding
    private lateinit var listAdapter: DeviceSearchAdapter
    private val timeoutHandler = Handler(Looper.getMainLooper())

    private val countDownHandler = Handler(Looper.getMainLooper())
    /**
     * Seconds shown in the countdown heading; startSearching resets it.
     */
    private var timeLeft = SEARCH_DEVICE_TIMEOUT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_color_secondary_1))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = ActivityBindingDeviceSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.root.paddingStatusBar()

        listAdapter = DeviceSearchAdapter(createOnSelectedListener())

        binding.list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.list.adapter = listAdapter

        if (!shouldShowDeviceNotFound()) {
            binding.deviceNotFound.visibility = View.GONE
        }
        // Lets the user end the wait early, running the same handling as the timer.
        binding.deviceNotFound.onClicked {
            onSearchTimeout()
        }

        // Runs last so binding and listAdapter exist before search() can call refresh().
        this.startSearching()
    }

    open fun shouldShowDeviceNotFound(): Boolean {
        return true
    }

    private fun startSearching() {
        // Trace: the timeout fires after 90 × 1000 = 90000 ms. countDown runs at once and shows 89
        // first, then reaches 0 at about 89 s, one tick before the timeout.
        timeLeft = SEARCH_DEVICE_TIMEOUT
        timeoutHandler.clear()
        countDownHandler.clear()

        timeoutHandler.postDelayed({
            onSearchTimeout()
        }, (SEARCH_DEVICE_TIMEOUT*ONE_SECOND).toLong())

        search()

        countDown()
    }

    private fun countDown() {
        // Decrements before checking. At 0 it shows the plain text and stops rescheduling.
        timeLeft--
        if (timeLeft > 0) {
            binding.searchText.text = "正在搜索设备(${timeLeft})"

            countDownHandler.postDelayed({
                countDown()
            }, ONE_SECOND)
        } else {
            binding.searchText.text = "正在搜索设备..."
            countDownHandler.clear()
        }
    }

    /**
     * By default this only shows a dialog asking subclasses to override it. It is reached from the
     * timer and from the not-found button.
     */
    open fun onSearchTimeout() {

        BasicDialogRequest(this).apply {
            title = "需要重载"
            setMessage("子类需要重载\"onSearchTimeout()\"进行超时处理")
            setPositiveText("好的")
            show()
        }
    }

    open fun search() {

    }

    fun refresh(result: List<SearchedDevice>) {
        // An empty result only updates the adapter and leaves the timers running. A non-empty one
        // stops both timers and shows the plain heading.
        if (result.isNotEmpty()) {
            binding.list.visible()
            timeoutHandler.clear()

            binding.searchText.text = "正在搜索设备..."
            countDownHandler.clear()
        }

        // Replaces the whole list, so callers pass every device found so far.
        listAdapter.refresh(result)
    }

    private fun createOnSelectedListener(): OnSearchedDeviceSelected = object : OnSearchedDeviceSelected {
        override fun onSelected(device: SearchedDevice) {
            onDeviceSelect(device.identity)
        }
    }

    /**
     * The identity goes back under the extra key param_searched_device_identity, in the Intent
     * given to finishOk.
     */
    fun onDeviceSelect(identity: String) {
        TGLog.i(TAG, "[onDeviceSelect] identity = $identity")
        val intent = Intent().apply {
            putExtra("param_searched_device_identity", identity)
        }
        finishOk(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.clear()
        countDownHandler.clear()
    }

    private companion object {
        @Deprecated("")
        private const val TAG = "_DeviceBinding_DeviceBindingSearchActivity_"

        @Deprecated("")
        private const val SEARCH_DEVICE_TIMEOUT = 90

        @Deprecated("")
        private const val ONE_SECOND = 1000L
    }
}

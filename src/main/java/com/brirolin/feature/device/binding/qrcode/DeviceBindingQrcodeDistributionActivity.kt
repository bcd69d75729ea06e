/*
 * Scans a QR code, asks a device type query what kind of device the scanned text names, then reads
 * a per-type configuration and launches the binding flow that configuration describes. Scanner
 * callbacks and the search-history result both feed onQrcodeRecognized, which throttles repeats,
 * vibrates and starts the type query. On success a configuration read follows, and then
 * BindingDeviceGroup.launch. A separate group configuration is read once at creation, and the
 * button for other binding types needs it before it can route anywhere.
 */
package com.brirolin.feature.device.binding.qrcode

import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.DisplayUtils
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.parse
import com.brirolin.base.ui.design.BasicDialogLoadingBottom
import com.brirolin.feature.configure.platform.ConfigurationPlatform
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceQrcodeDistributionBinding
import com.brirolin.feature.device.binding.type.BindingDeviceGroup
import com.brirolin.module.add.query.DeviceTypeQuery
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Activity used to recognize qrcode, and launch specific part to process
 */
@Destination(
    url = "router://brirolin-ai/binding/qrcode/distribution",
    description = "设备添加|扫码分发"
)
class DeviceBindingQrcodeDistributionActivity : LifecycleComponentsActivity() {

    /**
     * Loading dialog shown while a scan is being resolved; every outcome of the type query
     * dismisses it.
     */
    private var recognizingDialog: BasicDialogLoadingBottom? = null
    private var disposable: Disposable? = null
    /**
     * Time of the last accepted recognition, compared against RECOGNITION_INTERVAL to drop
     * repeated scans.
     */
    private var recentlyRecognizedMoment: Long = 0
    /**
     * Stays empty until the asynchronous read started in onCreate delivers, so
     * launchDeviceTypeDistribution refuses to route before then.
     */
    private var configurationGroup: String = ""
    private lateinit var binding: ActivityBindingDeviceQrcodeDistributionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because a window feature such as no-title can only be
        // requested before content is added.
        configureWindow()
        recognizingDialog = BasicDialogLoadingBottom(this).apply {
            setMessage("设备识别中...")
        }
        binding = ActivityBindingDeviceQrcodeDistributionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The status bar is made translucent, so the top bar is pushed down by the status bar
        // height to stay below it.
        binding.top.layoutParams.let {
            it as RelativeLayout.LayoutParams
        }.apply {
            topMargin = DisplayUtils.statusBarHeight(this@DeviceBindingQrcodeDistributionActivity)
        }.let {
            binding.top.setLayoutParams(it)
        }

        binding.top.getLeft_2().onClicked {
            finishCancel()
        }
        binding.otherBindingType.onClicked {
            launchDeviceTypeDistribution()
        }
        binding.noScanResult.onClicked {
            launchDeviceBindingHistory()
        }
        binding.qrCodeScan.setOnQrCodeScanListener(this::onQrcodeRecognized)
        // The group configuration is read on an io thread and stored on the main thread.
        disposable = ConfigurationPlatform.read("device.binding.by.type")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { content -> this.configurationGroup = content }
    }

    private fun launchDeviceBindingHistory() {
        Router.from(this)
            .to("router://brirolin-ai/binding/search/history")
            .result {
                // A missing result intent or extra becomes an empty string, which is then ignored,
                // so leaving the history screen without a pick does nothing.
                val searchedUuid = it.data
                    ?.getStringExtra("param_searched_device_identity")
                    ?: ""
                if (!TextUtils.isEmpty(searchedUuid)) {
                    // A UUID picked from history is handled exactly like a scanned one, including
                    // the throttle.
                    onQrcodeRecognized(searchedUuid)
                }
            }
            .launch()
    }

    private fun onQrcodeRecognized(content: String?) {
        TGLog.i(TAG, "[onQrcodeRecognized] $content")
        val ms = now()
        // Example: if the last accepted scan was at 10,000 ms, a scan at 10,800 gives 800, which
        // is within 1000, so it returns. A scan at 11,200 gives 1,200 and proceeds.
        if (ms - recentlyRecognizedMoment <= RECOGNITION_INTERVAL) return
        recentlyRecognizedMoment = now()
        with(getSystemService(VIBRATOR_SERVICE) as Vibrator) {
            vibrate(VIBRATE_DURATION_MILLISECONDS)
        }
        // A null scan result still vibrates and updates the throttle time, but it starts no query
        // and shows no loading.
        content?.let {
            showLoading()
            requireSpecificTypeDistribution(it)
        }
    }

    private fun hideLoading() {
        if (recognizingDialog?.isShowing == true) {
            recognizingDialog?.dismiss()
        }
    }

    private fun showLoading() {
        hideLoading()
        recognizingDialog?.show()
    }

    private fun requireSpecificTypeDistribution(recognizedContent: String) {
        DeviceTypeQuery.create()
            .request(recognizedContent, object : DeviceTypeQuery.Callback {
                override fun onSuccess(deviceType: String?) {
                    TGLog.i(
                        TAG,
                        "[requireSpecificTypeDistribution][onSuccess] deviceType = $deviceType"
                    )
                    // The configuration key is built from the returned type; for example, type "x"
                    // reads "device.binding.qrcode.distribution.x". A null type gives the suffix
                    // "null".
                    disposable = ConfigurationPlatform
                        .read("device.binding.qrcode.distribution.$deviceType")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { content ->
                            hideLoading()
                            // An empty configuration means no binding flow is configured for this
                            // type, so only a tip is shown.
                            if (!TextUtils.isEmpty(content)) {
                                launchSpecificTypeDistribution(content, recognizedContent)
                            } else {
                                Tips.show("no configuration read for current device type")
                            }
                        }
                }

                override fun onUuidNotFound() {
                    hideLoading()
                    Tips.show("无效的UUID")
                }

                override fun onError(code: Int, message: String?) {
                    hideLoading()
                    Tips.show("Error while query device type: $code, $message")
                }
            })
    }

    /**
     * The configuration text is parsed as JSON into a BindingDeviceGroup, and the scanned content
     * is passed to the launched flow under "param_device_uuid". A null config or a null parse
     * result launches nothing.
     */
    private fun launchSpecificTypeDistribution(config: String?, recognizedContent: String) {
        config?.let {
            Bundle().apply {
                putString("param_device_uuid", recognizedContent)
            }.let { bundle ->
                Gson().parse(it, BindingDeviceGroup::class.java)?.launch(this, bundle)
            }
        }
    }

    private fun launchDeviceTypeDistribution() {
        // Guards against the group read from onCreate not having delivered yet.
        if (TextUtils.isEmpty(configurationGroup)) {
            Tips.show("group configuration empty")
            return
        }
        Router.from(this)
            .to("router://brirolin-ai/binding/type")
            .param("param_device_group", configurationGroup)
            .launch()
    }

    override fun onResume() {
        super.onResume()
        // Scanning runs only while the activity is in the foreground; onPause stops it again.
        binding.qrCodeScan.onStart()
    }

    override fun onPause() {
        super.onPause()
        binding.qrCodeScan.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.qrCodeScan.onDestroy()
        // Dismisses the dialog so it does not outlive its window, then cancels the pending
        // configuration read so its callback cannot reach a destroyed activity.
        hideLoading()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Keeps the screen on and lets the scanner show above the lock screen.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        supportActionBar?.hide()
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setTranslucentStatus(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back always ends through finishCancel instead of the default handling, and the event
            // is consumed.
            KeyEvent.KEYCODE_BACK -> {
                finishCancel()
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingQrcodeDistributionActivity_"
        const val VIBRATE_DURATION_MILLISECONDS = 80L
        /**
         * Minimum gap in milliseconds between two accepted recognitions.
         */
        const val RECOGNITION_INTERVAL = 1000
    }
}

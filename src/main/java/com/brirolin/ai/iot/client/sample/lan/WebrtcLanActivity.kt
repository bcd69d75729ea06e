/*
 * Finds a camera either through its own Wi-Fi access point or by a UDP search on the local
 * network, then plays its live stream. On resume, if the SSID marks a device access point, the
 * preview button is shown at once. Otherwise a UDP search runs; its listener stores the found
 * UDPDevice and, off the access point, queries Connection for the device record before showing the
 * button. Tapping the button builds a DeviceFacade in LANRTC mode, a DeviceLiveMediaSource over it
 * and a DeviceMediaRender in the player container, then connects and plays. mState lets each
 * search round act on one result, and onPause/onResume pause and resume production and playback.
 */
package com.brirolin.ai.iot.client.sample.lan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.appbase.custom.base.UDPDevice
import com.brirolin.ai.iot.client.sample.databinding.ActivityWebrtcLanBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.device.facade.Connection
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.LANReq
import com.brirolin.core.media.render.AudioMode
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.module.socket.PersistentConnection
import com.brirolin.module.socket.SocketIoManager
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.android.WifiBroadcastReceiver
import com.tg.appcommon.android.WifiBroadcastReceiverHelper
import com.tg.data.media.AudioRecorder
import com.tg.network.socket.UDPWifiSocket

class WebrtcLanActivity : AppCompatActivity() {

    /**
     * ST_UDP_SEARCH marks a search in progress; mState falls back to ST_CONNECT in onPause and
     * once a search result is accepted.
     */
    private val ST_UDP_SEARCH = 1

    private var ST_CONNECT = 0

    private var mState = ST_CONNECT

    private val TAG = "WebrtcLanActivity"

    private var udpSocket: UDPWifiSocket? = null

    /**
     * Set either by the UDP listener or from the SSID in isDeviceWifiConnected; every mDevice!!.sn
     * below relies on one of them having run first.
     */
    var mDevice: UDPDevice? = null

    private var deviceFacade: DeviceFacade? = null

    /**
     * Filled from the Connection.query result in the LAN branch of the search listener.
     */
    private var password: String? = null

    lateinit var binding: ActivityWebrtcLanBinding

    /**
     * Registered in onCreate; its listener shows the preview button when the phone joins a device
     * access point.
     */
    private val mWifiBroadcastReceiverHelper = WifiBroadcastReceiverHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebrtcLanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        Utils.setStatusBar(this, 0)

        // The resolveActivity check keeps startActivity from throwing when no app handles the
        // Wi-Fi settings action.
        binding.jumpSystemWifiSettings.onClicked {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS);

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        }

        // With no device known from search or SSID the tap only shows a tip; otherwise
        // createCamera builds or reuses the playback objects.
        binding.showDeviceLive.onClicked {
            if (mDevice == null) {
                Tips.show("未发现设备")
                return@onClicked
            }
            createCamera()
        }

        // On API 23 and above fine location is a runtime permission; the request is sent only
        // after the user taps the dialog's positive button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val dialog = BasicDialogRequest(this).also {
                    it.setMessage("配网方式依赖\"定位权限\"，请授予")
                    it.setPositiveText("没问题")
                }

                dialog.setPositiveOnClicked {
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        100
                    )
                    dialog.dismiss()
                }
                dialog.show()
            }
        }


        mWifiBroadcastReceiverHelper.registerReceiver(this)
        mWifiBroadcastReceiverHelper.setReceiverListener(object :
            WifiBroadcastReceiver.WifiBroadcastReceiverListener {
            // isDeviceWifiConnected fills mDevice when it is still null, so the mDevice!! in this
            // block has a value when the check passes.
            override fun onWifiConnected() {
                if (isDeviceWifiConnected()) {
                    TGLog.i(TAG, "OnReceiveUDPSocketLister device ap ")
                    ui {
                        binding.showDeviceLive.setText("预览Ap设备：${mDevice!!.sn}")
                        binding.showDeviceLive.visible()
                    }
                }
            }

            override fun onWifiListChanged() {

            }

            override fun onUnavailable() {
            }

        })
    }

    /**
     * Used by onResume when the phone is already on a device access point; the view update is
     * posted through ui.
     */
    private fun showDeviceLive() {
        TGLog.i(TAG, "OnReceiveUDPSocketLister device ap ")
        ui {
            binding.showDeviceLive.setText("预览Ap设备：${mDevice!!.sn}")
            binding.showDeviceLive.visible()
        }
    }


    private var deviceLiveMediaSource: DeviceLiveMediaSource? = null

    /**
     * The device IP is stored in PersistentConnection before the local service is launched.
     */
    private fun createSocketIoConnection(lanReq: LANReq) {
        TGLog.i(TAG, "[createSocketIoConnection] lanReq = ${lanReq}")
        PersistentConnection.localDeviceIp = lanReq.ip
        SocketIoManager.launchLocalService(this)
    }

    private var deviceMediaRender: DeviceMediaRender? = null
    /**
     * The facade, source and render are built only on the first call, while deviceFacade is null;
     * later calls reuse them and only connect and play again. The LAN request consumer starts the
     * socket service only when the result succeeded, carries data and that data's mode is LANRTC.
     */
    private fun createCamera() {
        if (deviceFacade == null) {
            deviceFacade = DeviceFacade(this.mDevice!!.sn).also {
                it.mode = ConnectionMode.LANRTC
                it.lanReqConsumer = Consumer { lanReqResult ->
                    if (lanReqResult.success) {
                        lanReqResult.data?.let { lanReq ->
                            if (lanReq.mode == ConnectionMode.LANRTC) {
                                createSocketIoConnection(lanReq)
                            }
                        }
                    }
                }
            }

            deviceLiveMediaSource = DeviceLiveMediaSource(deviceFacade!!)
            deviceMediaRender =
                DeviceMediaRender(this@WebrtcLanActivity, deviceLiveMediaSource!!).also {
                    // When AudioRecorder forces communication mode, output is routed through the
                    // same mode.
                    if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
                        TGLog.i(TAG, "[onCreate] FORCE_MODE_IN_COMMUNICATION")
                        it.audioOutputChannel = AudioMode.MODE_IN_COMMUNICATION
                    }
                    it.mute(false)
                    // The render fills the container, centred, through createCenterLayoutParams.
                    it.attach(binding.playerContainer, createCenterLayoutParams())
                    it.observeFirstFrameRendered {
                        TGLog.i(TAG, "[first-rendered] ")
                    }
                    it.renderStatusObserver = object :
                        com.brirolin.core.media.render.DeviceMediaRender.RenderStatusObserver {
                        override fun onStart() {
                        }

                        override fun onComplete() {
                        }

                    }
                }
        }

        // These run on every tap, so a repeated tap connects again and re-enables production and
        // playback.
        deviceFacade?.connect()
        deviceLiveMediaSource!!.enableProduce(true)
        deviceMediaRender!!.play(true)
    }

    override fun onResume() {
        super.onResume()
        // Chooses the access-point path or the UDP search; the null-safe calls after it do nothing
        // until createCamera has run once.
        if (isDeviceWifiConnected()) {
            showDeviceLive()
        } else {
            initSearch()
        }
        TGLog.i(TAG, "[onResume] ")
        deviceLiveMediaSource?.enableProduce(true)
        deviceMediaRender?.play(true)
    }

    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        // Resetting mState here lets the next onResume pass the guard in search and start a new
        // round.
        mState = ST_CONNECT
        udpSocketStop()
        deviceLiveMediaSource?.enableProduce(false)
        deviceMediaRender?.play(false)
    }

    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply{
            gravity = Gravity.CENTER
        }
    }

    /**
     * Starts the socket and the search only when no search is marked running; a second call during
     * a search does nothing.
     */
    private fun search() {
        TGLog.i(TAG, "search: $mState")

        if (mState != ST_UDP_SEARCH) {
            mState = ST_UDP_SEARCH
            udpSocket!!.startUDPSocket()
            udpSocket!!.startSearchDevice()

            TGThreadPool.executeOnUiThreadDelayed({
            }, 3000)

        }


    }

    private fun udpSocketStop() {
        udpSocket?.stopUDPSocket()
    }

    /**
     * The socket is created once with the application context and reused. Its listener stops the
     * socket on the first result, then on the UI thread accepts the device only if mState is still
     * ST_UDP_SEARCH. Setting mState to ST_CONNECT there makes later results in the same round be
     * ignored.
     */
    private fun initSearch() {
        TGLog.i(TAG, "initSearch udpSocket = $udpSocket")
        if (udpSocket == null) {
            udpSocket = UDPWifiSocket(GlobalApplicationContext.application())
            udpSocket!!.setClientPort(7997)
            udpSocket!!.setOnReceiveUDPSocketLister { device ->
                TGLog.i(TAG, "OnReceiveUDPSocketLister device = $device")
                TGLog.i(TAG, "OnReceiveUDPSocketLister mState = $mState")

                udpSocketStop()
                TGThreadPool.executeOnUiThread(Runnable {
                    if (mState == ST_UDP_SEARCH) {
                        mState = ST_CONNECT
                        this.mDevice = device
                        // On a device access point the UDPDevice serial is shown directly; on a
                        // normal network the device record is queried first.
                        if (isDeviceWifiConnected()) {
                            TGLog.i(TAG, "OnReceiveUDPSocketLister device ap ")
                            ui {
                                binding.showDeviceLive.setText("预览Ap设备：${mDevice!!.sn}")
                                binding.showDeviceLive.visible()
                            }
                        } else {
                            TGLog.i(TAG, "OnReceiveUDPSocketLister device lan ")
                            // The button shows deviceId from the queried record; on failure or
                            // null data nothing is shown and the button stays as it was.
                            Connection.query(device.sn) { ret ->
                                if (ret.success) {
                                    ret.data?.let {
                                        password = it.password
                                        TGLog.i(TAG, "DeviceInfoQuery.requireBasic deviceInfo = $it")
                                        ui {
                                            binding.showDeviceLive.setText("预览设备：${it.deviceId}")
                                            binding.showDeviceLive.visible()
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
        search()
    }

    /**
     * Returns true when the current Wi-Fi SSID (quotes stripped) starts with "AICAM_";
     * fills in mDevice from the SSID if no device is known yet.
     */
    private fun isDeviceWifiConnected(): Boolean {
        // Example: an SSID of "\"AICAM_X1\"" is stripped to AICAM_X1, passes the prefix check and,
        // if mDevice is null, yields sn X1. Quotes are removed only when the SSID is longer than
        // two characters and quoted at both ends. The ip field gets the integer address as a
        // decimal string.
        var mWifiManager =
            GlobalApplicationContext.application().applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        var tWifiInfo = mWifiManager.connectionInfo
        var wifi = tWifiInfo.ssid
        if (wifi.length > 2
            && wifi.startsWith("\"")
            && wifi.endsWith("\"")
        ) {
            wifi = wifi.substring(1, wifi.length - 1)
        }
        TGLog.i(TAG, "wifiConnected wifi = ${wifi}")
        if (!TextUtils.isEmpty(wifi) && wifi.startsWith("AICAM_")) {
            if (mDevice == null) {
                mDevice = UDPDevice().also {
                    it.ip = tWifiInfo.ipAddress.toString()
                    it.sn = wifi.replace("AICAM_", "")
                }
                TGLog.i(TAG, "wifiConnected mDevice = ${mDevice}")
            }
            return true
        }
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        // The facade is disconnected only if createCamera built it, while the local socket service
        // is destroyed whether or not it was launched.
        deviceFacade?.disconnect()
        SocketIoManager.destroyLocalService(this)
    }
}

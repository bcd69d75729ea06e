/*
 * Drives the connection lifecycle of the device identified by deviceId and reports connection
 * status and message codes to observers on the main thread. connect() either hands control to a
 * customized IoTDevice or, on the camera path, takes these steps: it queries connection info
 * through a DeviceConfigure chosen by mode, builds or reuses a Camera from CameraHub, and asks
 * that camera to connect. The camera's state callbacks flow into handleCameraConnectStatusUpdate.
 * There it reports status, re-queries on a wrong password, downgrades the camera, or schedules
 * retries and delayed failure notices on main-looper handlers. The cached device, camera,
 * configure object and status field are shared by these paths. disconnect() cancels pending work
 * but keeps the cached device and camera for the next connect().
 */
package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.appbase.custom.base.UDPDevice
import com.brirolin.base.toolkit.address
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.connect.DeviceConfigure
import com.brirolin.core.device.facade.connect.InternetDeviceConfigure
import com.brirolin.core.device.facade.connect.LANAutoSearchDeviceConfigure
import com.brirolin.core.device.facade.connect.LANSpecifyDeviceConfigure
import com.brirolin.core.device.manage.ConnectionTokenStore
import com.brirolin.iot.core.data.statistics.MessageCode
import com.brirolin.iot.core.data.statistics.Statistics
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.Camera
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.TGLog
import com.tg.data.media.OnICameraListener

import java.util.HashSet

/**
 * deviceId keys the token store entry, the connect start time in Camera.connectStartTimeMap and
 * every statistics record made here.
 */
class DeviceFacade(val deviceId: String) {

    companion object {
        private const val TAG = "DeviceFacade_"

        // 延迟通知失败的时间，单位毫秒。
        private const val FAILED_NOTIFY_DELAY: Long = 1000L

        // 重试创建连接时间间隔，单位毫秒。
        private const val RECONNECT_INTERVAL: Long = 1000L

        // 查询设备配置时错误码
        private const val ERROR_QUERY_DEVICE_CONFIGURE = -3
    }

    override fun toString(): String {
        return "DeviceFacade@${address()}"
    }

    /**
     * Receives a LANReq built from each successful query while mode is LAN or LANRTC. Any missing
     * ip, password, p2pId or uuid becomes an empty string.
     */
    var lanReqConsumer: Consumer<Resp<LANReq>>? = null

    var customizedIoTDevice: IoTDevice? = null

    /**
     * When true, connect(), disconnect() and connected() act only on customizedIoTDevice, and the
     * camera path is skipped entirely.
     */
    fun customized() = customizedIoTDevice != null

    /**
     * Routes the customized device's state changes through notify(), so they also update status
     * and reach the same observers as camera states.
     */
    private val customizedConnectionStateListener = Consumer<ConnectStatus> { notify(it) }

    @Deprecated("Use lanReqConsumer instead")
    var lanSpecifyDeviceConsumer: Consumer<Resp<UDPDevice>>? = null

    /**
     * Read when connect() enables local AP connect and when the first DeviceConfigure is created.
     * A successful LAN query may switch it between LAN and LANRTC, depending on whether the
     * response is RTC only.
     */
    var mode: ConnectionMode = ConnectionMode.INTERNET

    /**
     * Passed to a camera only when cameraConfigure() creates it, so changing it later has no
     * effect on an existing camera.
     */
    var preConnect: Int = 0

    @Deprecated(message = "对接新通信底层后，不再对外暴露！")
    var cameraDoNotUseMe: Camera? = null

    /**
     * Device 指令交互
     */
    private val internalInstruct = InternalDeviceInstruct(this)
    val instruct: DeviceInstruct
        get() = internalInstruct

    /**
     * Configure
     * 用于重试。
     */
    private var deviceConfigure: DeviceConfigure? = null
    /**
     * Read only when the configure object is first created in a LAN mode. A non-null, non-empty
     * value picks LANSpecifyDeviceConfigure; otherwise auto search is used.
     */
    var lanReq: LANReq? = null

    /**
     * 尝试重连策略
     */
    private val reconnectHandler = Handler(Looper.getMainLooper())
    private val failedNotifyHandler = Handler(Looper.getMainLooper())
    /**
     * True between connect() and disconnect(). While it is false, camera failure states are
     * ignored, so a disconnect triggers neither retries nor a FAILED notice.
     */
    private var connectCalled = false
    /**
     * Reset before each query; the elapsed time is written to statistics when the query succeeds.
     */
    private var startQueryTime: Long = 0

    /**
     * Consulted on each failure state. It is reset on a successful connection and on
     * device-initiated disconnects, so each new session starts with a fresh retry budget.
     */
    var reconnectStrategy: ReconnectStrategy = LimitReconnectStrategy()

    /**
     * 状态
     */
    var status: Status = Status.NONE

    /**
     * Set from address() in init and put in every log line, so separate facades for the same
     * deviceId can be told apart.
     */
    private var instanceIdentity: String = ""

    init {
        instanceIdentity = address()
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][init]")
    }

    // ===============================================================================================================
    // 连接状态更新。
    // ===============================================================================================================

    private val connectStatusUpdateListeners = HashSet<Consumer<ConnectStatus>>()
    /**
     * All three handlers here post to the main looper, so listener sets are read and changed only
     * on that thread.
     */
    private val connectStatusUpdateHandler = Handler(Looper.getMainLooper())
    private val connectStatusUpdateNotifyLock = Any()

    /**
     * 注册状态更新回调
     */
    fun observeConnectStatus(l: Consumer<ConnectStatus>) {
        // The add runs in a task posted to the queue notify() uses, so the set is never iterated
        // and modified at the same time. Because the queue is FIFO, a status posted before this
        // add does not reach the new listener. Adding a listener that is already present does
        // nothing.
        synchronized(connectStatusUpdateNotifyLock) {
            connectStatusUpdateHandler.post {
                if (!connectStatusUpdateListeners.contains(l)) {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeConnectStatus] $l")
                    connectStatusUpdateListeners.add(l)
                }
            }
        }
    }

    /**
     * 注销状态更新回调
     */
    fun unObserveConnectStatus(l: Consumer<ConnectStatus>) {
        synchronized(connectStatusUpdateNotifyLock) {
            // Removal is posted as well, so a notification already queued ahead of it still
            // reaches this listener.
            connectStatusUpdateHandler.post {
                if (connectStatusUpdateListeners.contains(l)) {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][un-ObserveConnectStatus] $l")
                    connectStatusUpdateListeners.remove(l)
                }
            }
        }
    }

    // ===============================================================================================================
    // 消息状态码
    // ===============================================================================================================

    private val messageCodeNotifyListeners = HashSet<Consumer<MessageCode>>()
    private val messageCodeNotifyHandler = Handler(Looper.getMainLooper())
    private val messageCodeNotifyLock = Any()

    fun observeMessageCode(l: Consumer<MessageCode>) {
        synchronized(messageCodeNotifyLock) {
            // Uses the same posting scheme as observeConnectStatus, but with its own handler, lock
            // and set.
            messageCodeNotifyHandler.post {
                if (!messageCodeNotifyListeners.contains(l)) {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeMessageCode] $l")
                    messageCodeNotifyListeners.add(l)
                }
            }
        }
    }

    fun unObserveMessageCode(l: Consumer<MessageCode>) {
        synchronized(messageCodeNotifyLock) {
            messageCodeNotifyHandler.post {
                if (messageCodeNotifyListeners.contains(l)) {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][un-observeMessageCode] $l")
                    messageCodeNotifyListeners.remove(l)
                }
            }
        }
    }

    private fun notifyMessageCode(messageCode: MessageCode) {
        synchronized(messageCodeNotifyLock) {
            // Each code is recorded to Statistics once, then handed to every listener in turn.
            messageCodeNotifyHandler.post {
                Statistics.create("group_message_code", "消息状态码").ext("${messageCode.name} ${messageCode.description}").extSub("").enqueue()
                messageCodeNotifyListeners.forEach {
                    try {
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][notifyMessageCode] ready to observer = $it")
                        it.accept(messageCode)
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][notifyMessageCode]      done with observer = $it")
                    } catch (t: Throwable) {
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][notifyMessageCode]      FAILED to observer = $it, error = $t")
                        // 把 notifyMessageCode 过程中出现的异常抛出
                        Handler(Looper.getMainLooper()).post {
                            throw IllegalStateException("Failed notify messagecode: ", t)
                        }
                    }
                }
            }
        }
    }


    // ===============================================================================================================
    // 查询设备配置信息 callback
    // ===============================================================================================================


    private val onDeviceConfigured = Consumer<Resp<Device>> {
        // Callback for every DeviceConfigure query. On success it caches the device, resolves the
        // LAN sub-mode, configures the camera and starts connecting. On failure it reports
        // TOKEN_UNAVAILABLE with the response message and code.
        TGLog.i(TAG, "[onDeviceConfigured] $it")

        if (it.success) {
            Statistics.create("client_device_connect", "查询连接信息").deviceId(deviceId).ext("P2P类型：${it.data?.p2pType ?: "未知"}，" + " 查询耗时：${System.currentTimeMillis() - startQueryTime} 毫秒").enqueue()

            // 清理 connection token。
            ConnectionTokenStore.removeToken(deviceId)

            // Replaces the cached info. connect() reuses it to skip the query, cameraConfigure()
            // reads the password from it, and downgrade() needs it.
            device = it.data

            if (mode == ConnectionMode.LAN || mode == ConnectionMode.LANRTC) {
                //如果返回有rtc信息, 在lan下, 连接方式则改为ConnectionMode.LANRTC
                val hasRtcInfo = it.data?.onlyRtc() ?: false
                // Example: with mode LAN, an RTC-only response switches mode to LANRTC and
                // publishes the first ICE server's ip as a UDPDevice. A later response without RTC
                // info sets mode back to LAN.
                if (hasRtcInfo) {
                    mode = ConnectionMode.LANRTC
                    device?.iceServers?.get(0)?.let { rtc ->
                        val udpDevice = UDPDevice().apply {
                            this.sn = this@DeviceFacade.deviceId
                            this.ip = rtc.ip
                        }
                        lanSpecifyDeviceConsumer?.accept(Resp.success(udpDevice))
                    }
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][onDeviceConfigured]  mode lan to Rtc")
                } else {
                    mode = ConnectionMode.LAN
                }
                val lanReq = LANReq(it.data?.ip ?: "", it.data?.password ?: "", it.data?.p2pId ?: "", it.data?.uuid ?: "", mode)
                lanReqConsumer?.accept(Resp.success(lanReq))
            }
            // cameraConfigure must run first because connectInternal acts on cameraDoNotUseMe. If
            // no camera could be created, connectInternal does nothing, since the call is
            // null-safe.
            cameraConfigure()
            connectInternal()
        } else {
            // 查询设备配置失败。
            Statistics.create("client_device_connect", "查询连接信息").deviceId(deviceId)
                    .ext("无法从 /v2/device/connection 获取连接信息， ${it.code ?: -1}, ${it.message ?: ""}").enqueue()
            // Setting this status goes through notify(), so status becomes TOKEN_UNAVAILABLE; no
            // retry is scheduled from this branch.
            notify(ConnectStatus(deviceId, Status.TOKEN_UNAVAILABLE, message = "${it.message}(${it.code})"))
        }
    }

    @Deprecated(message = "对接新通信底层后，不再使用旧数据结构")
    private var device: Device? = null

    // ===============================================================================================================
    // 通用接口。
    // ===============================================================================================================

    fun connect() {
        // The customized device gets the state listener before the connect event, so states it
        // reports while connecting are not lost.
        if (customized()) {
            customizedIoTDevice?.setOnConnectStateListener(customizedConnectionStateListener)
            customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_CONNECT)
            return
        }

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][connect] mode = $mode")
        // Local AP connect is turned on only for the LAN modes and off otherwise, using mode as it
        // stands before any query.
        CameraHub.getInstance().setEnableLocalApConnect(mode == ConnectionMode.LAN || mode == ConnectionMode.LANRTC)
        Camera.connectStartTimeMap[deviceId] = System.currentTimeMillis()
        Statistics.create("client_device_connect", "开始连接设备").deviceId(deviceId).ext("=========================").enqueue()

        // Status is reset to NONE so that a previous DISCONNECTED_BY_DEVICE no longer blocks
        // retries in handleCameraConnectStatusUpdate.
        connectCalled = true
        status = Status.NONE
        // Re-attaches the listeners to a camera kept from an earlier connect(), since disconnect()
        // detached them. If no camera exists yet, this does nothing.
        registerCameraListener()
        // Once device info has been received and a camera made from it, later connect() calls
        // skip the query and connect with the cached info.
        device?.takeIf { cameraDoNotUseMe != null }?.apply {
            connectInternal()
        } ?: run {
            queryDeviceInfo()
        }
    }

    fun disconnect() {
        // An exception from any step below is only logged, so disconnect() never throws to its
        // caller; the steps after the failing one are skipped.
        try {
            if (customized()) {
                customizedIoTDevice?.setOnConnectStateListener(null)
                customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_DISCONNECT)
                return
            }

            TGLog.i(TAG, "[$instanceIdentity][$deviceId][disconnect]")
            Statistics.create("client_device_connect", "触发断开连接").deviceId(deviceId).enqueue()

            connectCalled = false
            // The query is cancelled and both handlers are emptied, so no retry or delayed FAILED
            // notice fires after disconnect. device and cameraDoNotUseMe stay cached for the next
            // connect().
            deviceConfigure?.cancel()
            reconnectHandler.removeCallbacksAndMessages(null)
            failedNotifyHandler.removeCallbacksAndMessages(null)
            unregisterCameraListener()
            cameraDoNotUseMe?.disconnect()
        } catch (e: Exception) {
            TGLog.e(TAG, "[$instanceIdentity][$deviceId][disconnect] Error during disconnect: ${e.message}")
        }
    }

    /**
     * The customized branch relies on customized() having just confirmed that customizedIoTDevice
     * is non-null.
     */
    fun connected() = if (customized()) customizedIoTDevice!!.connectState().status == Status.SUCCESS else cameraDoNotUseMe?.isConnected == true

    @Deprecated("Specify \"mode\" and \"lanReq\" instead.")
    fun enableLanMode(enable: Boolean) {
        TGLog.i(TAG, "[enableLanMode] $enable")
        // Passing false leaves mode unchanged; it does not switch back to INTERNET.
        if (enable) {
            mode = ConnectionMode.LAN
        }
    }

    /**
     * Set on a wrong-password state and consumed by cameraConfigure() after the following query
     * succeeds.
     */
    private var requirePasswordResent = false

    // ===============================================================================================================
    // Private methods;
    // ===============================================================================================================

    private fun queryDeviceInfo() {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][queryDeviceInfo] ...")

        // The configure object is created once per facade and then reused, so the type picked here
        // stays fixed. For example, if the first query ran in INTERNET mode, later setting mode to
        // LAN still reuses InternetDeviceConfigure.
        if (null == deviceConfigure) {
            deviceConfigure = when (mode) {
                ConnectionMode.LAN, ConnectionMode.LANRTC -> {
                    if (lanReq != null && !lanReq!!.empty()) {
                        LANSpecifyDeviceConfigure(deviceId, lanReq, onDeviceConfigured)
                    } else {
                        LANAutoSearchDeviceConfigure(deviceId, onDeviceConfigured)
                    }
                }

                else -> {
                    InternetDeviceConfigure(deviceId, onDeviceConfigured)
                }
            }
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][queryDeviceInfo]     |__ create-deviceConfigure = $deviceConfigure")
        } else {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][queryDeviceInfo]     |__ exist-deviceConfigure = $deviceConfigure")
        }

        startQueryTime = System.currentTimeMillis()
        deviceConfigure?.require()
    }

    fun setOnCustomExtendedDataCallback(callback: OnCustomExtendedDataCallback) {
        // Prefers the camera currently registered with internalInstruct and falls back to
        // cameraDoNotUseMe when none is registered; the same rule applies in
        // setOnDeviceUpdateCallState.
        if (internalInstruct.camera != null) {
            internalInstruct.camera?.setOnCustomExtendedDataCallback(callback)
        } else {
            cameraDoNotUseMe?.setOnCustomExtendedDataCallback(callback)
        }
    }

    fun setOnDeviceUpdateCallState(consumer: Consumer<Int>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setOnDeviceUpdateCallState] consumer = $consumer")

        if (internalInstruct.camera != null) {
            internalInstruct.camera?.setOnDeviceUpdateCallState(consumer)
        } else {
            cameraDoNotUseMe?.setOnDeviceUpdateCallState(consumer)
        }
    }

    private val deviceMessageCodeLister = Consumer<MessageCode> {
        notifyMessageCode(it)
    }

    private fun registerCameraListener() {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][registerCameraListener] camera = $cameraDoNotUseMe")

        // internalInstruct.camera is set here and cleared in unregisterCameraListener.
        // Instructions and the callback setters above therefore follow whichever camera is
        // registered.
        cameraDoNotUseMe?.let {
            it.registerICameraListener(deviceConnectStatusListener)
            it.onMessageCodeCallback = deviceMessageCodeLister
            internalInstruct.camera = it
        }
    }

    private fun unregisterCameraListener() {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unregisterCameraListener] camera = $cameraDoNotUseMe")

        cameraDoNotUseMe?.let {
            it.unregisterICameraListener(deviceConnectStatusListener)
            it.onMessageCodeCallback = null
            internalInstruct.camera = null
        }
    }

    private fun cameraConfigure() {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] ...")

        // 每次更新 DeviceInfo 时，将会更新 checkPwd 内容。
        cameraDoNotUseMe?.checkPwd = device?.password ?: ""

        if (cameraDoNotUseMe != null) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] camera exist. ")
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] requirePasswordResent = $requirePasswordResent")
            // The flag is set by a wrong-password state. The password is resent once with the
            // fresh info and the flag cleared. An existing camera returns from here without
            // re-registering listeners.
            if (requirePasswordResent) {
                cameraDoNotUseMe?.reSendPwd()
                requirePasswordResent = false
            }

            val old = cameraDoNotUseMe?.checkPwd
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] update password: ${old} -> ${cameraDoNotUseMe?.checkPwd}")
            return
        }

        CameraHub.getInstance().setEnableLocalApConnect(mode == ConnectionMode.LAN || mode == ConnectionMode.LANRTC)
        // A new camera is requested only when none exists. From then on, later queries only
        // refresh its password, unless downgrade() swaps it.
        cameraDoNotUseMe = CameraHub.getInstance().getCamera(device)?.also {
            it.setPreConnect(preConnect)
        }

        if (mode == ConnectionMode.LANRTC) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] lanRtc mode, enableLanSearch = true")
            cameraDoNotUseMe?.enableLanSearch(device?.password ?: "12345")
        }

        // With no camera nothing can connect, so observers get TOKEN_UNAVAILABLE and no listener
        // is registered.
        if (cameraDoNotUseMe == null) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] camera is null, maybe not support this device ?")
            Statistics.create("client_device_connect", "查询连接信息").deviceId(deviceId).ext("无法基于 /v2/device/connection 的响应去建立连接").enqueue()
            notify(ConnectStatus(deviceId = deviceId, status = Status.TOKEN_UNAVAILABLE, message = "Failed to create camera, please check device info !"))
            return
        }

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][cameraConfigure] camera = $cameraDoNotUseMe")
        registerCameraListener()
    }

    private val deviceConnectStatusListener = object : OnICameraListener {
        override fun receiveUpdateConnectStates(state: Int) {
            // Both camera callbacks are forwarded to private handlers; this single object is what
            // register and unregister attach and detach.
            handleCameraConnectStatusUpdate(state)
        }

        override fun receiveIOCtrlData(type: Int, data: ByteArray?) {
            handleCameraIoCommand(type, data)
        }
    }

    private fun handleCameraIoCommand(type: Int, data: ByteArray?) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraIoCommand] 0x${type.toString(16)}")
        // Raw type and payload are wrapped unchanged into an Instruction for internalInstruct.
        internalInstruct.onReceiveDeviceInstruction(Instruction(type, data))
    }

    private fun handleCameraConnectStatusUpdate(state: Int) {
        //需要降级
        if (Camera.CONNECTION_STATE_REQUIRE_DOWNGRADE == state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_REQUIRE_DOWNGRADE")
            downgrade()
        }
        //密码错误
        else if (Camera.CONNECTION_STATE_WRONG_PASSWORD == state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_WRONG_PASSWORD")
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] query latest device info ...")
            // The flag is set before the query, so the next successful response makes
            // cameraConfigure() resend the password and connectInternal() try again.
            requirePasswordResent = true
            queryDeviceInfo()
        }

        //设备主动断开
        else if (Camera.CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT == state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT")
            // Sets status to DISCONNECTED_BY_DEVICE through notify(), which makes later failure
            // states skip retrying until connect() resets status.
            reconnectStrategy.reset()
            notify(ConnectStatus(deviceId, Status.DISCONNECTED_BY_DEVICE))
        }

        //设备远程断开
        else if (Camera.CONNECTION_STATE_SESSION_CLOSED_REMOTE == state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_SESSION_CLOSED_REMOTE")
            reconnectStrategy.reset()
            notify(ConnectStatus(deviceId, Status.DISCONNECTED_BY_DEVICE))
        }

        //连接成功
        else if (Camera.CONNECTION_STATE_CONNECTED == state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTED (using camera: $cameraDoNotUseMe)")
            reconnectStrategy.reset()
            notify(ConnectStatus(deviceId = deviceId, status = Status.SUCCESS))

            // 追加申请一个 token
            Connection.query(deviceId) { connectResp ->
                if (connectResp.success && connectResp.data != null) {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTED -- prepare token success")
                } else {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTED -- prepare token failed: $connectResp")
                }
            }
        }

        //设备正在连接中
        else if (Camera.CONNECTION_STATE_CONNECTING == state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTING")
            notify(ConnectStatus(deviceId = deviceId, status = Status.CONNECTING))
        }

        // 除 1025、1030 以外的其余状态均视为连接失败
        else if (Camera.SESSION_TIME_OUT != state && Camera.SESSION_TIME_OUT_FIXED != state) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] FAILED, state = $state")

            if (!connectCalled) {
                return
            }

            if (Status.DISCONNECTED_BY_DEVICE == status) {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] no more retry because last status is DISCONNECTED_BY_DEVICE")
                return
            }

            // Each failure asks the strategy once, so repeated failures draw down whatever budget
            // LimitReconnectStrategy keeps.
            if (reconnectStrategy.shouldReconnect()) {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] try to reconnect in $RECONNECT_INTERVAL ms")
                val camera = cameraDoNotUseMe
                notify(ConnectStatus(deviceId = deviceId, status = Status.RETRYING, errorCode = -1, message = "failed, retrying [$state, [${camera?.sessionID ?: 0}]]"))
                // Dropping queued retries keeps at most one pending. For example, three failures
                // within one second produce one re-query 1000 ms after the last, though each
                // failure still posts RETRYING.
                reconnectHandler.removeCallbacksAndMessages(null)
                // The token is removed before re-querying, in the same way a successful query
                // clears it.
                reconnectHandler.postDelayed({
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] invoke queryDeviceInfo() ...")
                    // 清理 connection token。
                    ConnectionTokenStore.removeToken(deviceId)

                    queryDeviceInfo()
                }, RECONNECT_INTERVAL)
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][handleCameraConnectStatusUpdate] no more try, notify failed")
                // The FAILED notice is delayed, and a downgrade or disconnect within that second
                // clears it, so it is never delivered.
                failedNotifyHandler.removeCallbacksAndMessages(null)
                failedNotifyHandler.postDelayed({
                    notify(ConnectStatus(deviceId = deviceId, status = Status.FAILED, errorCode = state, message = "connect failed after retry [${cameraDoNotUseMe?.sessionID ?: 0}]"))
                }, FAILED_NOTIFY_DELAY)
            }
        }
    }

    private fun connectInternal() {
        // With a connection already up, this only re-announces SUCCESS rather than reconnecting.
        if (connected()) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][connectInternal] connected, notify")
            notify(ConnectStatus(deviceId = deviceId, status = Status.SUCCESS))
        } else {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][connectInternal] invoke camera.connect() ...")
            cameraDoNotUseMe?.connect()
        }
    }

    private fun downgrade() {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][downgrade] ")
        // A downgrade needs the cached device info and hub support; in both unsupported cases it
        // only logs and leaves the current camera connected to its listener.
        device?.let { info ->
            if (CameraHub.getInstance().supportDowngrade(info)) {
                unregisterCameraListener()
                // Pending retry and failure posts are cleared before switching so they cannot act
                // on the new camera. If the hub returns no camera, the elvis branch re-registers
                // the listener on the unchanged old camera.
                CameraHub.getInstance().downgrade(info)?.also { newCamera ->
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][downgrade] success, forward to new camera instance : $newCamera")
                    failedNotifyHandler.removeCallbacksAndMessages(null)
                    reconnectHandler.removeCallbacksAndMessages(null)
                    cameraDoNotUseMe = newCamera
                    registerCameraListener()
                    connectInternal()
                } ?: registerCameraListener()
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][downgrade] failed, not support.")
                Unit
            }
        } ?: run {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][downgrade] failed, empty device info !")
        }
    }

    private fun notify(connectStatus: ConnectStatus) {
        synchronized(connectStatusUpdateNotifyLock) {
            // status is assigned synchronously under the lock before posting, so it reflects the
            // newest notice even before any listener runs.
            status = connectStatus.status
            connectStatusUpdateHandler.post {
                connectStatusUpdateListeners.forEach {
                    try {
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][notify] ready to observer = $it")
                        it.accept(connectStatus)
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][notify]      done with observer = $it")
                    } catch (t: Throwable) {
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][notify]      FAILED to observer = $it, error = $t")
                        // 把通知流程中出现的异常抛出
                        Handler(Looper.getMainLooper()).post {
                            throw IllegalStateException("Failed notify connect status: ", t)
                        }
                    }
                }
            }
        }
    }
}

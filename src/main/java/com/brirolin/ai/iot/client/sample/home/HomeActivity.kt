/*
 * Shows the user's devices as a paged list and opens each device's feature screens from it. A page
 * request in requireDeviceList appends basic info to the shared devices list. It then chains
 * battery, online-status and thumbnail queries for that page, and each query merges its results
 * into devices by device id. The thumbnail step refreshes the adapter and may pre-connect the
 * first online device. The activity binds push delivery in onCreate, loads the first page from
 * onResume, and listens for ring broadcasts between onResume and onDestroy. ListAdapter renders a
 * copy of devices and adds a footer row that fetches the next page.
 */
package com.brirolin.ai.iot.client.sample.home

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide
import com.brirolin.ai.core.router.annotations.Destination
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.brirolin.ai.iot.client.sample.DeviceWaterActivity
import com.brirolin.ai.iot.client.sample.PushParameters
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.binding.BindingWaysActivity
import com.brirolin.ai.iot.client.sample.cloud.CloudStorageActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityHomeBinding
import com.brirolin.ai.iot.client.sample.firmware.FirmwareUpgradeActivity
import com.brirolin.ai.iot.client.sample.lan.WebrtcLanActivity
import com.brirolin.ai.iot.client.sample.message.MessageListActivity
import com.brirolin.ai.iot.client.sample.play.DeviceCallActivity
import com.brirolin.ai.iot.client.sample.play.DeviceLiveActivity
import com.brirolin.ai.iot.client.sample.play.multi.MultiChannelDeviceLiveActivity
import com.brirolin.ai.iot.client.sample.play.multi.SharedChannelDeviceLiveActivity
import com.brirolin.ai.iot.client.sample.privacy.PrivacyActivity
import com.brirolin.ai.iot.client.sample.service.ValueAddedServiceActivity
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivity
import com.brirolin.ai.iot.client.sample.share.DeviceShareActivity
import com.brirolin.ai.iot.client.sample.token.InternalAccountModifyActivity
import com.brirolin.ai.iot.client.sample.token.InternalSimCardActivity
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.ClipboardUtils
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogInput
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.manage.DeviceBattery
import com.brirolin.core.device.manage.DeviceInfoBasic
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.device.manage.DeviceOnlineStatus
import com.brirolin.core.device.manage.DeviceThumbnail
import com.brirolin.core.message.distribution.MessagePush
import com.brirolin.core.message.distribution.MessagePushSound
import com.brirolin.core.sharing.DeviceSharing
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging
import com.tg.appcommon.android.TGLog

@Destination(url = "router://brirolin-ai/device/home")
class HomeActivity : AppCompatActivity() {
    companion object {
        /**
         * Local broadcast action that ringReceiver is registered for in onResume; senders put
         * PARAM_DEVICE_ID and PARAM_MESSAGE_RING as extras.
         */
        const val INTENT_ACTION_RING = "ring_request"

        const val TAG = "HomeActivity_"
        /**
         * How many leading entries of devices createPreConnect will try to connect; the same value
         * is also assigned to each stored facade's preConnect.
         */
        private const val PRE_CONNECT_DEVICE_COUNT = 1
        /**
         * Page size for requireBasic; the offset is devices.size, so with 10 devices loaded the
         * next call asks for entries starting at 10.
         */
        private const val PAGE_LIMIT = 10
        /**
         * Row types returned by ListAdapter.getItemViewType: every position but the last is a
         * device row, the last is the load-more footer.
         */
        private const val VIEW_TYPE_DEVICE = 0
        private const val VIEW_TYPE_MORE = 1

        /**
         * Extras read by LocalBroadcastReceiver: the device id is required, the ring text decides
         * whether the call screen opens.
         */
        const val PARAM_DEVICE_ID = "device_id"
        const val PARAM_MESSAGE_RING = "message_ring"

        /**
         * Boolean extra read in onCreate; in this class it only changes the wording of the logout
         * dialog.
         */
        const val PARAM_DEBUGGING_MODE = "debugging_mode"
    }

    private lateinit var binding: ActivityHomeBinding
    internal var debuggingMode = false
    /**
     * Becomes true once the user confirms the pairing-mode reminder in binding(), so later taps go
     * straight to BindingWaysActivity; it is held in memory only and resets with a new activity
     * instance.
     */
    private var bindingPrepareRemind = false

    private lateinit var listAdapter: ListAdapter
    /**
     * Created once in onCreate and shown by the footer row; the last step of each fetch chain, or
     * any failed step, dismisses it.
     */
    private var loading: BasicDialogLoading? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Shared list of loaded devices: cleared on refresh, appended one page at a time, then filled
     * in place by the battery, online and thumbnail queries. The adapter keeps its own copy, so
     * changes here appear only after listAdapter.refresh.
     */
    internal val devices = ArrayList<Device>()

    /**
     * Stays true for the life of the activity once set, so only the first SUCCESS status from any
     * pre-connected device produces a tip.
     */
    private var preConnectSuccessNotified = false
    /**
     * Facades keyed by device id so a refresh reuses the existing facade instead of creating a new
     * one and attaching the observer again; destroyPreConnect walks this map.
     */
    private val deviceFacadeMapping = HashMap<String, DeviceFacade>()
    /**
     * Read from SP in onCreate; when false, both createPreConnect and destroyPreConnect return at
     * once.
     */
    private var preConnectToDevice = false
    /**
     * One observer shared by every facade: it logs every status change and shows a tip only for
     * the first SUCCESS while pre-connect is enabled.
     */
    private val deviceConnectStatusObserver = Consumer<ConnectStatus> {
        Log.i(TAG, "[preConnect][status] " + it.deviceId + " --- " + it)
        if (preConnectToDevice && !preConnectSuccessNotified && it.status == Status.SUCCESS) {
            preConnectSuccessNotified = true
            Tips.show(it.deviceId + " 提前连接成功")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.app_background)
        )

        // Both flags are read before the layout is built, so later callbacks can rely on them.
        debuggingMode = intent.getBooleanExtra(PARAM_DEBUGGING_MODE, false)
        preConnectToDevice = SP.getBoolean(this, "enable_home_page_pre_connect", false)

        // A window feature has to be requested before setContentView adds content, so this call
        // must stay above the inflate and setContentView lines.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(this, R.color.basic_color_brand_0)
        )
        binding.swipeRefresh.setColorSchemeColors(Color.WHITE)
        // A swipe restarts paging from offset 0 by clearing devices first; the widget shows its
        // own spinner, so isRefreshing is not set here.
        binding.swipeRefresh.setOnRefreshListener {
            devices.clear()
            requireDeviceList()
        }

        listAdapter = ListAdapter()
        binding.apList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.apList.adapter = listAdapter

        // The non-null assertion is used right after creation; later code uses safe calls.
        loading = BasicDialogLoading(this)
        loading!!.setMessage("刷新中...")

        binding.add.onClicked { onAddDevice(it) }
        binding.retry.onClicked { requireDeviceList() }
        binding.logout.onClicked { logout() }
        binding.search.onClicked { onSearch() }

        // A long press on the logout button opens the account screen, while a normal click asks to
        // log out.
        binding.logout.setOnLongClickListener {
            val intent = android.content.Intent(this, InternalAccountModifyActivity::class.java)
            startActivity(intent)
            true
        }

        // Push binding runs once per activity instance, at creation.
        pushServiceBinding()

        RuntimeLogging.enableDebugMode(true)
        // The debugging assistant is attached in every mode; in any mode other than "debug"
        // (checked without case) only its button is hidden.
        DebuggingAssistant.attach(this, binding.help, true)

        val mode = getString(R.string.app_mode)
        if (!StringUtils.equalsIgnoreCase(mode, "debug")) {
            binding.help.gone()
        }
    }

    /**
     * Filter passed to requireBasic with every page request; it is an empty string when no keyword
     * has been set.
     */
    private var searchKeyword = ""

    /**
     * The hint shows either a prompt or the current filter. Confirming stores the typed text, and
     * clearing stores an empty string. Either way the list reloads from the first page, so paging
     * always starts again under the new filter.
     */
    private fun onSearch() {
        val dialog = BasicDialogInput(this)
        val keyword =
            if (TextUtils.isEmpty(searchKeyword)) "输入设备名称关键字" else "当前筛选的是\"$searchKeyword\""
        dialog.setEditHint(keyword)
        dialog.setPositiveText("搜索设备")
        dialog.setNegativeText("清空搜索")
        dialog.setPositiveOnClicked { txt ->
            searchKeyword = txt
            refreshWholeDeviceList()
        }
        dialog.setNegativeOnClicked {
            searchKeyword = ""
            refreshWholeDeviceList()
        }
        dialog.show()
    }

    /**
     * The listener returns false for every item after acting on it; an unmatched item id does
     * nothing.
     */
    private fun onAddDevice(view: View) {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.inflate(R.menu.menu_add_device)
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.query_sin_card -> jumpSimCardQuery()
                R.id.from_device_binding -> binding()
                R.id.from_share_code -> recognizeShareCode()
                R.id.webrtc_local -> jumpWebrtcLocal()
                R.id.privacy_policy -> {
                    val intent = android.content.Intent(this, PrivacyActivity::class.java)
                    startActivity(intent)
                }
            }
            false
        }
        popupMenu.gravity = Gravity.END
        popupMenu.show()
    }


    /**
     * Push binding needs both a push id and a channel from PushParameters. If either is missing, a
     * tip is shown and nothing is bound. Otherwise MessagePush.requireBinding gets the id, the
     * channel and one custom sound. A failed response shows a delayed tip. A successful one
     * creates the notification channel and then, after a delay, offers to open the notification
     * settings.
     */
    private fun pushServiceBinding() {

        SP.getString(this, "custom_app_id", "")
        TGLog.i("PUSH_TAG", "[pushServiceBinding] bind for appid = APP_ID_PLACEHOLDER")

        val channel = PushParameters.pushChannel
        val pushId = PushParameters.pushId
        if (channel != null) {
            TGLog.i("PUSH_TAG", "[pushServiceBinding] pushChannel = ${channel.value} pushId = $pushId")
        }

        if (StringUtils.isEmpty(pushId) || channel == null) {
            Tips.show("获取推送ID或推送渠道失败的，请检查网络连接！")
            return
        }

        if (TextUtils.isEmpty(pushId)) {
            if (pushBindingCanRetry) {
                TGLog.i(TAG, "[pushServiceBinding] deviceId empty , retry later.")

                pushBindingCanRetry = false
                binding.root.postDelayed({ pushServiceBinding() }, 5000)
            } else {
                TGLog.i(TAG, "[pushServiceBinding] deviceId empty !")
            }
        } else {
            // The custom sound list has one entry that pairs the tag "default" with the file name
            // "ring.mp3".
            val customizeSoundTag = "default"
            val customizeSoundName = "ring.mp3"
            val sounds = arrayListOf(
                MessagePushSound(
                    customizeSoundTag,
                    customizeSoundName
                )
            )

            pushId?.let {
                MessagePush.requireBinding(it, channel, sounds) { resp ->
                    TGLog.i(TAG, "[pushServiceBinding] $resp")

                    if (!resp.success) {
                        // The failure tip is posted 1000 ms later on the root view rather than
                        // shown inside the callback.
                        binding.root.postDelayed({
                            Tips.show("注意：推送ID提交失败：${resp.code} ${resp.message}")
                        }, 1000)
                    } else {
                        // The channel is created before the prompt, so the settings screen it may
                        // open already lists the channel.
                        createNotificationChannel()

                        requireEnableNotifications()
                    }
                }
            }
        }
    }

    /**
     * Channels exist only from API 26 (O), so older devices skip this. The channel id is "1", and
     * on the platform creating a channel whose id already exists leaves its importance and
     * vibration settings as they are.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "设备消息推送通道"
            val description = "设备消息推送通道"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("1", name, importance)
            mChannel.description = description
            //开启指示灯，如果设备有的话。
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            //开启震动
            mChannel.enableVibration(true)
            // The platform reads this array as alternating wait and vibrate durations in
            // milliseconds, starting with a wait.
            mChannel.vibrationPattern = longArrayOf(
                100, 200, 300, 400, 500, 400, 300, 200, 400
            )
            val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Waits 2000 ms on the root view, then checks whether the app's notifications are enabled.
     * Only when they are off does it show a dialog. Its positive button opens the system
     * notification settings for this package via ACTION_APP_NOTIFICATION_SETTINGS and
     * EXTRA_APP_PACKAGE.
     */
    private fun requireEnableNotifications() {
        binding.root.postDelayed({
            val notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
            if (!notificationsEnabled) {
                val dialog = BasicDialogRequest(this)
                dialog.setMessage("启用消息通知，以接收设备事件？")
                dialog.setNegativeText("不用了")
                dialog.setNegativeOnClicked {
                    dialog.dismiss()
                }

                dialog.setPositiveText("好，这就去")
                dialog.setPositiveOnClicked {
                    val intent = Intent()

                    //跳到应用的通知设置
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    startActivity(intent)
                }

                dialog.show()
            }
        }, 2000)
    }

    private var pushBindingCanRetry = true

    /**
     * Pre-connected facades are released and the ring receiver is unregistered when the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyPreConnect()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ringReceiver)
    }

    private fun jumpWebrtcLocal() {
        val intent = android.content.Intent(this, WebrtcLanActivity::class.java)
        startActivity(intent)
    }

    private fun jumpSimCardQuery() {
        val intent = android.content.Intent(this, InternalSimCardActivity::class.java)
        startActivity(intent)
    }

    private fun recognizeShareCode() {
        val shareCode = ClipboardUtils.paste(this)
        if (TextUtils.isEmpty(shareCode) || !shareCode.startsWith("SC://")) {
            Tips.show("剪贴板无分享码！")
            return
        }

        DeviceSharing.queryCode(shareCode) { resp ->
            if (resp.success) {
                resp.data?.let { data ->
                    val who = if (!TextUtils.isEmpty(data.ownerNickName)) {
                        data.ownerNickName
                    } else {
                        data.ownerUserId.toString()
                    }

                    // The dialog uses the first entry of the deviceName list and falls back to a
                    // fixed label when the list is null or empty.
                    val name = if ((data.deviceName?.size ?: 0) > 0) data.deviceName?.get(0) else "未知设备"
                    val dlg = BasicDialogRequest(this)
                    dlg.setMessage("来自${who}的\"${name}\"，是否接受？")
                    dlg.setPositiveText("收下")
                    dlg.setNegativeText("不要了")
                    dlg.setPositiveOnClicked {
                        DeviceSharing.acceptCode(
                            shareCode
                        ) { resp ->
                            if (resp.success) {
                                Tips.show("成功接受分享码！")
                                refreshWholeDeviceList()
                            } else {
                                Tips.show("分享码无法接受：" + resp.code + " " + resp.message)
                            }
                        }
                    }
                    dlg.show()
                }
            } else {
                Tips.show("分享码识别失败：" + resp.code + " " + resp.message)
            }
        }
    }

    /**
     * Any playing ring is stopped whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopRing()
    }

    /**
     * The player is stopped only while it is playing, then released and set to null, so a later
     * call finds nothing to do. Any exception from the player is ignored.
     */
    private fun stopRing() {
        try {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }

            mediaPlayer?.release()
            mediaPlayer = null
        } catch (ex: Exception) {
        }
    }

    /**
     * Both paths set refreshLater, so onResume reloads the list from offset 0 after returning from
     * the binding flow. The first tap shows the pairing-mode reminder; confirming it sets
     * bindingPrepareRemind and opens the binding screen.
     */
    private fun binding() {
        if (bindingPrepareRemind) {
            val intent = android.content.Intent(this, BindingWaysActivity::class.java)
            startActivity(intent)
            refreshLater = true
        } else {
            val dialog = BasicDialogRequest(this)
            dialog.setMessage("请让设备进入\"配网模式\"后，再点击下一步")
            dialog.setPositiveText("下一步")
            dialog.setPositiveOnClicked {
                bindingPrepareRemind = true

                val intent = android.content.Intent(this@HomeActivity, BindingWaysActivity::class.java)
                startActivity(intent)
                refreshLater = true

                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * The confirm action goes to LogoutConfirm together with the dialog and this activity;
     * cancelling only dismisses the dialog.
     */
    private fun logout() {
        val dialog = BasicDialogRequest(this)
        dialog.setMessage("确定要退出" + (if (debuggingMode) "调试" else "登录") + "吗？")

        dialog.setPositiveText("是的")
        dialog.setPositiveOnClicked(LogoutConfirm(dialog, this))

        dialog.setNegativeText("算了")
        dialog.setNegativeOnClicked {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The receiver is registered on every resume. refreshLater starts true, so the first onResume
     * loads the first page, because onCreate never requests the list itself. It is then reset so
     * later resumes keep the loaded pages.
     */
    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(ringReceiver, IntentFilter(INTENT_ACTION_RING))

        if (refreshLater) {
            refreshWholeDeviceList()
        }

        refreshLater = false
    }

    /**
     * Requests the page after what is already loaded. A non-empty page is appended, shown at once,
     * and then passed to the battery query, which keeps the spinner and loading dialog up until
     * the chain ends. An empty first page shows the empty view. An empty later page only shows a
     * "no more data" tip.
     */
    internal fun requireDeviceList() {
        binding.emptyView.gone()

        DeviceInfoQuery.requireBasic(
            devices.size,
            PAGE_LIMIT,
            searchKeyword
        ) { resp ->

            if (resp.success) {
                ui { TGLog.i(TAG, "[requireDeviceList] $resp , devices = ${devices.size}") }

                // A null list counts as 0; count stays nullable because the safe-call chain can
                // yield null.
                val count = if (resp.data?.list == null) 0 else resp.data?.list?.size
                if (count != null && count > 0) {
                    resp.data?.list?.forEach {
                        devices.add(Device(it))
                    }

                    resp.data?.list?.let {
                        listAdapter.refresh(devices)
                        requireDeviceBatteryStatus(it)
                    }

                    // Returning here leaves the refresh indicators running for the follow-up
                    // queries to clear.
                    return@requireBasic
                } else if (devices.size == 0) {
                    binding.emptyView.visible()
                    binding.apList.gone()
                    binding.swipeRefresh.isRefreshing = false
                    loading?.dismiss()
                } else {
                    Tips.show("没有更多数据了")
                    binding.swipeRefresh.isRefreshing = false
                    loading?.dismiss()
                }
            } else {
                loading?.dismiss()
                binding.swipeRefresh.isRefreshing = false

                Tips.show("请求出错 " + resp.code + ", " + resp.message)

                // On failure the empty view is shown only if nothing was loaded before, so earlier
                // pages stay visible.
                if (devices.size == 0) {
                    binding.emptyView.visible()
                    binding.apList.gone()
                }

                return@requireBasic
            }
        }
    }

    /** 设备电池状态 **/
    private fun requireDeviceBatteryStatus(deviceList: List<DeviceInfoBasic>) {
        // Ids are collected from this page only; entries without an id are skipped.
        val deviceIdList: ArrayList<String> = ArrayList()
        deviceList.forEach { device ->
            device.deviceId?.let { deviceIdList.add(it) }

        }
        // Only ids from the latest page are queried, but results are matched by id against every
        // entry in devices, so earlier pages keep their values. The online status step follows
        // every successful response, even an empty one.
        DeviceInfoQuery.requireBattery(deviceIdList) { resp ->
            if (resp.success) {
                if ((resp.data?.size ?: 0) > 0) {
                    devices.forEach { device ->
                        val id = device.deviceInfoBasic?.deviceId ?: ""
                        if ((resp.data?.containsKey(id) == true)) {
                            device.deviceBattery = resp.data?.get(id)
                        }
                    }

                }

                // 成功之后请求设备在线状态
                requireDeviceOnlineStatus(deviceList)
            } else {
                // A failed battery query clears the indicators and ends the chain, so online
                // status, thumbnails and pre-connect are not requested for this page.
                loading?.dismiss()
                binding.swipeRefresh.isRefreshing = false

                Tips.show("请求出错 " + resp.code + ", " + resp.message)

                loading?.dismiss()
                if (devices.isEmpty()) {
                    binding.emptyView.visible()
                    binding.apList.gone()
                }

                return@requireBattery
            }
        }
    }

    /** 查询设备在线状态 **/
    private fun requireDeviceOnlineStatus(deviceList: List<DeviceInfoBasic>) {
        // Same id collection as the battery step, over this page only.
        val deviceIdList: ArrayList<String> = ArrayList()
        deviceList.forEach { deviceInfoBasic ->
            deviceInfoBasic.deviceId?.let { deviceIdList.add(it) }

        }
        // Matches results the same way as the battery step. Thumbnails are requested after every
        // successful response, even an empty one.
        DeviceInfoQuery.requireOnlineStatus(deviceIdList) { resp ->
            if (resp.success) {
                if ((resp.data?.size ?: 0) > 0) {
                    devices.forEach { device ->
                        val id = device.deviceInfoBasic?.deviceId ?: ""
                        if ((resp.data?.containsKey(id) == true)) {
                            device.deviceOnlineStatus = resp.data?.get(id)
                        }
                    }

                }

                // 成功之后请求设备图片
                requireDeviceThumbnail(deviceList)
            } else {
                // A failed online query ends the chain before the thumbnail request, so the
                // indicators are cleared here instead.
                loading?.dismiss()
                binding.swipeRefresh.isRefreshing = false

                Tips.show("请求出错 " + resp.code + ", " + resp.message)

                loading?.dismiss()
                if (devices.isEmpty()) {
                    binding.emptyView.visible()
                    binding.apList.gone()
                }

                return@requireOnlineStatus
            }
        }
    }

    /** 设备截图 **/
    private fun requireDeviceThumbnail(deviceList: List<DeviceInfoBasic>) {
        // Same id collection over this page only.
        val deviceIdList: ArrayList<String> = ArrayList()
        deviceList.forEach { deviceInfoBasic ->
            deviceInfoBasic.deviceId?.let { deviceIdList.add(it) }
        }
        // This is the last step of the chain, so the indicators are cleared first, whatever the
        // outcome.
        DeviceInfoQuery.requireThumbnail(deviceIdList) { resp ->
            loading?.dismiss()
            binding.swipeRefresh.isRefreshing = false

            if (resp.success) {
                // Pre-connect, the adapter refresh and showing the list all happen only when at
                // least one thumbnail comes back.
                if ((resp.data?.size ?: 0) > 0) {
                    devices.forEach { device ->
                        val id = device.deviceInfoBasic?.deviceId ?: ""
                        if ((resp.data?.containsKey(id) == true)) {
                            device.deviceThumbnail = resp.data?.get(id)
                        }
                    }

                    TGLog.i(TAG, "[requireDeviceThumbnail] devices = $devices")

                    // Pre-connect runs before the adapter refresh, using the online status merged
                    // in the previous step.
                    createPreConnect()
                    listAdapter.refresh(devices)

                    loading?.dismiss()
                    binding.emptyView.gone()
                    binding.apList.visible()
                }
            } else {
                Tips.show("请求出错 " + resp.code + ", " + resp.message)

                loading?.dismiss()
                if (devices.isEmpty()) {
                    binding.emptyView.visible()
                    binding.apList.gone()
                } else {
                    // When the thumbnail query fails but devices exist, the adapter still receives
                    // the battery and online data merged so far.
                    listAdapter.refresh(devices)
                }

                return@requireThumbnail
            }
        }
    }

    /**
     * Only entries with index below PRE_CONNECT_DEVICE_COUNT are tried, and only if they are
     * online. For devices [A online, B online], A is connected and B is logged as ignored. If A is
     * offline, nothing connects, not even B. An existing facade is reused; a new one gets the
     * shared observer once and is then stored.
     */
    private fun createPreConnect() {
        if (!preConnectToDevice) {
            return
        }

        if (devices.size < PRE_CONNECT_DEVICE_COUNT) {
            return
        }

        for ((i, device) in devices.withIndex()) {
            val deviceInfoBasic = device.deviceInfoBasic
            val deviceName = device.deviceInfoBasic?.deviceName?: ""
            val deviceId = deviceInfoBasic?.deviceId ?: ""
            if (i < PRE_CONNECT_DEVICE_COUNT) {
                if (device.deviceOnlineStatus?.isOnline == true) {

                    var deviceFacade: DeviceFacade? = null
                    if (deviceFacadeMapping.containsKey(deviceId)) {
                        deviceFacade = deviceFacadeMapping[deviceId]
                    } else {
                        deviceFacade = DeviceFacade(deviceId)
                        deviceFacade.observeConnectStatus(deviceConnectStatusObserver)
                    }

                    deviceFacade?.also {
                        // Every stored facade is given the same count constant before it is
                        // checked or connected.
                        it.preConnect = PRE_CONNECT_DEVICE_COUNT
                        deviceFacadeMapping[deviceId] = it
                        // connect() is called only when the facade reports it is not connected, so
                        // repeated refreshes do not reconnect a live facade.
                        if (it.connected()) {
                            Log.i(TAG, "[preConnect][create] connected   --- $deviceId, $deviceName")
                        } else {
                            Log.i(TAG, "[preConnect][create] connecting  --- $deviceId, $deviceName")

                            it.connect()
                        }
                    }
                } else {
                    Log.i(TAG, "[preConnect][create] offline     --- $deviceId, $deviceName")
                }
            } else {
                Log.i(TAG, "[preConnect][create] ignore      --- $deviceId, $deviceName")
            }
        }
    }

    /**
     * Detaches the shared observer and disconnects every facade that createPreConnect stored. It
     * returns early when pre-connect is off or no facade was stored.
     */
    private fun destroyPreConnect() {
        if (!preConnectToDevice) {
            return
        }
        if (deviceFacadeMapping.isEmpty()) {
            return
        }

        // Each facade has the shared observer removed before it is disconnected, so disconnect
        // status changes are not passed to the observer.
        for (id in deviceFacadeMapping.keys) {
            val item = deviceFacadeMapping[id]
            item?.also {
                it.unObserveConnectStatus(deviceConnectStatusObserver)
                it.disconnect()
                Log.i(TAG, "[preConnect][destroy] disconnect --- ${it.deviceId} ")
            }
        }
    }

    /**
     * Handles only the ring action and ignores broadcasts without a device id. Any playing ring is
     * always stopped first. When the ring text contains "doorbell", the receiver unregisters
     * itself and opens the call screen; the next onResume registers it again. Ring text such as
     * "motion" only stops the ring.
     */
    inner class LocalBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (INTENT_ACTION_RING == intent.action) {
                val deviceID = intent.getStringExtra(PARAM_DEVICE_ID) ?: return

                stopRing()
                val ring = intent.getStringExtra(PARAM_MESSAGE_RING)

                if (!StringUtils.isEmpty(ring)) {
                    if (ring!!.contains("doorbell")) {
                        LocalBroadcastManager.getInstance(this@HomeActivity)
                            .unregisterReceiver(ringReceiver)

                        DeviceCallActivity.launch(this@HomeActivity, deviceID)
                    }
                }
            }
        }
    }

    /**
     * The single receiver instance that onResume registers and onDestroy and the doorbell path
     * unregister.
     */
    private val ringReceiver = LocalBroadcastReceiver()
    /**
     * Starts true so the first onResume triggers the initial load.
     */
    private var refreshLater = true

    /**
     * Back is consumed and opens the logout dialog instead of closing the screen; every other key
     * goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        return when (keyCode) {
            android.view.KeyEvent.KEYCODE_BACK -> {
                logout()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Turns the swipe spinner on from code, drops all loaded pages and fetches from offset 0;
     * search, share acceptance and onResume use this.
     */
    internal fun refreshWholeDeviceList() {
        binding.swipeRefresh.isRefreshing = true
        devices.clear()
        requireDeviceList()
    }

    // viewTypes

    class ViewHolderLoadMore(view: View) : ViewHolder(view) {}

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * listeners.
     */
    class ViewHolderDevice(view: View) : ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val upgrade: ImageView = view.findViewById(R.id.upgrade)
        val message: ImageView = view.findViewById(R.id.message)
        val offline: TextView = view.findViewById(R.id.offline_tips)
        val cover: ImageView = view.findViewById(R.id.cover)
        val shareLabel: TextView = view.findViewById(R.id.share_label)
        val deviceId: TextView = view.findViewById(R.id.device_id_shown)
        val share: ImageView = view.findViewById(R.id.share)
        val more: ImageView = view.findViewById(R.id.more)
        val service: ImageView = view.findViewById(R.id.service)
        val cloud: ImageView = view.findViewById(R.id.cloud)
        val instruct: ImageView = view.findViewById(R.id.instruct)
        val batteryInfo: View = view.findViewById(R.id.battery_info)
        val batteryIcon: ImageView = view.findViewById(R.id.battery_icon)
        val batteryLevel: TextView = view.findViewById(R.id.battery_level)
        val waterParam: TextView = view.findViewById(R.id.customData)
    }

    /**
     * Joins the four per-device query results. Each field is filled by a different step and stays
     * null when its query failed or returned no entry for that id. Its generated toString is what
     * the thumbnail step logs.
     */
    data class Device(
        var deviceInfoBasic: DeviceInfoBasic? = null,
        var deviceOnlineStatus: DeviceOnlineStatus? = null,
        var deviceThumbnail: DeviceThumbnail? = null,
        var deviceBattery: DeviceBattery? = null
    )

    /**
     * Renders its own copy of devices, so paging or merges into devices show up only after refresh
     * is called.
     */
    inner class ListAdapter : RecyclerView.Adapter<ViewHolder>() {
        private val deviceList = ArrayList<Device>()

        /**
         * Replaces the whole copy and rebinds every row; no finer change events are sent.
         */
        fun refresh(list: List<Device>) {
            deviceList.clear()
            deviceList.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * The last position is always the footer; with 3 devices, itemCount is 4, positions 0 to 2
         * are devices and 3 is the footer.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position != itemCount - 1) VIEW_TYPE_DEVICE else VIEW_TYPE_MORE
        }

        override fun getItemCount(): Int {
            // An empty list has no footer either, so an empty result shows no rows at all.
            return if (deviceList.size == 0) 0 else deviceList.size + 1
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            if (viewType == VIEW_TYPE_DEVICE) {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_device_list, viewGroup, false)
                return ViewHolderDevice(view)
            } else {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_message_load_more, viewGroup, false)
                return ViewHolderLoadMore(view)
            }
        }

        @RequiresApi(Build.VERSION_CODES.O)
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is ViewHolderDevice) {
                // Positions here are always below deviceList.size, because the footer position is
                // the only one past the end.
                val item = deviceList[position]
                var deviceName = (item.deviceInfoBasic?.deviceName ?: "")

                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = "未命名设备"
                }

                // Owners see the upgrade and share buttons; shared devices show the share label
                // instead.
                val isOwner = item.deviceInfoBasic?.isOwner == true
                holder.name.text = deviceName
                if (isOwner) {
                    holder.shareLabel.gone()
                    holder.upgrade.visible()
                    holder.share.visible()
                } else {
                    holder.shareLabel.visible()
                    holder.upgrade.gone()
                    holder.share.gone()
                }

                val battery = item.deviceBattery
                // The battery block shows only when battery data exists and qoe is not -1. For the
                // icon, charging takes precedence over low and low over full. A null qoe prints as
                // 0, so qoe 57 shows "57%".
                if (battery != null && battery.qoe != -1) {
                    holder.batteryInfo.visible()
                    if (battery.charging == true) {
                        holder.batteryIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@HomeActivity,
                                R.drawable.baseline_battery_charging_full_24
                            )
                        )
                    } else if (battery.low == true) {
                        holder.batteryIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@HomeActivity,
                                R.drawable.baseline_battery_alert_24
                            )
                        )
                    } else {
                        holder.batteryIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@HomeActivity,
                                R.drawable.baseline_battery_full_24
                            )
                        )
                    }
                    holder.batteryLevel.text = (battery.qoe?: 0).toString() + '%'
                } else {
                    holder.batteryInfo.gone()
                }

                holder.deviceId.text = item.deviceInfoBasic?.deviceId ?: ""

                // A missing online status counts as offline. offlineAt is treated as seconds and
                // turned into milliseconds before formatting: 1000 becomes 1000000.
                val online: Boolean = item.deviceOnlineStatus?.isOnline == true
                val deviceID = item.deviceInfoBasic?.deviceId ?: ""
                holder.offline.visibility = if (online) View.GONE else View.VISIBLE
                if (!online) {
                    item.deviceOnlineStatus?.offlineAt?.let {
                        val offlineTime = it.toLong() * 1000
                        holder.offline.text = offlineTime.asTime() + "\n离线"
                    }
                }

                // With a url, the cover loads with rounded corners and an error drawable; without
                // one, the pending load is cleared so a reused holder does not keep the previous
                // device's image.
                item.deviceThumbnail?.url?.let { url ->
                    Glide.with(this@HomeActivity).load(url)
                        .error(R.drawable.light_gray_rounded_bg)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(25)))
                        .into(holder.cover)
                } ?: Glide.with(this@HomeActivity).clear(holder.cover)

                // Channel count rules run in order: an ability containing "3-composed" gives 3,
                // "4-composed" gives 4, then the "-2ch" attribute or "2-composed" ability gives 2,
                // otherwise 1. A device with only the "-2ch" attribute opens with 2.
                holder.instruct.setOnClickListener {
                    if (online) {
                        var channelCount = 1
                        if (item.deviceInfoBasic?.deviceAbilities?.contains("3-composed") == true) {
                            channelCount = 3
                        } else if (item.deviceInfoBasic?.deviceAbilities?.contains("4-composed") == true) {
                            channelCount = 4
                        } else if (item.deviceInfoBasic?.deviceAttributes?.contains("-2ch") == true) {
                            channelCount = 2
                        } else if (item.deviceInfoBasic?.deviceAbilities?.contains("2-composed") == true) {
                            channelCount = 2
                        }
                        DeviceInstructActivity.launch(this@HomeActivity, item, channelCount)
                    } else {
                        Tips.show("设备已离线！\n使设备上线后，再刷新列表重试")
                    }
                }

                holder.message.setOnClickListener {
                    // These buttons work for offline devices too; only the instruct button and the
                    // row click check online.
                    MessageListActivity.launch(this@HomeActivity, deviceID)
                }
                holder.upgrade.setOnClickListener {
                    FirmwareUpgradeActivity.launch(it.context, deviceID)
                }
                holder.share.setOnClickListener { DeviceShareActivity.launch(it.context, deviceID) }
                holder.service.setOnClickListener {
                    ValueAddedServiceActivity.launch(
                        it.context,
                        deviceID
                    )
                }
                holder.waterParam.setOnClickListener { DeviceWaterActivity.launch(it.context, deviceID) }
                holder.cloud.onClicked {
                    CloudStorageActivity.launch(
                        it.context,
                        deviceID,
                        item.deviceInfoBasic
                    )
                }

                // An online row opens live view using the same checks in the same order. A 3- or
                // 4-composed device opens the shared-channel screen with that count, "-2ch" or
                // "2-composed" opens the multi-channel screen, and any other device opens single
                // live view with its thumbnail url or an empty string.
                holder.itemView.setOnClickListener {
                    if (online) {
                        TGLog.i(
                            TAG,
                            "[onBindViewHolder] deviceInfoBasic = ${item.deviceInfoBasic?.deviceAttributes}"
                        )
                        TGLog.i(
                            TAG,
                            "[onBindViewHolder] deviceInfoBasic = ${item.deviceInfoBasic?.deviceAbilities}"
                        )
                        if (item.deviceInfoBasic?.deviceAbilities?.contains("3-composed") == true) {
                            SharedChannelDeviceLiveActivity.launch(this@HomeActivity, deviceID, 3)
                        } else if (item.deviceInfoBasic?.deviceAbilities?.contains("4-composed") == true) {
                            SharedChannelDeviceLiveActivity.launch(this@HomeActivity, deviceID, 4)
                        } else if (item.deviceInfoBasic?.deviceAttributes?.contains("-2ch") == true ||
                            item.deviceInfoBasic?.deviceAbilities?.contains("2-composed") == true
                        ) {
                            MultiChannelDeviceLiveActivity.launch(this@HomeActivity, deviceID)
                        } else {
                            DeviceLiveActivity.launch(
                                this@HomeActivity,
                                deviceID,
                                item.deviceThumbnail?.url ?: ""
                            )
                        }
                    } else {
                        Tips.show("设备已离线！\n使设备上线后，再刷新列表重试")
                    }
                }

                // The more menu receives the values captured at bind time, including the fallback
                // name when the device has none.
                holder.more.setOnClickListener {
                    showDeviceMoreMenu(
                        it,
                        isOwner,
                        deviceID,
                        deviceName
                    )
                }
            } else if (holder is ViewHolderLoadMore) {
                // The footer click shows the loading dialog again and fetches the next page at
                // offset devices.size; the end of the chain dismisses it.
                holder.itemView.setOnClickListener { v: View? ->
                    loading?.dismiss()
                    loading?.show()
                    requireDeviceList()
                }
            }
        }

        /**
         * "quit_share" unbinds for owners and leaves the share for others; "rename_device" opens
         * the rename dialog. Both return true, and any other item returns false.
         */
        private fun showDeviceMoreMenu(
            view: View,
            isOwner: Boolean,
            deviceID: String,
            deviceName: String
        ) {
            val popupMenu = PopupMenu(view.context, view)
            popupMenu.inflate(R.menu.menu_device_more)
            popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                if (item.itemId == R.id.quit_share) {
                    if (isOwner) {
                        unbindDevice(deviceID)
                    } else {
                        quitDeviceSharing(deviceID)
                    }
                    return@setOnMenuItemClickListener true
                }
                else if (item.itemId == R.id.rename_device) {
                    showRenameDeviceDialog(isOwner, deviceID, deviceName)
                    return@setOnMenuItemClickListener true
                }
                false
            }
            popupMenu.gravity = Gravity.END
            popupMenu.show()
        }

        /**
         * The confirm action goes to UnbindDeviceConfirm with the dialog, the device id and this
         * activity.
         */
        private fun unbindDevice(id: String) {
            val dialog = BasicDialogRequest(this@HomeActivity)
            dialog.setMessage("确定要解绑此设备吗？")

            dialog.setPositiveText("是的")
            dialog.setPositiveOnClicked(UnbindDeviceConfirm(dialog, id, this@HomeActivity))

            dialog.setNegativeText("算了")
            dialog.setNegativeOnClicked {
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         * The confirm action goes to QuitSharingConfirm; cancel only dismisses the dialog.
         */
        private fun quitDeviceSharing(id: String) {
            val dialog = BasicDialogRequest(this@HomeActivity)
            dialog.setMessage("确定要退出分享吗？")

            dialog.setPositiveText("是的")
            dialog.setPositiveOnClicked(QuitSharingConfirm(dialog, id, this@HomeActivity))

            dialog.setNegativeText("算了")
            dialog.setNegativeOnClicked {
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         * Non-owners get a tip and no dialog. Owners get an input whose hint shows the current
         * name, and confirming goes to RenameDeviceConfirm with the old name, the dialog, the id
         * and this activity.
         */
        private fun showRenameDeviceDialog(
            isOwner: Boolean,
            deviceID: String,
            currentName: String
        ) {
            if (!isOwner) {
                Tips.show("只有设备主人才能修改设备名称")
                return
            }

            val dialog = BasicDialogInput(this@HomeActivity)
            dialog.setEditHint("输入新的设备名称（当前：$currentName）")

            dialog.setPositiveText("确定修改")
            dialog.setNegativeText("取消")
            dialog.setPositiveOnClicked(RenameDeviceConfirm(currentName, dialog, deviceID, this@HomeActivity))

            dialog.setNegativeOnClicked {
                dialog.dismiss()
            }

            dialog.show()
        }
    }
}

/*
 * Lists the standard instructions built by InstructFactory for one device as collapsible groups,
 * and runs an instruction when its row is tapped, over a DeviceFacade connection that the screen
 * opens itself. onCreate reads the launch extras and configures the facade: LAN mode, plus a
 * consumer that starts a local socket service for LANRTC. It then observes the connection status
 * to switch between the loading, list and retry views, and starts connecting. In parallel it
 * queries the device's basic info; a non-empty "wakeup" attribute lets the user set keepWakeUp,
 * which makes every successful connection send a keep-awake instruction. A local broadcast
 * receiver turns "ring_request" intents into a looping doorbell sound and an answer/ignore dialog
 * that sends call instructions, and onDestroy tears down the connection, the receiver and the
 * player.
 */
package com.brirolin.ai.iot.client.sample.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceInstructStandardBinding
import com.brirolin.ai.iot.client.sample.home.HomeActivity
import com.brirolin.ai.iot.client.sample.play.DeviceLiveActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.base.ui.design.BasicMenuTextArrow
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.facade.LANReq
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.universal.instructions.AwakeInstruction
import com.brirolin.core.universal.instructions.DeviceCallInstruction
import com.brirolin.module.socket.SocketIoManager
import com.tg.appcommon.android.TGLog

class DeviceInstructActivity : AppCompatActivity() {

    companion object {
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_DEVICE_ATTR = "PARAM_DEVICE_ATTR"
        private const val PARAM_CHANNEL_NUMBER = "PARAM_CHANNEL_NUMBER"
        private const val PARAM_LAN_MODE = "PARAM_LAN_MODE"
        private const val TAG = "DeviceInstructActivity"

        /**
         * Row types returned by ListAdapter.getItemViewType; any type other than VIEW_TYPE_GROUP
         * is inflated as an instruction row.
         */
        const val VIEW_TYPE_GROUP = 0
        const val VIEW_TYPE_CHILD = 1

        /**
         * Sends an empty attribute string and no LAN flag, so onCreate reads lanMode as false.
         */
        fun launch(context: Context, deviceId: String, channelNumber: Int) {
            val intent = Intent(context, DeviceInstructActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_DEVICE_ATTR, "")
            intent.putExtra(PARAM_CHANNEL_NUMBER, channelNumber)
            context.startActivity(intent)
        }

        /**
         * When deviceInfoBasic is null, the id extra falls back to an empty string and the
         * attribute extra is null.
         */
        fun launch(context: Context, device: HomeActivity.Device, channelNumber: Int) {
            val deviceId = device.deviceInfoBasic?.deviceId ?: ""
            val attr = device.deviceInfoBasic?.extraDeviceAttributes
            val intent = Intent(context, DeviceInstructActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_DEVICE_ATTR, attr)
            intent.putExtra(PARAM_CHANNEL_NUMBER, channelNumber)
            context.startActivity(intent)
        }

        /**
         * The LAN flag set here is read in onCreate to enable facade LAN mode and to pick the LAN
         * launcher of the customize screen.
         */
        fun launchLanMode(context: Context, deviceId: String, channelNumber: Int) {
            val intent = Intent(context, DeviceInstructActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_LAN_MODE, true)
            intent.putExtra(PARAM_DEVICE_ATTR, "")
            intent.putExtra(PARAM_CHANNEL_NUMBER, channelNumber)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityDeviceInstructStandardBinding
    /**
     * Guards the notice dialog so it appears only on the first SUCCESS status, even though
     * reconnects report SUCCESS again.
     */
    private var abilitiesTipsShown = false
    private lateinit var deviceFacade: DeviceFacade
    private lateinit var deviceId: String
    private lateinit var attr: String
    private var channelNumber: Int = 0
    private var lanMode = false
    /**
     * Looping ring sound; non-null only while a ring request is sounding, and reset to null by
     * stopRing.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val ringReceiver = LocalBroadcastReceiver()

    /**
     * Flattens groups into adapter positions: one header row per group, followed by its children
     * only while isExpanded. With A expanded (2 children) and B collapsed (3 children) the count
     * is 4: position 0 is A's header, 1 and 2 are A's children, and 3 is B's header.
     */
    inner class ListAdapter(private val groups: List<InstructGroup>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Each group header is followed by its children while the group is expanded
        override fun getItemViewType(position: Int): Int {
            // Walks the groups, subtracting each header and each expanded child list. For position
            // 3 above: at A, 3 becomes 2, 2 < 2 fails and it drops to 0; at B, 0 returns
            // VIEW_TYPE_GROUP.
            var position = position
            for (group in groups) {
                if (position == 0) {
                    return VIEW_TYPE_GROUP
                }
                position--

                if (group.isExpanded) {
                    if (position < group.child.size) {
                        return VIEW_TYPE_CHILD
                    }
                    position -= group.child.size
                }
            }
            // Reached only for a position at or past getItemCount.
            return -1
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_GROUP) {
                TextViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_instruct_group, viewGroup, false))
            } else {
                InstructViewHolder(BasicMenuTextArrow(viewGroup.context))
            }
        }

        // Repeats the walk of getItemViewType, so the holder casts below match the type chosen
        // there; both walks must change together.
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            var position = position
            for (group in groups) {
                if (position == 0) {
                    (viewHolder as TextViewHolder).bind(group)
                    viewHolder.itemView.setOnClickListener {
                        // Toggling changes getItemCount and shifts every later position, so the
                        // whole data set is refreshed rather than one item.
                        group.isExpanded = !group.isExpanded
                        notifyDataSetChanged()
                    }
                    return
                }
                position--
                if (group.isExpanded) {
                    if (position < group.child.size) {
                        (viewHolder as InstructViewHolder).bind(this@DeviceInstructActivity, group.child[position] as InstructStandard)
                        return
                    }
                    position -= group.child.size
                }
            }
        }

        // Counts one row per group plus the children of expanded groups, the same layout the two
        // walks above assume.
        override fun getItemCount(): Int {
            var count = 0
            for (group in groups) {
                count++
                if (group.isExpanded) {
                    count += group.child.size
                }
            }
            return count
        }
    }

    /**
     * Header row showing the group name and an arrow icon that reflects the expansion state at
     * bind time.
     */
    class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val groupName: TextView
        private val arrow: ImageView

        init {
            groupName = view.findViewById(R.id.group_name)
            arrow = view.findViewById(R.id.arrow)
        }

        fun bind(group: InstructGroup) {
            groupName.text = group.name
            val arrowIcon = if (group.isExpanded) R.drawable.instruct_group_opened else R.drawable.instruct_group_close
            arrow.setImageResource(arrowIcon)
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // Sets 16 px top and bottom margins, keeps the horizontal ones, and reassigns the
            // params so the change is applied.
            params.setMargins(params.leftMargin, 16, params.rightMargin, 16)
            itemView.layoutParams = params

        }
    }

    /**
     * Restyles the BasicMenuTextArrow on every bind because holders are recycled between
     * instructions.
     */
    class InstructViewHolder(view: BasicMenuTextArrow) : RecyclerView.ViewHolder(view) {
        val menu = view
        fun bind(context: Context, instruct: InstructStandard) {
            menu.setBackgroundResource(com.brirolin.base.ui.design.featured.R.drawable.basic_background_filled_round_neutral_10)
            menu.getIcon().setImageDrawable(ContextCompat.getDrawable(menu.context, R.drawable.baseline_debugging_assistant_entry_24))
            menu.getIcon().setPadding(10, 10, 10, 10)
            menu.getIcon().visible()
            menu.getName().setTextSize(12f)
            menu.getName().text = instruct.name()
            menu.getName().setTextColor(ContextCompat.getColor(context, R.color.basic_color_neutral_variant_negative_9))
            menu.getArrow().setPadding(16, 16, 16, 16)
            menu.getDesc().gone()
            // A view without params yet gets wrap-content params; margins are applied only when
            // the params are RecyclerView ones.
            val params = menu.layoutParams ?: RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            if (params is RecyclerView.LayoutParams) {
                params.bottomMargin = 30
                params.leftMargin = 30
                menu.layoutParams = params
            }
            itemView.setOnClickListener {
                instruct.instructInternal()
            }
        }
    }


    private lateinit var listAdapter: ListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background));
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityDeviceInstructStandardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()
        // The device id extra is required; a missing extra makes !! throw.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        // Any?.toString() turns a missing extra into the text "null", so attr is never null.
        attr = (intent.getStringExtra(PARAM_DEVICE_ATTR) as String?).toString()
        lanMode = intent.getBooleanExtra(PARAM_LAN_MODE, false)
        channelNumber = intent.getIntExtra(PARAM_CHANNEL_NUMBER, 0)
        deviceFacade = DeviceFacade(deviceId)
        // LAN mode is set before the first connect() below.
        deviceFacade.enableLanMode(lanMode)
        // Acts only on a successful response with data in LANRTC mode, starting the local socket
        // service at the reported ip; other modes are ignored.
        deviceFacade.lanReqConsumer = Consumer { resp: Resp<LANReq> ->
            if (resp.success) {
                val req = resp.data
                if (req != null) {
                    if (req.mode == ConnectionMode.LANRTC) {
                        SocketIoManager.launchLocalServiceByIp(this, req.ip)
                    }
                }
            }

        }
        // Status callbacks are moved to the UI thread. SUCCESS shows the list, FAILED shows the
        // retry button, and any other status shows loading.
        deviceFacade.observeConnectStatus { status ->
            ui {
                if (status.status == Status.SUCCESS) {
                    binding.list.visible()
                    binding.connect.gone()
                    binding.loading.gone()
                    // keepWakeUp is read on every SUCCESS, so a choice made in the wakeup dialog
                    // applies to the connections that follow it.
                    if (keepWakeUp) {
                        sendKeepAwakeInstruct()
                    }
                    if (!abilitiesTipsShown) {
                        abilitiesTipsShown = true
                        // Posted to the root view so the dialog is queued after the visibility
                        // changes above.
                        binding.root.post {
                            val request = BasicDialogRequest(this)
                            request.setIcon(R.drawable.ic_baseline_announcement_24_notice)
                            request.setTitle("注意")
                            request.setMessage("这里展示平台支持的所有标准指令。\n\n设备实际上只需支持部分指令！\n\n不支持的指令会报错或者不符合预期\n\n可以结合设备的实际硬件能力去执行 \n\n也可根据\"设备能力\"在代码中动态判定")
                            request.setPositiveText("知道了")
                            request.setPositiveOnClicked(){
                                request.dismiss()
                            }
                            request.show()
                        }
                    }
                } else if (status.status == Status.FAILED) {
                    binding.loading.gone()
                    binding.list.gone()
                    binding.connect.visible()
                    binding.connect.text = "重试"
                    Tips.show("连接失败：$status")
                } else {
                    binding.list.gone()
                    binding.loading.visible()
                }
            }
        }
        // Built once; the expansion state lives in these InstructGroup objects and survives
        // refreshes.
        listAdapter = ListAdapter(InstructFactory.list(this, deviceFacade, attr, channelNumber))
        binding.list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.list.adapter = listAdapter
        binding.customize.onClicked {
            if (lanMode) {
                DeviceInstructCustomizeActivity.launchLanMode(this, deviceId)
            } else {
                DeviceInstructCustomizeActivity.launch(this, deviceId)
            }
        }
        binding.connect.onClicked {
            deviceFacade.connect()
        }
        binding.back.onClicked {
            finish()
        }
        // Loading shows before the first status arrives from this initial connect.
        binding.loading.visible()
        deviceFacade.connect()

        // Registered through LocalBroadcastManager, so only in-process broadcasts with action
        // "ring_request" reach ringReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            ringReceiver,
            IntentFilter("ring_request")
        )

        // When deviceAttributes is null nothing else happens here. Otherwise keepWakeUp is
        // decided, either by the user or set to false, and connect() is called again.
        DeviceInfoQuery.requireBasic(deviceId) {
            val attrs = it.data?.deviceAttributes
            if (attrs != null) {
                // asJsonObject throws if the attributes text is not a JSON object, and asString
                // below expects "wakeup" to be a primitive.
                val obj = JsonParser().parse(attrs).asJsonObject
                if (obj.has("wakeup")) {
                    val wakeup = obj["wakeup"].asString
                    if (wakeup.isNotEmpty()) {
                        ui {
                            val request = BasicDialogRequest(this)
                            request.setTitle("这是低功耗设备")
                            request.setMessage("是否需要在连接成功后自动发送\"保持唤醒\"指令？\n\n注意：若不保持唤醒，设备将会在连接5秒后再次休眠，连接会被断开。")
                            request.setPositiveText("发送")
                            request.setPositiveOnClicked() {
                                keepWakeUp = true
                                deviceFacade.connect()
                            }
                            request.setNegativeText("不要")
                            request.setNegativeOnClicked() {
                                keepWakeUp = false
                                deviceFacade.connect()
                            }
                            request.show()
                        }
                        // Skips the fallback below so the dialog buttons alone decide keepWakeUp
                        // and reconnect.
                        return@requireBasic
                    }
                }
                keepWakeUp = false
                deviceFacade.connect()
            }
        }
    }

    /**
     * Read on each SUCCESS status and in onDestroy to choose between leaving keep-awake and a
     * plain disconnect.
     */
    var keepWakeUp = false

    /**
     * Handles "ring_request" broadcasts carrying a "device_id" extra.
     */
    inner class LocalBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            TGLog.i("HomeActivity_", "[LocalBroadcastReceiver] onReceive")
            if (intent.action == "ring_request") {
                TGLog.i(
                    "HomeActivity_",
                    "[LocalBroadcastReceiver] onReceive: ${intent.action} deviceId = ${
                        intent.getStringExtra("device_id")
                    }"
                )
                // A request without device_id is ignored: no dialog and no sound.
                val deviceId = intent.getStringExtra("device_id") ?: return
                // The dialog is queued on the UI thread, while the sound below starts right away
                // in onReceive.
                TGThreadPool.executeOnUiThread {
                    val request = BasicDialogRequest(this@DeviceInstructActivity)
                    request.setMessage("设备 $deviceId 请求通话")
                    request.setPositiveText("接听")
                    request.setPositiveOnClicked() {
                        // Answering stops the sound, sends the answered instruction over this
                        // screen's facade, and opens the live view for the device id from the
                        // broadcast.
                        stopRing()
                        request.dismiss()
                        startRingCmd()
                        DeviceLiveActivity.launch(this@DeviceInstructActivity, deviceId)
                    }
                    request.setNegativeText("忽略")
                    request.setNegativeOnClicked() {
                        stopRing()
                        stopRingCmd()
                        request.dismiss()
                    }
                    request.show()
                }
                // Releases any earlier player first, so repeated requests replace the sound
                // instead of stacking players.
                stopRing()
                mediaPlayer = MediaPlayer.create(context, R.raw.doorbell_5)
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
        }
    }

    /**
     * Leaving the foreground silences the ring; the dialog, if shown, stays.
     */
    override fun onPause() {
        super.onPause()
        stopRing()
    }

    /**
     * Sends the answered call instruction and only logs the result.
     */
    fun startRingCmd() {
        DeviceCallInstruction(deviceFacade).answered {
            if (it.success) {
                TGLog.i(
                    TAG,
                    "[startRing] 接听成功"
                )
            } else {
                TGLog.i(TAG, "接听失败：${it.message}")
            }
        }
    }

    /**
     * Sends the rejected call instruction and only logs the result.
     */
    fun stopRingCmd() {
        DeviceCallInstruction(deviceFacade).rejected {
            if (it.success) {
                TGLog.i(
                    TAG,
                    "挂断通话"
                )
            } else {
                TGLog.i(TAG, "挂断失败：${it.message}")
            }
        }
    }

    /**
     * Stops only a playing player, then releases it and clears the field; with no player each step
     * does nothing, and any exception from the player is caught and ignored.
     */
    fun stopRing() {
        try {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {

        }
    }

    /**
     * Sent after each successful connection while keepWakeUp is true; the result is shown as a
     * tip.
     */
    fun sendKeepAwakeInstruct() {
        AwakeInstruction(deviceFacade).keepAwake {
            if (it.success) {
                Tips.show("保持唤醒指令发送成功")
            } else {
                Tips.show("保持唤醒指令发送失败")
            }
        }
    }

    /**
     * Disconnects on the UI thread only after the reply arrives, success or not, so the leave
     * instruction goes out over the still-open connection.
     */
    private fun sendLeaveAwakeInstruct() {
        AwakeInstruction(deviceFacade).leaveAwake {
            if (it.success) {
                Tips.show("结束保持唤醒指令发送成功")
            } else {
                Tips.show("结束保持唤醒指令发送失败")
            }
            ui {
                deviceFacade.disconnect()
            }
        }
    }

    /**
     * With keepWakeUp, the disconnect is left to sendLeaveAwakeInstruct's reply; otherwise it
     * happens right away. The receiver is unregistered and the player released in both cases.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (keepWakeUp) {
            sendLeaveAwakeInstruct()
        } else {
            deviceFacade.disconnect()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
            ringReceiver
        )
        stopRing()
    }

}

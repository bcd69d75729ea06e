/*
 * An Android screen that connects to a single device through a DeviceFacade, lets the user type an
 * instruction ID in hex and a payload as hex or text, sends it, and shows the response as hex or
 * as a string. onCreate reads the device ID and LAN flag from the launch intent, builds the
 * facade, wires a connection-status observer that switches between loading, retry and the
 * instruction form, and then queries basic device info. That query decides whether a dialog about
 * keeping a low-power device awake comes before the next connect(). The resulting keepWakeUp flag
 * is read on every successful connection and again in onDestroy, and the last response is cached
 * so changing the display mode re-renders it without resending.
 */
package com.brirolin.ai.iot.client.sample.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.util.Consumer
import androidx.core.content.ContextCompat
import com.google.gson.JsonParser
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceInstructCutomizeBinding
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.universal.instructions.AwakeInstruction
import com.brirolin.module.socket.SocketIoManager
import androidx.appcompat.app.AppCompatActivity

class DeviceInstructCustomizeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDeviceInstructCutomizeBinding

    private lateinit var deviceId: String
    /**
     * Taken from the launch intent and passed to enableLanMode before any connect() call.
     */
    private var lanMode: Boolean = false

    private lateinit var deviceFacade: DeviceFacade

    /**
     * Set only by the device-info query or the low-power dialog; while true, each successful
     * connection sends keep-awake and onDestroy sends leave-awake before disconnecting.
     */
    private var keepWakeUp = false

    /**
     * Null until the first send completes, so toggling the result-mode switch before then does
     * nothing.
     */
    private var resultResp: Resp<ByteArray>? = null

    /**
     * Mirrors the text-mode switch and decides whether the payload is encoded as text or parsed as
     * hex digits.
     */
    private var textMode = false

    companion object {
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_LAN_MODE = "PARAM_LAN_MODE"

        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, DeviceInstructCustomizeActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }

        /**
         * Same as launch but also sets the LAN flag; launch leaves it out, so getBooleanExtra
         * falls back to false.
         */
        fun launchLanMode(context: Context, deviceId: String) {
            val intent = Intent(context, DeviceInstructCustomizeActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_LAN_MODE, true)
            context.startActivity(intent)
        }

        // 使用十六进制模式时的提示文本
        private const val HINT_HEX = "指令参数。使用十六进制模式，每2个字符代表一个字节，无需空格，例如AABBCC或0102。"

        // 使用文本模式时的提示文本
        private const val HINT_TEXT = "指令参数。使用文本模式，例如\"hello\"，会直接转换为字节流发送给设备。"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.app_background)
        )

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityDeviceInstructCutomizeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        // Throws if the activity is started without a device ID; both launch helpers always put
        // one.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        lanMode = intent.getBooleanExtra(PARAM_LAN_MODE, false)

        val d = DeviceFacade(deviceId)
        d.enableLanMode(lanMode)
        d.observeConnectStatus {
            ui {
                when (it.status) {
                    Status.SUCCESS -> {
                        binding.realLayout.visible()
                        binding.connect.gone()
                        binding.loading.gone()
                        // Runs on every SUCCESS, so a reconnect after a retry sends keep-awake
                        // again.
                        if (keepWakeUp) {
                            sendKeepAwakeInstruct()
                        }
                    }

                    // The connect button is reused as a retry button and calls connect() again.
                    Status.FAILED -> {
                        binding.loading.gone()
                        binding.realLayout.gone()
                        binding.connect.visible()
                        binding.connect.text = "重试"
                        Tips.show("连接失败：$it")
                    }

                    else -> {
                        // Any other status, for example one reported while still connecting, hides
                        // the form and shows the spinner.
                        binding.realLayout.gone()
                        binding.loading.visible()
                    }
                }
            }
        }
        // Only a successful lookup with non-null data in LANRTC mode starts the local service; all
        // other responses are ignored.
        d.lanReqConsumer = Consumer {
            if (it.success) {
                val device = it.data
                if (device != null && device.mode == ConnectionMode.LANRTC) {
                    // 自动拉起本地服务
                    SocketIoManager.launchLocalServiceByIp(this, device.ip)
                }
            }
        }

        deviceFacade = d
        // This first connect starts right away; the info query below calls connect() again once
        // keepWakeUp is decided.
        d.connect()

        binding.connect.onClicked {
            d.connect()
        }

        binding.back.onClicked {
            finish()
        }

        // The hint changes only when the switch changes, so the hint shown at first comes from the
        // layout.
        binding.textMode.setOnCheckedChangeListener { _, isChecked ->
            textMode = isChecked
            if (isChecked) {
                binding.instructData.hint = HINT_TEXT
            } else {
                binding.instructData.hint = HINT_HEX
            }
        }

        // Re-renders the cached response in the newly selected mode; it does not send anything.
        binding.resultMode.setOnCheckedChangeListener { buttonView, isChecked ->
            resultResp?.let {
                showResult(it)
            }
        }

        DeviceInfoQuery.requireBasic(deviceId) {
            ui {
                // An empty or null name shows only the ID; otherwise the text is name, a bar, then
                // ID. If data itself is null, the text "null" is shown.
                if (TextUtils.isEmpty(it.data?.deviceName)) {
                    binding.deviceName.text = it.data?.deviceId.toString()
                }else{
                    binding.deviceName.text = it.data?.deviceName.toString()+"  |  "+ it.data?.deviceId.toString()
                }
            }
            // With no attributes, neither branch below runs, so only the earlier connect() is
            // made. Attributes that are not a JSON object make asJsonObject throw.
            it.data?.deviceAttributes?.let { attrs ->
                val jo = JsonParser().parse(attrs).asJsonObject
                if (jo.has("wakeup")) {
                    val wakeUp = jo.get("wakeup").asString
                    // A non-empty wakeup value marks the device as low-power; an empty value falls
                    // through to the plain connect below.
                    if (wakeUp.isNotEmpty()) {
                        ui {
                            BasicDialogRequest(this).let { t ->
                                t.setTitle("这是低功耗设备")
                                t.setMessage("是否需要发送\"保持唤醒\"指令？\n\n注意：若不保持唤醒，设备将会在连接5秒后再次休眠，连接会被断开。")
                                t.setPositiveText("发送")
                                // Both buttons reconnect and differ only in the flag that the
                                // SUCCESS handler reads.
                                t.setPositiveOnClicked {
                                    keepWakeUp = true
                                    d.connect()
                                }

                                t.setNegativeText("不要")
                                t.setNegativeOnClicked {
                                    keepWakeUp = false
                                    d.connect()
                                }
                                t.show()
                            }
                        }
                        // Skips the fallthrough below so that, for low-power devices, the next
                        // connect waits for the user's choice.
                        return@requireBasic
                    }
                }
                keepWakeUp = false
                d.connect()
            }
        }

        // Stays visible until the first status callback replaces it.
        binding.loading.visible()

        binding.send.onClicked {
            sendInstruct()
        }
    }

    private fun sendInstruct() {
        // Hides the soft keyboard so the result area is not covered.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(
            currentFocus?.windowToken,
            0
        )

        val instructId = binding.instructId.text.toString().trim()
        val bodyStr = binding.instructData.text.toString().trim()
        // 检查指令ID是否为合法的十六进制数字
        if (instructId.isEmpty()) {
            Tips.show("请输入指令ID")
            return
        }
        // Rejects prefixes such as 0x, spaces and signs; only bare hex digits pass.
        if (!Regex("^[0-9A-Fa-f]+$").matches(instructId)) {
            Tips.show("指令ID格式错误")
            return
        }
        // Values past Int range give null, for example FFFFFFFF, which is larger than 7FFFFFFF; 0A
        // gives 10.
        val y = instructId.toIntOrNull(16) ?: run { Tips.show("指令ID格式错误"); return }
        // An empty field sends an empty payload, text mode encodes the string as UTF-8, and a null
        // from the hex parser aborts the send after its toast.
        val body = if (bodyStr.isEmpty()) {
            byteArrayOf()
        } else if (textMode) {
            // 文本模式时将字符串转换为字节数组
            bodyStr.toByteArray()
        } else {
            // 十六进制模式时将字符串转换为字节数组
            hexStringToByteArray(this, bodyStr) ?: return
        }
        deviceFacade.instruct
            .create(y)
            .data(body)
            .send {
                // Caches the response before rendering so the mode switch can show it again.
                resultResp = it
                showResult(it)
            }
    }

    private fun showResult(it: Resp<ByteArray>) {
        ui {
            if (it.success) {
                val result = StringBuilder()
                result.append("成功！")
                result.append("\n返回的数据长度：${it.data?.size ?: 0}")
                // Null or empty data shows only a length of 0.
                if ((it.data?.size ?: 0) > 0) {
                    if (binding.resultMode.isChecked) {
                        // 尝试使用UTF-8编码转为字符串
                        try {
                            // Decodes with the platform default charset; invalid byte sequences
                            // become replacement characters.
                            val str = String(it.data!!)
                            result.append("\n返回的数据(字符串模式展示)：\n$str")
                        } catch (e: Exception) {
                            // ignore
                        }
                    } else {
                        // 十六进制模式展示
                        val hex = byteArrayToHexString(it.data!!)
                        result.append("\n返回的数据(十六进制模式展示)：\n$hex")
                    }
                }
                binding.result.text = result.toString()
            } else {
                binding.result.text = buildString {
                    append("失败！")
                    append("\n错误码：${it.code} ，错误提示：${it.message}")
                }
            }
        }
    }

    fun byteArrayToHexString(byteArray: ByteArray): String {
        // Bytes 0x0A and -1 give "0A FF"; a negative byte is formatted as its unsigned value.
        return byteArray.joinToString(separator = " ") { "%02X".format(it) }
    }

    private fun hexStringToByteArray(context: Context, hex: String): ByteArray? {
        // 检查输入是否只包含有效的十六进制字符
        if (!Regex("^[0-9A-Fa-f]+$").matches(hex)) {
            Toast.makeText(context, "输入不是有效的十六进制字符串", Toast.LENGTH_SHORT).show()
            return null
        }

        // 检查字符串长度是否为偶数
        if (hex.length % 2 != 0) {
            Toast.makeText(context, "十六进制字符串的长度必须是偶数", Toast.LENGTH_SHORT).show()
            return null
        }

        // 将十六进制字符串转换为字节数组
        return ByteArray(hex.length / 2) {
            // For 0AFF, index 0 reads 0A as 10 and index 1 reads FF as 255, which toByte turns
            // into -1.
            hex.substring(it * 2, (it + 1) * 2).toInt(16).toByte()
        }
    }

    private fun sendKeepAwakeInstruct() {
        AwakeInstruction(deviceFacade).keepAwake {
            if (it.success) {
                Tips.show("保持唤醒指令发送成功")
            } else {
                Tips.show("保持唤醒指令发送失败")
            }
        }
    }

    private fun sendLeaveAwakeInstruct() {
        // Disconnects inside the callback, so the link stays open until leave-awake reports
        // success or failure.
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

    override fun onDestroy() {
        super.onDestroy()
        // Only a device kept awake gets leave-awake first; otherwise it disconnects directly.
        if (keepWakeUp) {
            sendLeaveAwakeInstruct()
        } else {
            deviceFacade.disconnect()
        }
    }
}

/*
 * Lets the user name a freshly bound device and then returns to the device home screen. onCreate
 * reads the device UUID and ID from the intent. It wires the name field, the preset-name list and
 * the buttons, then starts a timezone request and a device type query. The type query always ends
 * by loading preset names into the list, and picking one fills the name field. Submitting the
 * name, the close button and the back key all lead to launchHome, which finishes this screen,
 * opens home and broadcasts the bound device's UUID shortly after.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.invisible
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.SystemConfigureUtils
import com.brirolin.core.backend.service.request.Http
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceNameConfigureBinding
import com.brirolin.module.add.query.DeviceTypeQuery
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog
import java.util.TimeZone

/**
 * 设备命名
 */
@Destination(
  url = "router://brirolin-ai/binding/name/configure",
  description = "设备添加|配网成功"
)
class DeviceBindingNameConfigureActivity : LifecycleComponentsActivity() {

  private lateinit var binding: ActivityBindingDeviceNameConfigureBinding
  private lateinit var listAdapter: NameListAdapter

  /**
   * This and deviceId come from intent extras in onCreate and fall back to an empty string when
   * the extra is absent; the requests below send whatever value is held.
   */
  private var deviceUuid: String = ""
  private var deviceId: String = ""
  /**
   * Set only by a successful device type query; it stays empty when the UUID is not found or the
   * query fails.
   */
  private var deviceType: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    StatusBarUtil.setLightStatusBar(this, true)
    StatusNavUtils.setStatusBarColor(
      this,
      ContextCompat.getColor(this, R.color.basic_color_secondary_1)
    )
    // Window features must be requested before setContentView adds content, so this call has to
    // stay above it.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    deviceUuid = intent.getStringExtra("param_device_uuid") ?: ""
    deviceId = intent.getStringExtra("param_device_id") ?: ""
    // The listeners below capture this local binding; the field is assigned only after setup
    // finishes.
    val binding = ActivityBindingDeviceNameConfigureBinding.inflate(layoutInflater)
    setContentView(binding.root)
    supportActionBar?.hide()
    binding.root.paddingStatusBar()
    this.binding = binding

    // 事件：页面关闭按钮
    binding.top.getLeft_2().onClicked {
      launchHome()
    }

    // 事件：列表项选择
    this.listAdapter = NameListAdapter(object : NameListAdapter.OnItemSelectedListener {
      override fun onSelected(name: String) {
        // Picking a preset only fills the field; the text change that follows then updates the
        // Next button through the watcher below.
        binding.deviceName.setText(name)
      }
    })
    binding.list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    binding.list.adapter = this.listAdapter
    // The list is hidden whenever the system is not reported as Chinese, but preset names are
    // still fetched into it.
    if (!SystemConfigureUtils.isChinese(this)) {
      binding.list.invisible()
    }

    // 事件：名称变化
    binding.deviceName.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        // Whitespace-only input counts as empty, so "  " keeps Next disabled while " Cam " enables
        // it.
        binding.next.isEnabled = !TextUtils.isEmpty(binding.deviceName.text.toString().trim())
      }
    })

    // 事件：下一步
    binding.next.onClicked {
      val newDeviceName = binding.deviceName.text.toString().trim()
      // The trimmed name is checked again here instead of relying only on the button's enabled
      // state.
      if (TextUtils.isEmpty(newDeviceName)) {
        return@onClicked
      }
      submitDeviceName(newDeviceName)
    }

    this.configureDeviceTimezone()
    // 请求设备类型
    queryDeviceType()
  }

  /**
   * 配置设备时区
   * 异步操作，结果与失败仅打印日志
   */
  private fun configureDeviceTimezone() {
    // The tz parameter joins the DateUtil zone value and the default zone's ID with a comma, for
    // example "<DateUtil value>,Europe/Berlin"; the response is only logged and the request is
    // never retried.
    val timezone = TimeZone.getDefault()
    Http
      .create()
      .path(REMOTE_API_SET_DEVICE_TIMEZONE)
      .param("device_id", deviceId)
      .param("tz", "${DateUtil.getTimeZone()},${timezone.id}")
      .get {
        TGLog.i(TAG, "[configureDeviceTimezone][response] $it")
      }
  }

  /**
   * 查询设备类型
   * 需要依赖UUID去获取这个信息
   */
  private fun queryDeviceType() {
    // All three outcomes continue to queryBuiltinNames, so the preset list loads whether or not
    // the type is known.
    DeviceTypeQuery.create().request(this.deviceUuid, object : DeviceTypeQuery.Callback{
        override fun onSuccess(deviceType: String) {
          this@DeviceBindingNameConfigureActivity.deviceType = deviceType
          // 查询列表
          this@DeviceBindingNameConfigureActivity.queryBuiltinNames()
        }

        override fun onUuidNotFound() {
          // 查询列表
          this@DeviceBindingNameConfigureActivity.queryBuiltinNames()
        }

        override fun onError(errorCode: Int, errorMsg: String) {
          // 查询列表
          this@DeviceBindingNameConfigureActivity.queryBuiltinNames()
        }
      })
  }

  /**
   * 提交设备名称
   */
  private fun submitDeviceName(newDeviceName: String) {
    Http
      .create()
      .path(REMOTE_API_NAME_MODIFY)
      .param("device_id", deviceId)
      .param("device_name", newDeviceName)
      .post {
        val activity = this@DeviceBindingNameConfigureActivity
        TGLog.i(TAG, "[submitDeviceName] ")
        // A failed rename shows the server message but still leaves for home, so the user is not
        // kept here to retry.
        if (!it.isSuccess) {
          Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
        }
        activity.launchHome()
      }
  }

  /**
   * 回首页
   */
  private fun launchHome() {
    val context = this@DeviceBindingNameConfigureActivity
    // The broadcast runs on the main looper 200 ms later, so it is sent after this activity has
    // finished and the home route has been launched below.
    Handler(Looper.getMainLooper()).postDelayed({
      // 延迟200ms后发送绑定成功的广播
      val intent = Intent("com.brirolin.feature.device.binding.ACTION_DEVICE_BOUND")
      intent.putExtra("param_device_uuid", deviceUuid)
      sendBroadcast(intent)
      TGLog.i(TAG, "[launchHome] broadcast ACTION_DEVICE_BOUND sent")
    }, 200)

    // finished
    context.finishOk()
    Router.from(context)
      .to("router://brirolin-ai/device/home")
      .activityFlag(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .launch()
    TGLog.i(TAG, "[launchHome] done")
  }

  /**
   * 查询预置名称
   */
  private fun queryBuiltinNames() {
    Http
      .create()
      .path(REMOTE_API_NAME_LIST)
      .get {
        // On failure the list keeps its current contents and nothing is shown to the user.
        if (!it.isSuccess) {
          TGLog.i(TAG, "[queryBuiltinNames] error $it")
          return@get
        }
        val activity = this@DeviceBindingNameConfigureActivity
        // An anonymous TypeToken subclass keeps the generic List<String> type for parsing; a null
        // parse result also leaves the list unchanged.
        val type = object : TypeToken<List<String>?>() {}.type
        val nameList: List<String> = it.parse(type) ?: return@get
        TGLog.i(TAG, "[queryBuiltinNames] success $nameList")
        activity.listAdapter.refresh(nameList)
      }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // Back is consumed and sent to launchHome instead of the default finish, so leaving this
    // screen by the back key always goes home.
    return if (KeyEvent.KEYCODE_BACK == keyCode) {
      this.launchHome()
      true
    } else {
      super.onKeyDown(keyCode, event)
    }
  }

  private companion object {
    const val REMOTE_API_NAME_LIST = "/app/device/namelist"
    const val REMOTE_API_NAME_MODIFY = "/device/alter"
    const val REMOTE_API_SET_DEVICE_TIMEZONE = "/device/set_timezone"
    const val TAG = "_DeviceBinding_DeviceBindingNameConfigureActivity_"
    const val DELAY_ON_POST_BROADCAST = 200L
  }
}

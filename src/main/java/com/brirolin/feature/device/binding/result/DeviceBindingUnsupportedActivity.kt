/*
 * Tells the user that the requested binding method is not supported, naming that method in the
 * description, and offers only ways out. The back button, the next button and the system back key
 * all just call finishOk, so no further binding step starts from here.
 */
package com.brirolin.feature.device.binding.result

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceTypeUnsupportedBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 不支持的配网方式
 */
@Destination(
  url = "router://brirolin-ai/binding/result/unsupported",
  description = "设备添加|配网方式不支持"
)
class DeviceBindingUnsupportedActivity : LifecycleComponentsActivity() {

  private lateinit var binding: ActivityBindingDeviceTypeUnsupportedBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    StatusNavUtils.setStatusBarColor(
      this,
      ContextCompat.getColor(this, R.color.basic_color_secondary_1)
    )
    // Requested before setContentView, because window features cannot be added once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    // A missing extra becomes an empty string.
    val bindType = intent.getStringExtra("param_bind_type") ?: ""
    val binding = ActivityBindingDeviceTypeUnsupportedBinding.inflate(layoutInflater)
    setContentView(binding.root)
    supportActionBar?.hide()

    // 事件：返回按钮
    binding.back.onClicked {
      finishOk()
    }

    // 事件：下一步按钮
    binding.next.onClicked {
      finishOk()
    }

    // 描述信息
    binding.desc.text = "不支持的配网方式: \"$bindType\""
    this.binding = binding
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // Back is consumed so that it ends the screen the same way as the on-screen buttons.
    return if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishOk()
      true
    } else {
      super.onKeyDown(keyCode, event)
    }
  }
}

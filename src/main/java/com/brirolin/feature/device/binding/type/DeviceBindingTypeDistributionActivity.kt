/*
 * Lists the children of one BindingDeviceGroup vertically. The group arrives as JSON in the
 * "param_device_group" extra, which BindingDeviceGroup.launch writes when a node has children.
 * onCreate parses it and sets the independent-background flag from the group's name. It then gives
 * the child list to DeviceGroupAdapter, or shows an error tip and closes with finishCancel.
 */
package com.brirolin.feature.device.binding.type

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.parse
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceTypeDistributionBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 配网入口，根据不同的类型列表显示
 */
@Destination(
    url = "router://brirolin-ai/binding/type",
    description = "设备添加|按类型添加分发"
)
class DeviceBindingTypeDistributionActivity : LifecycleComponentsActivity() {
    companion object {
        private const val TAG: String = "_DeviceBinding__DeviceBindingTypeDistributionActivity_"
    }

    private lateinit var binding: ActivityBindingDeviceTypeDistributionBinding
    private var listAdapter: DeviceGroupAdapter? = null
    /**
     * True when the parsed group has a non-empty name; it hides the title and is passed to the
     * adapter.
     */
    private var independentBackground = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_color_secondary_1)
        )
        val inflate = ActivityBindingDeviceTypeDistributionBinding.inflate(layoutInflater)
        setContentView(inflate.root)

        supportActionBar?.hide()

        // esc
        inflate.top.getLeft_2().onClicked {
            finishCancel()
        }
        StatusBarUtil.setLightStatusBar(this, true)
        inflate.root.paddingStatusBar()

        // Assigned before the extra is read, because the block below uses binding rather than
        // inflate.
        binding = inflate

        // The let block yields the value of group?.child?.run, which is null when the parse result
        // or its child list is null. In that case the error tip and finishCancel run too, not only
        // when the extra is missing.
        intent.getStringExtra("param_device_group")?.let {
            val group = Gson().parse(it, BindingDeviceGroup::class.java)
            // name 有值表示独立设备类型配置
            independentBackground = !TextUtils.isEmpty(group?.name)
            binding.title.visibility = if (independentBackground) View.GONE else View.VISIBLE

            // An empty child list still installs an adapter, leaving the list with no rows.
            group?.child?.run {
                listAdapter = DeviceGroupAdapter(dataSet = this, independentBackground)
                binding.list.layoutManager = LinearLayoutManager(
                    this@DeviceBindingTypeDistributionActivity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
                binding.list.adapter = listAdapter
            }
        } ?: run {
            Tips.show("ERROR: group data empty !")
            finishCancel()
        }
    }
}

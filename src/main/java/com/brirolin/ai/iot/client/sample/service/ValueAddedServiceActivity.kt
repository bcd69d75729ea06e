/*
 * Shows the value-added services of one device, whose ID comes in the launch intent. onCreate
 * styles the status bar, binds the layout, wires the header and the plan and order buttons to
 * other screens, installs the adapter and only then calls queryDeviceService, whose callback uses
 * both binding and listAdapter. That callback hides the loading view and then either shows the
 * empty view or hands the services to ListAdapter.refresh. Each row turns a service's time window
 * and abilities into a multi-line title plus start and end times.
 */
package com.brirolin.ai.iot.client.sample.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityServiceListBinding
import com.brirolin.ai.iot.client.sample.message.MessageSettingActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.core.value.added.service.Abilities
import com.brirolin.core.value.added.service.Service
import com.brirolin.core.value.added.service.Services
import com.brirolin.core.value.added.service.StorageAbility
import com.brirolin.core.value.added.service.TrafficAbility
import com.brirolin.core.value.added.service.AiAbility
import com.brirolin.core.value.added.service.SmartBoxAbility
import com.brirolin.core.value.added.service.ValueAddedService

class ValueAddedServiceActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ValueAddedServiceActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * Puts the device ID in the intent extra; onCreate reads it with !!, so starting this
         * screen without the extra throws.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, ValueAddedServiceActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityServiceListBinding
    private lateinit var listAdapter: ListAdapter
    private lateinit var deviceId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        // Window features must be requested before setContentView, which is why this comes before
        // inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!

        // This local shadows the property and is copied into it below, before any click handler or
        // the query can read it.
        val binding = ActivityServiceListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.root.paddingStatusBar()
        this.binding = binding


        binding.plan.onClicked {
            ValueAddedPlanActivity.launch(it.context, deviceId)
        }

        binding.order.onClicked {
            ValueAddedOrderActivity.launch(it.context, deviceId)
        }

        binding.top.getLeft_2().onClicked {
            finish()
        }
        binding.top.getRight_2().onClicked {
            MessageSettingActivity.launch(it.context, deviceId)
        }

        listAdapter = ListAdapter()
        binding.serviceList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.serviceList.adapter = listAdapter

        queryDeviceService()

    }


    private fun queryDeviceService() {
        binding.loading.visible()
        binding.emptyView.gone()
        ValueAddedService.queryServiceOfDevice(deviceId) {
            binding.loading.gone()
            if (it.success) {
                // A null payload leaves both views unchanged after loading hides; a non-null
                // payload of another type makes this cast throw.
                val data = it.data as Services?
                if (data != null) {
                    // A null list and an empty list both count as zero and show the empty view.
                    if ((data.services?.size ?: 0) <= 0) {
                        binding.emptyView.visible()
                        binding.serviceList.gone()
                    } else {
                        data.services?.apply {
                            listAdapter.refresh(this)
                        }
                        binding.emptyView.gone()
                        binding.serviceList.visible()
                    }
                }
            } else {
                // On failure only a tip with code and message appears; the list keeps whatever
                // rows it already had.
                Tips.show("请求失败：${it.code}, ${it.message}")
            }
        }
    }

    inner class ListAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val services = mutableListOf<Service>()

        /**
         * Copies the entries into the adapter's own list and redraws every row, so the caller's
         * list is not read again later.
         */
        fun refresh(list: List<Service>) {
            services.clear()
            services.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_service_list, viewGroup, false)
            return ViewHolderMessage(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolderMessage) {
                val item = services[position]
                // Start and end come in seconds and become milliseconds; null counts as 0. For
                // example, start 100 and end 200 give the range 100000..200000, inclusive at both
                // ends, and a service with both null always shows as expired.
                val start = (item.start ?: 0L) * 1_000L
                val end = (item.end ?: 0L) * 1_000L
                val now = System.currentTimeMillis()
                var state = if (now in start..end) {
                    "【生效中】"
                } else {
                    "【已过期】"
                }
                val abilities: Abilities? = item.abilities
                // The title starts with the state label, so it is never empty: storage text joins
                // the label on the same line, and every later ability passes the isEmpty check and
                // starts a new line. For example, an active service with 7 keep days in INCIDENT
                // mode and algorithms ["a","b"] gives "【生效中】云存储（事件录像）\n智能识别（a等）".
                var serviceTitle: String = state
                if (abilities != null) {
                    val storage: StorageAbility? = abilities.storage
                    if (storage != null) {
                        if ((storage.keepDays ?: 0) > 0) {
                            // Any recordingMode other than exactly "INCIDENT", null included, is
                            // shown as all-day recording.
                            serviceTitle += if (storage.recordingMode == "INCIDENT") {
                                "云存储（事件录像）"
                            } else {
                                "云存储（全天录像）"
                            }
                        }
                    }

                    val traffic: TrafficAbility? = abilities.traffic
                    if (traffic != null) {
                        if (!TextUtils.isEmpty(traffic.limitMode)) {
                            if (!TextUtils.isEmpty(serviceTitle)) {
                                serviceTitle += "\n"
                            }
                            // Shown only when limitMode is non-empty; trafficLimit is inserted as
                            // it is, so a null limit appears as the text null.
                            serviceTitle += "数据流量（${traffic.limitMode}, ${traffic.trafficLimit}）"
                        }
                    }

                    val ai: AiAbility? = abilities.ai
                    if (ai != null) {
                        if ((ai.algorithm?.size ?: 0) > 0) {
                            if (!TextUtils.isEmpty(serviceTitle)) {
                                serviceTitle += "\n"
                            }
                            // Only the first algorithm is named, followed by a marker for the
                            // rest.
                            serviceTitle += "智能识别（${ai.algorithm?.get(0)}等）"
                        }
                    }

                    val smartBox: SmartBoxAbility? = abilities.smartBox
                    if (smartBox != null) {
                        if ((smartBox.supported?.size ?: 0) > 0) {
                            if (!TextUtils.isEmpty(serviceTitle)) {
                                serviceTitle += "\n"
                            }
                            serviceTitle += "智能音箱（${smartBox.supported?.get(0)}等）"
                        }
                    }
                }

                holder.name.text = serviceTitle
                // Repeats the seconds-to-milliseconds conversion used for the state check, so the
                // shown times match the compared range.
                holder.start.text = "开始时间：${((item.start ?: 0L) * 1_000L).asTime()}"
                holder.end.text = "结束时间：${((item.end ?: 0L) * 1_000L).asTime()}"
            }
        }

        override fun getItemCount(): Int {
            return services.size
        }
    }

    /**
     * Looks up the three row views once when the row is inflated, so binding only sets their text.
     */
    class ViewHolderMessage(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById<TextView>(R.id.name)
        val start: TextView = view.findViewById<TextView>(R.id.start)
        val end: TextView = view.findViewById<TextView>(R.id.end)
    }
}

/*
 * Shows a list of value-added service plans, opened for one device through the companion launch
 * helper. onCreate styles the status bar and title, reads the required device ID, wires the top
 * bar (left button closes, right button opens message settings for that device), attaches the
 * adapter, and starts a plan query. The query callback toggles the loading, empty and list views
 * and hands plans to ListAdapter. ListAdapter keeps its own copy of the plans, and each row opens
 * a dialog showing that plan.
 */
package com.brirolin.ai.iot.client.sample.service

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityPlanListBinding
import com.brirolin.ai.iot.client.sample.message.MessageSettingActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.value.added.service.Plan
import com.brirolin.core.value.added.service.ValueAddedService

class ValueAddedPlanActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPlanListBinding
    private lateinit var listAdapter: ListAdapter
    private lateinit var deviceId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.app_background)
        )
        // requestWindowFeature must run before setContentView, which adds content; Android throws
        // if it is called afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The double-bang throws if the extra is absent, so this screen must be started through
        // launch, which sets it.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityPlanListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()
        binding.top.getLeft_2().onClicked {
            finish()
        }
        binding.top.getRight_2().onClicked {
            MessageSettingActivity.launch(it.context, deviceId)
        }
        listAdapter = ListAdapter()
        binding.serviceList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.serviceList.adapter = listAdapter
        queryDeviceService()
    }

    private fun queryDeviceService() {
        // Shows the spinner and hides the empty view before the asynchronous query; the callback
        // hides the spinner whatever the outcome.
        binding.loading.visible()
        binding.emptyView.gone()
        ValueAddedService.queryPlans {
            binding.loading.gone()
            if (it.success) {
                val data = it.data
                // Without data the current views stay as they are
                if (data != null) {
                    // A null plans list counts as size 0, so null and empty both show the empty
                    // view instead of the list.
                    if ((data.plans?.size ?: 0) <= 0) {
                        binding.emptyView.visible()
                        binding.serviceList.gone()
                    } else {
                        data.plans?.let { plans -> listAdapter.refresh(plans) }
                        binding.emptyView.gone()
                        binding.serviceList.visible()
                    }
                }
            } else {
                // On failure only a tip with the code and message appears; the list keeps whatever
                // rows it last showed.
                Tips.show("请求失败：${it.code}, ${it.message}")
            }
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val plans = mutableListOf<Plan>()

        /**
         * Copies the given plans into the adapter's own list, so later changes to the caller's
         * list do not reach the adapter until the next refresh; every row is then redrawn.
         */
        fun refresh(list: List<Plan>) {
            plans.clear()
            plans.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_service_list, viewGroup, false)
            return ViewHolderMessage(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates ViewHolderMessage, so this check always passes
            // here.
            if (holder is ViewHolderMessage) {
                val item = plans[position]
                holder.icon.background = ContextCompat.getDrawable(holder.icon.context, R.drawable.baseline_card_giftcard_24)
                holder.name.text = item.name
                // A missing period prints as 0; for example a plan with no period shows the price,
                // the currency code, then 0.
                holder.start.text = "${item.price} ${item.currencyCode} ｜ ${item.period ?: 0}天"
                holder.start.setTextColor(Color.DKGRAY)
                holder.end.text = "套餐ID：${item.serviceId}"

                // The listener is set again on every bind because recycled views would otherwise
                // keep an earlier plan's click handler.
                holder.itemView.onClicked {
                    val dialog = BasicDialogRequest(it.context)
                    dialog.setMessage("套餐详情：\n$item")
                    dialog.setPositiveText("好")
                    dialog.setPositiveOnClicked { dialog.dismiss() }
                    dialog.show()
                }
            }
        }

        override fun getItemCount(): Int {
            return plans.size
        }

    }

    /**
     * Declared nested rather than inner, so it holds no reference to the activity; the four views
     * are looked up once per inflated row.
     */
    class ViewHolderMessage(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.category_icon)
        val name: TextView = view.findViewById(R.id.name)
        val start: TextView = view.findViewById(R.id.start)
        val end: TextView = view.findViewById(R.id.end)
    }

    companion object {
        private const val TAG = "ValueAddedPlanActivity"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * Starts the screen with the device ID that onCreate requires; the given context must be
         * able to start activities.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, ValueAddedPlanActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }
}

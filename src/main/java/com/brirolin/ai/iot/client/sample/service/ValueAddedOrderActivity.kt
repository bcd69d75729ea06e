/*
 * Lists the value-added-service orders for one device, whose id is passed in by launch as an
 * intent extra. onCreate reads that id, inflates the layout and wires the title bar: the left
 * button finishes and the right button opens message settings for the same device. It then
 * installs ListAdapter and calls queryDeviceService. That call's callback switches between the
 * loading, empty and list views and passes the returned items to ListAdapter.refresh. Each row
 * shows an amount, a creation time and a status label, and tapping a row shows the order's text in
 * a dialog. binding and listAdapter must both be assigned before queryDeviceService runs.
 */
package com.brirolin.ai.iot.client.sample.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import com.brirolin.ai.iot.client.sample.databinding.ActivityOrderListBinding
import com.brirolin.ai.iot.client.sample.message.MessageSettingActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.value.added.service.Order
import com.brirolin.core.value.added.service.Orders
import com.brirolin.core.value.added.service.ValueAddedService

class ValueAddedOrderActivity : AppCompatActivity() {

    /**
     * This is set only from the intent extra. The `!!` in onCreate throws if the extra is absent,
     * so start this screen through launch.
     */
    private lateinit var deviceId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        // Android requires requestWindowFeature before any content is added, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        ActivityOrderListBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }.also {
            supportActionBar?.hide()
            it.root.paddingStatusBar()
            it.top.getTitle().text = "订单列表"
            binding = it
        }
        binding.top.getLeft_2().onClicked {
            finish()
        }
        binding.top.getRight_2().onClicked {
            MessageSettingActivity.launch(context = it.context, deviceId = deviceId)
        }
        // The adapter is created and attached before the query, so the callback's refresh always
        // has a target.
        listAdapter = ListAdapter()
        binding.serviceList.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.serviceList.adapter = listAdapter
        queryDeviceService()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun queryDeviceService() {
        // The loading view is shown here, and the callback hides it on both success and failure.
        binding.loading.visible()
        binding.emptyView.gone()


        ValueAddedService.queryOrdersList(deviceId) {
            binding.loading.gone()
            if (it.success) {
                // If data is not an Orders, only the loading view changes; the list and empty
                // views keep their previous state.
                val data = (it.data as? Orders)
                if (data != null) {
                    // A null items list counts as size 0, so both null and empty results show the
                    // empty view and hide the list.
                    if ((data.items?.size ?: 0) <= 0) {
                        binding.emptyView.visible()
                        binding.serviceList.gone()
                    } else {
                        data.items?.let { items -> listAdapter.refresh(items) }
                        binding.emptyView.gone()
                        binding.serviceList.visible()
                    }
                }
            } else {
                // On failure, a tip shows the code and message, and the list and empty views stay
                // as they were.
                Tips.show("请求失败：${it.code}, ${it.message}")
            }

        }
    }

    private lateinit var binding: ActivityOrderListBinding
    private lateinit var listAdapter: ListAdapter

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The adapter's own copy of the rows; refresh replaces it wholesale.
         */
        private val orders = mutableListOf<Order>()

        @SuppressLint("NotifyDataSetChanged")
        fun refresh(list: List<Order>) {
            // Clearing first means a reload replaces the old rows instead of appending to them.
            orders.clear()
            orders.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolderMessage(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_service_list, viewGroup,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolderMessage) {
                val data = orders[position]
                holder.apply {
                    // A null or non-positive amount shows the placeholder text. For example,
                    // amount 9.9 with currency code X shows "9.9 X".
                    if ((data.amount ?: 0.0) > 0.0) {
                        name.text = "${data.amount} ${data.currencyCode}"
                    } else {
                        name.text = "无金额信息"
                    }
                    icon.background = ContextCompat.getDrawable(icon.context, R.drawable.baseline_attach_money_24)
                    // createAt is multiplied by 1000 before asTime, so 1700000000 becomes
                    // 1700000000000. A null value becomes 0.
                    start.text = "创建时间：${((data.createAt ?: 0L) * 1000).asTime()}"
                    // Only status codes 0 to 6 have labels; null or any other value shows the
                    // unknown label.
                    when (data.status) {
                        0 -> end.text = "待支付"
                        1 -> end.text = "支付处理中"
                        2 -> end.text = "支付完成"
                        3 -> end.text = "支付失败"
                        4 -> end.text = "退款中"
                        5 -> end.text = "退款失败"
                        6 -> end.text = "已退款"
                        else -> end.text = "支付状态未知"
                    }
                }
                // The listener is set again on every bind, so a recycled row captures the order it
                // currently shows.
                holder.itemView.onClicked {

                    val request = BasicDialogRequest(it.context)
                    // The dialog text comes from the Order's toString.
                    request.setMessage("订单详情：\n$data")
                    request.setPositiveText("好")
                    request.setPositiveOnClicked {
                        request.dismiss()
                    }
                    request.show()
                }
            }
        }

        override fun getItemCount(): Int {
            return orders.size
        }
    }

    class ViewHolderMessage(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.category_icon)
        val name: TextView = view.findViewById(R.id.name)
        val start: TextView = view.findViewById(R.id.start) // 开始服务时间
        val end: TextView = view.findViewById(R.id.end) // 过期时间或订单支付状态
    }


    companion object {
        private const val TAG = "ValueAddedOrderActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * This is the only shown way to supply PARAM_DEVICE_ID, which onCreate requires.
         */
        fun launch(context: Context, deviceId: String) {
            context.startActivity(Intent(context, ValueAddedOrderActivity::class.java).also {
                it.putExtra(PARAM_DEVICE_ID, deviceId)
            })
        }
    }
}

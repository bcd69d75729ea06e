/*
 * Shows a device's "water_quality" custom data records in a vertical list, covering either today
 * so far or the whole previous day. The device id arrives as an intent extra set by launch.
 * onCreate wires the two buttons and attaches the adapter, then loads today's range. Every load
 * passes a millisecond range to queryShareInfo, whose callback either replaces the adapter's rows
 * or shows a tip when the result is empty or the query failed. The adapter must be attached before
 * the first query so that the callback has somewhere to put the rows.
 */
package com.brirolin.ai.iot.client.sample

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceWaterBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.core.device.manage.DeviceCustomData
import com.brirolin.core.device.manage.DeviceCustomDataPagination
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.tg.appcommon.android.TGLog
import java.time.LocalDate
import java.time.ZoneId

class DeviceWaterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDeviceWaterBinding
    /**
     * Nullable because it is only assigned in onCreate; the query callback reaches it through safe
     * calls.
     */
    private var listAdapter: ListAdapter? = null
    private lateinit var deviceId: String

    companion object {
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        const val TAG = "DeviceWaterActivity_"

        /**
         * Always puts the device id extra, which onCreate then reads with a non-null assertion.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, DeviceWaterActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }

    /**
     * Keeps its own copy of the rows, so a refresh replaces every row and redraws the whole list.
     */
    inner class ListAdapter(val deviceId: String) :
        RecyclerView.Adapter<WaterViewHolder>() {
        private val dataList: MutableList<DeviceCustomData> = mutableListOf()

        fun refresh(list: List<DeviceCustomData>?) {
            dataList.clear()
            // A null list leaves the adapter empty, which clears any rows from an earlier query.
            list?.let { dataList.addAll(it) }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WaterViewHolder {
            return WaterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_water_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: WaterViewHolder, position: Int) {
            val data = dataList[position]
            // String templates render a null value as the text "null" rather than failing.
            holder.title.text = "${data.data}"
            holder.time.text = "${data.time}"
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    /**
     * Looks up the two TextViews of item_water_list once per holder, so binding a row only sets
     * their text.
     */
    class WaterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.name)
        val time: TextView = view.findViewById(R.id.time)
    }

    /**
     * java.time's LocalDate and ZoneId need API level 26, which is why this annotation is here.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the activity is started without the extra, for example when it is not started
        // through launch.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityDeviceWaterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        Utils.setStatusBar(this, 0)

        binding.createShareCode.setOnClickListener {
            queryTodayShareInfo()
        }

        binding.shareByAccount.onClicked {
            val start = LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // With start as today's local midnight, this covers the 86,400,000 ms before it, up to
            // 1 ms before midnight, which is yesterday.
            queryShareInfo(start - 24 * 3600 * 1000L, start - 1)
        }
        listAdapter = ListAdapter(deviceId)
        binding.shareList.adapter = listAdapter
        binding.shareList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Runs after the adapter is attached, so the first result can fill the list.
        queryTodayShareInfo()
    }


    /**
     * 查询今天从零点到当前时间的数据
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun queryTodayShareInfo() {
        val start = LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val end = System.currentTimeMillis()
        queryShareInfo(start, end)
    }

    private fun queryShareInfo(startTime: Long, endTime: Long) {
        // The callback reads only this one response, with the fixed trailing arguments 0L and 10.
        DeviceInfoQuery.requireDeviceCustomData(deviceId, "water_quality", startTime, endTime, 0L, 10) {
            if (it.success && null != it.data) {
                TGLog.i(TAG, "水质参数查询结果: ${it.data}")
                // Rows are shown only when total is positive and the list is non-null; a null
                // total throws here.
                if (it.data!!.total!! > 0 && it.data!!.list != null) {
                    binding.shareList.visible()
                    // Null entries are dropped before the adapter copies the rows.
                    listAdapter?.refresh(it.data!!.list?.filterNotNull())
                } else {
                    listAdapter?.refresh(emptyList())
                    Tips.show("没数据")
                }
            } else {
                Tips.show("查询失败：${it.code} ${it.message}")
            }
        }
    }
}

/*
 * Shows one device's cloud messages for a chosen day as a paged list, and lets the user delete
 * single messages or every message in a picked time range. onCreate reads the device id from the
 * launch intent and wires the controls. It then waits for the device's timezone and, only once one
 * arrives, loads the first page for that zone's today. Each page request uses the size of
 * messagesOfDate as its offset, so that list is shared paging state: a date change and a range
 * delete both clear it before reloading, and single deletes remove from it. The adapter keeps its
 * own copy, replaced on each refresh, and ends with a load-more row that calls back into the
 * paging query.
 */
package com.brirolin.ai.iot.client.sample.message

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityMessageListBinding
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.isVisible
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.cloud.message.CloudMessage
import com.brirolin.core.cloud.message.Message
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.tg.appcommon.android.TGLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MessageListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMessageListBinding
    /**
     * Set once in onCreate from the extra that launch puts on the intent; every query, delete and
     * child screen uses it.
     */
    lateinit var deviceId: String
    lateinit var listAdapter: ListAdapter
    /**
     * Starts as the phone's zone and is replaced by the device's zone in the requireTimezone
     * callback; rows format their start time with it.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()
    /**
     * Every message fetched so far for currentSelectedDate; its size is the offset of the next
     * page, so it must be emptied whenever the day changes or the server data is cut.
     */
    private val messagesOfDate: MutableList<Message> = ArrayList<Message>()
    /**
     * Last day passed to queryMessage, reused by loadMore to fetch the following page of the same
     * day.
     */
    private var currentSelectedDate = ""
    
    // 时间选择相关
    private var startTime: Calendar = Calendar.getInstance()
    /**
     * Each holds the last value picked for its end of the range and seeds that picker when it
     * opens again.
     */
    private var endTime: Calendar = Calendar.getInstance()
    /**
     * Writes the picked times into the labels and parses them back in parseTimeToTimestamp, so
     * both sides share one pattern; being a plain SimpleDateFormat, it works in the phone's
     * default zone, not in timeZone.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    companion object {
        private const val TAG = "MessageActivity_"

        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        private const val VIEW_TYPE_MESSAGE = 0
        private const val VIEW_TYPE_MORE = 1
        // Messages asked for per request, which is also the step between page offsets.
        private const val PAGE_LIMIT = 10

        // Only entry point shown that supplies the device id onCreate needs.
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, MessageListActivity::class.java).apply {
                putExtra(PARAM_DEVICE_ID, deviceId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Throws if the extra is absent; launch always sets it.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityMessageListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        binding.top.getLeft_2().onClicked { finish() }

        binding.pushingSwitch.onClicked { MessageSettingActivity.launch(it.context, deviceId) }

        binding.startTime.onClicked { view -> showDateTimePicker(true) }

        binding.endTime.onClicked { view -> showDateTimePicker(false) }

        binding.deleteBtn.onClicked { view -> handleDeleteByTimeRange() }

        // Toggles the calendar panel open or shut on each tap of the date label.
        binding.date.onClicked {
            if(binding.calendarContainer.isVisible()){
                binding.calendarContainer.gone()
            }else{
                binding.calendarContainer.visible()
            }
        }

        // month arrives zero-based and both parts are zero-padded, so month 0 and day 5 become
        // -01-05, the same yyyy-MM-dd shape used for the other date queries.
        binding.calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val day = if(dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
            val m = if(month + 1 < 10) "0${month + 1}" else (month + 1).toString()
            val date = "$year-$m-$day"
            binding.calendarContainer.gone()
            binding.date.setText(date)
            // Emptied before querying so the offset restarts at 0 and the new day's messages are
            // not appended after the old day's.
            messagesOfDate.clear()
            // Posting runs the query on a later main-thread pass, after this listener has
            // returned.
            binding.root.post { queryMessage(date) }
        }

        listAdapter = ListAdapter()
        binding.msgList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.msgList.adapter = listAdapter

        // Nothing is listed until this answers; if it gives no data, or format() yields null, no
        // page is loaded and the date label stays empty.
        DeviceInfoQuery.requireTimezone(deviceId) { it ->
            it.data?.format()?.let { tz ->
                // query message
                this@MessageListActivity.timeZone = tz
                // Today is worked out in the device's zone, so the first page matches the device's
                // calendar day.
                val day = DateUtil.getTodayDate(tz)
                binding.date.setText(day)
                queryMessage(today = day)
                queryCategories()
                // Only it.success is read in the callback below and then dropped, so this range
                // query changes nothing on screen.
                val beginDate = DateUtil.getLastSomeDate(1 , timeZone)
                CloudMessage.queryAllMessageByRange(deviceId = deviceId, startDate = beginDate, endDate = day, categoryLabels = arrayListOf("body","sound","motion"), limit = 10, offset = 0){
                    it.success
                }
            }
        }
    }

    /**
     * The category result is only written to the log.
     */
    private fun queryCategories() {
        CloudMessage.queryMessageCategory(deviceId) {
            Log.i(TAG, "[queryCategories] it = $it")
        }
    }

    /**
     * Fetches the next page of the current day; the offset comes from how many messages are
     * already held.
     */
    private fun loadMore() {
        queryMessage(today = currentSelectedDate)
    }

    /**
     * Appends one page to messagesOfDate and hands the whole list to the adapter. With PAGE_LIMIT
     * 10, two full pages leave 20 messages held, so the next call asks for offset 20. A successful
     * reply with no data only hides the spinner; a failure shows the code and message.
     */
    private fun queryMessage(today: String) {
        currentSelectedDate = today
        binding.loading.visible()
        binding.emptyView.gone()
        CloudMessage.queryMessageByDate(
            deviceId = deviceId,
            date = today,
            limit = PAGE_LIMIT,
            offset = messagesOfDate.size,
        ) {
            binding.loading.gone()
            if(it.success) {
                it.data?.let { data ->
                    if ((data.total ?: 0) > 0 && (data.messages?.size ?: 0) != 0) {
                        data.messages?.let { it1 ->
                            messagesOfDate.addAll(it1)
                            listAdapter.refresh(messagesOfDate)
                        }
                        binding.emptyView.gone()
                        binding.msgList.visible()
                    } else {
                        // Nothing held yet means the day has no messages, so the empty view
                        // replaces the list; otherwise the user has simply reached the end.
                        if (messagesOfDate.size == 0) {
                            binding.emptyView.visible()
                            binding.msgList.gone()
                        } else {
                            Tips.show("没有更多数据了")
                        }
                    }
                }
            }else{
                Tips.show("请求失败：${it.code}, ${it.message}")
            }
        }
    }

    /**
     * Builds yyyy-MM-dd from the phone's own calendar, with the same zero-padding as the calendar
     * listener, rather than from the device's zone.
     */
    private fun today(): String {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val month = Calendar.getInstance().get(Calendar.MONTH)
        val dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val day = if(dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
        val m = if(month + 1 < 10) "0${month + 1}" else (month + 1).toString()
        return "$year-$m-$day"
    }

    /**
     * Inner class, so bound rows can read timeZone and deviceId and edit the activity's
     * messagesOfDate when a message is deleted.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val messages: MutableList<Message> = ArrayList<Message>()

        /**
         * Replaces the held copy wholesale, so the adapter never keeps rows the caller has
         * dropped.
         */
        fun refresh(list: List<Message>) {
            messages.clear()
            messages.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_MESSAGE) {
                ViewHolderMessage(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_message_list, viewGroup, false))
            } else {
                ViewHolderLoadMore(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_message_load_more, viewGroup, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolderMessage) {
                val item = messages[position]

                // A missing id becomes an empty string, which is what the detail, animation and
                // delete calls then get.
                val messageId = item.id ?: ""

                holder.name.text = item.event?.categoryName ?: ""

                holder.time.text = (item.startTime ?: 0L).asTime(timeZone)

                // Tints the category icon white before Glide loads the icon from the event, if
                // there is one.
                holder.icon.setColorFilter(Color.WHITE)
                item.event?.categoryIcon?.let {
                    Glide.with(this@MessageListActivity)
                        .load(it)
                        .into(holder.icon)
                }

                // With no thumbnail the cover is cleared, so a recycled row does not keep the
                // previous message's image.
                item.thumbnail?.let {
                    Glide.with(this@MessageListActivity)
                        .load(it)
                        .error(R.drawable.light_gray_rounded_bg)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(25)))
                        .into(holder.cover)
                } ?: Glide.with(this@MessageListActivity).clear(holder.cover)

                holder.cover.onClicked {
                    MessageGifActivity.launch(it.context, deviceId, messageId)
                }

                holder.itemView.setOnClickListener {
                    MessageDetailActivity.launch(it.context, deviceId, messageId)
                }
                // Long press runs two dialogs in turn: the first confirms deletion, the second
                // picks its scope, where cancel deletes for this account only with global 0 and
                // confirm deletes globally with global 1.
                holder.itemView.setOnLongClickListener {
                    BasicDialogRequest(it.context).apply {
                        setTitle("你确定要删除此消息吗？")
                        setMessage("删除后不可恢复")
                        setPositiveText("确定")
                        setNegativeText("取消")
                        setNegativeOnClicked {

                        }
                        setPositiveOnClicked {
                            it.context.let {
                                // The scope dialog opens after a 1000 ms delay on the UI thread,
                                // once the first dialog's click has been handled.
                                TGThreadPool.executeOnUiThreadDelayed({
                                    BasicDialogRequest(it).apply {
                                        setTitle("你确定全局要删除此消息吗？")
                                        setMessage("确定全局删除，取消只删除本账号")
                                        setPositiveText("确定")
                                        setNegativeText("取消")
                                        setNegativeOnClicked {
                                            CloudMessage.deleteMessageById(messageId
                                                , global = 0) { it ->
                                                if (it.success){
                                                    // Dropped from the loaded list as well, so the next
                                                    // page's offset and refresh leave it out.
                                                    messages.remove(item)
                                                    messagesOfDate.remove(item)
                                                    listAdapter.notifyDataSetChanged()
                                                    Tips.show("删除成功")
                                                }else{
                                                    Tips.show("删除失败 ${it.code}, ${it.message}")
                                                }
                                            }
                                        }
                                        setPositiveOnClicked {
                                            CloudMessage.deleteMessageById(messageId
                                                , global = 1) { it ->
                                                if (it.success){
                                                    // Same removal as in the account-only branch, so the
                                                    // held list and the next page offset stay in step.
                                                    messages.remove(item)
                                                    messagesOfDate.remove(item)
                                                    listAdapter.notifyDataSetChanged()
                                                    Tips.show("删除成功")
                                                }else{
                                                    Tips.show("删除失败 ${it.code}, ${it.message}")
                                                }
                                            }
                                        }
                                    }.show()
                                }, 1000L)
                            }
                        }
                    }.show()
                    // Returning true consumes the long press, so the normal click that opens the
                    // detail screen does not also fire.
                    true
                }
            } else if (holder is ViewHolderLoadMore) {
                // The footer row fetches the next page of the current day.
                holder.itemView.setOnClickListener { loadMore() }
            }
        }

        override fun getItemCount(): Int {
            // The footer only exists when at least one message is held; 10 messages give 11 items,
            // with the footer at position 10.
            return if (messages.size == 0) 0 else messages.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position is the footer, so positions 0 to messages.size - 1 map
            // straight onto messages.
            return if (position == itemCount - 1) VIEW_TYPE_MORE else VIEW_TYPE_MESSAGE
        }

    }

    /**
     * Caches the four row views once per holder, so binding does not look them up again.
     */
    class ViewHolderMessage(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.category_icon)
        val cover: ImageView = view.findViewById(R.id.cover)
        val name: TextView = view.findViewById(R.id.name)
        val time: TextView = view.findViewById(R.id.time)
    }

    class ViewHolderLoadMore(view: View) : RecyclerView.ViewHolder(view)
    
    /**
     * 显示日期时间选择器
     */
    private fun showDateTimePicker(isStartTime: Boolean) {
        /**
         * The dialog opens on the last value picked for that end of the range, or on the current
         * time if none was picked yet.
         */
        val calendar = if (isStartTime) startTime else endTime
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        
        val datePickerDialog = DatePickerDialog(
            this,
            { _, selectedYear, selectedMonth, selectedDay ->
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minute = calendar.get(Calendar.MINUTE)
                
                val timePickerDialog = TimePickerDialog(
                    this,
                    { _, selectedHour, selectedMinute ->
                        val selectedCalendar = Calendar.getInstance().apply {
                            set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, 0)
                        }
                        
                        // A new Calendar replaces the field, and the label text set next is what
                        // handleDeleteByTimeRange parses.
                        if (isStartTime) {
                            startTime = selectedCalendar
                            binding.startTime.text = dateTimeFormat.format(selectedCalendar.time)
                        } else {
                            endTime = selectedCalendar
                            binding.endTime.text = dateTimeFormat.format(selectedCalendar.time)
                        }
                    },
                    hour,
                    minute,
                    true
                )
                timePickerDialog.show()
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }
    
    /**
     * 处理按时间段删除
     */
    private fun handleDeleteByTimeRange() {
        val startTimeText = binding.startTime.text.toString()
        val endTimeText = binding.endTime.text.toString()
        
        // Either label still showing its placeholder text means that end of the range was never
        // picked.
        if (startTimeText == "开始时间" || endTimeText == "结束时间") {
            Tips.show("请先选择开始时间和结束时间")
            return
        }
        
        try {
            // A label that will not parse throws into the catch below, which logs it and asks the
            // user to pick again.
            val startTimeMs = parseTimeToTimestamp(startTimeText)
            val endTimeMs = parseTimeToTimestamp(endTimeText)
            TGLog.i(TAG, "startTimeMs = ${startTimeMs} endTimeMs = $endTimeMs")
            // Equal times are rejected too, so the range must cover at least one minute.
            if (startTimeMs >= endTimeMs) {
                Tips.show("开始时间必须早于结束时间")
                return
            }
            
            // 显示确认对话框
            BasicDialogRequest(this).apply {
                setTitle("确认删除")
                setMessage("确定要删除 $startTimeText 到 $endTimeText 时间段内的所有消息吗？\n删除后不可恢复")
                setPositiveText("确定删除")
                setNegativeText("取消")
                setNegativeOnClicked {
                    // 取消删除
                }
                setPositiveOnClicked {
                    // As with single deletes, the scope dialog follows the confirmation after 1000
                    // ms.
                    TGThreadPool.executeOnUiThreadDelayed({
                        BasicDialogRequest(it.context).apply {
                            setTitle("你确定要全局要删除消息吗？")
                            setMessage("确定全局删除，取消只删除本账号")
                            setPositiveText("确定")
                            setNegativeText("取消")
                            // Cancel here still deletes, but only for this account, with global 0.
                            setNegativeOnClicked {
                                // 取消全局删除
                                performDeleteByTimeRange(startTimeMs
                                    , endTimeMs, 0)
                            }
                            setPositiveOnClicked {
                                performDeleteByTimeRange(startTimeMs
                                    , endTimeMs, 1)
                            }
                        }.show()
                    }, 1000L)
                }
            }.show()
        } catch (e: Exception) {
            Log.e(TAG, "[handleDeleteByTimeRange] parse time error: ${e.message}")
            Tips.show("时间格式错误，请重新选择")
        }
    }
    
    /**
     * 解析时间字符串为时间戳
     */
    private fun parseTimeToTimestamp(timeText: String): Long {
        return try {
            val time = dateTimeFormat.parse(timeText)
            time?.time ?: 0L
        } catch (e: Exception) {
            Log.e(TAG, "[parseTimeToTimestamp] parse error: ${e.message}")
            throw e
        }
    }
    
    /**
     * 执行按时间段删除
     */
    fun performDeleteByTimeRange(startTimeMs: Long, endTimeMs: Long,
                                 global: Int) {
        binding.loading.visible()
        
        CloudMessage.deleteMessageByRange(
            deviceId = deviceId,
            startTimeMs = startTimeMs,
            endTimeMs = endTimeMs,
            global = global
        ) { response ->
            binding.loading.gone()
            if (response.success) {
                Tips.show("删除成功")
                // 清空当前消息列表并重新加载
                messagesOfDate.clear()
                binding.emptyView.visible()
                binding.msgList.gone()
                loadMore()
            } else {
                Tips.show("删除失败：${response.code}, ${response.message}")
            }
        }
    }

}

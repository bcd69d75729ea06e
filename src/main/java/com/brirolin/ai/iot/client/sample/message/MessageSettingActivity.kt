/*
 * Shows and edits the push-notification settings of one device through CloudMessage. onCreate
 * shows a loading dialog and calls query, whose callback stores the returned RemotePushConfigure
 * in remoteSetting and redraws the global switch and the category list. Taps on the global switch
 * or on a category row build a LocalPushConfigure from remoteSetting and pass it to update. On
 * success, update queries again, so the screen is redrawn from the server's answer. Taps do
 * nothing until one query has succeeded, and update and query share the single loading dialog.
 */
package com.brirolin.ai.iot.client.sample.message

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
import com.brirolin.ai.iot.client.sample.databinding.ActivityMessageSettingBinding
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.cloud.message.CloudMessage
import com.brirolin.core.cloud.message.LocalPushConfigure
import com.brirolin.core.cloud.message.PushSwitch
import com.brirolin.core.cloud.message.RemotePushConfigure

class MessageSettingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMessageSettingBinding
    private lateinit var deviceId: String
    private lateinit var listAdapter: ListAdapter
    private var loading: BasicDialogLoading? = null

    /**
     * Holds the settings from the last successful query and stays null until then, so both click
     * handlers are no-ops before the first answer arrives.
     */
    private var remoteSetting: RemotePushConfigure? = null

    companion object {

        private const val TAG = "MessageActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * The device id must be given here, because onCreate reads the extra with a non-null
         * assertion.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, MessageSettingActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val enable: ImageView = view.findViewById(R.id.enable)
        val name: TextView = view.findViewById(R.id.name)
    }

    inner class ListAdapter : RecyclerView.Adapter<ViewHolder>() {

        private val switches = ArrayList<PushSwitch>()

        /**
         * Replaces the whole list and redraws every row. addAll copies references, so the items
         * are the same PushSwitch objects held in remoteSetting.switcher.
         */
        fun refresh(list: List<PushSwitch>) {
            switches.clear()
            switches.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_message_switch, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = switches[position]
            viewHolder.name.text = item.categoryName ?: ""
            // A null enable counts as off.
            val enabled = item.enable == true
            if (enabled) {
                viewHolder.enable.setImageDrawable(ContextCompat.getDrawable(
                    this@MessageSettingActivity,
                    com.brirolin.base.ui.design.featured.R.drawable.basic_checked_button_style_switch_on
                ))
            } else {
                viewHolder.enable.setImageDrawable(ContextCompat.getDrawable(
                    this@MessageSettingActivity,
                    com.brirolin.base.ui.design.featured.R.drawable.basic_checked_button_style_switch_off
                ))
            }
            // Flipping item.enable mutates the shared PushSwitch inside remoteSetting.switcher, so
            // the loop below already sees the new state. For example, with A on and B off, tapping
            // B sends the labels of A and B. enabled is the value captured at bind time.
            viewHolder.itemView.setOnClickListener {
                item.enable = !enabled
                remoteSetting?.let { setting ->
                    val categoryNeedToPush = ArrayList<String>()
                    setting.switcher?.forEach {
                        if (it.enable == true) {
                            // Sends categoryLabel, while the row shows categoryName. A null label
                            // is sent as an empty string.
                            categoryNeedToPush.add(it.categoryLabel ?: "")
                        }
                    }
                    val configure = LocalPushConfigure(
                        setting.enable,
                        setting.interval,
                        setting.undisturbed,
                        categoryNeedToPush
                    )
                    // Unlike the global switch, this path adds no fallback label, so turning off
                    // the last category sends an empty list.
                    update(configure)
                }
            }
        }

        override fun getItemCount() = switches.size

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.app_background)
        )
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityMessageSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        binding.top.getLeft_2().onClicked {
            finish()
        }

        listAdapter = ListAdapter()
        binding.msgList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.msgList.adapter = listAdapter

        loading = BasicDialogLoading(this)
        // The dialog stays up until the first query callback dismisses it.
        loading?.let {
            it.setMessage("刷新中...")
            it.dismiss()
            it.show()
        }

        binding.globalSwitch.onClicked {
            remoteSetting?.let { setting ->
                val categoryNeedToPush = ArrayList<String>()
                setting.switcher?.forEach {
                    if (it.enable == true) {
                        categoryNeedToPush.add(it.categoryLabel ?: "")
                    }
                }
                // When no category is enabled, "body" is sent as the only label, so the request
                // never carries an empty list from this path.
                if (categoryNeedToPush.isEmpty()) {
                    categoryNeedToPush.add("body")
                }
                val configure = LocalPushConfigure(
                    setting.enable,
                    setting.interval,
                    setting.undisturbed,
                    categoryNeedToPush
                )
                // Inverts the global flag: true becomes false, and false or null becomes true. The
                // other fields are copied unchanged from the last query.
                configure.enable = setting.enable != true
                update(configure)
            }
        }

        query()
    }

    /**
     * Re-shows the dialog for the request. On success it stays up until the follow-up query
     * dismisses it. On failure it is dismissed here and a toast shows the code and message, while
     * any item.enable already flipped locally stays flipped.
     */
    private fun update(configure: LocalPushConfigure) {
        loading?.dismiss()
        loading?.show()
        CloudMessage.updatePushingSwitch(deviceId, configure) {
            if (it.success) {
                Tips.show("更新成功")
                query()
            } else {
                loading?.dismiss()
                Tips.show("更新失败：${it.code}, ${it.message}")
            }
        }
    }

    private fun query() {
        // The dialog is dismissed whether or not the request succeeds. A successful answer with
        // null data leaves the screen as it was.
        CloudMessage.queryPushingSwitch(deviceId) {
            loading?.dismiss()
            if (it.success) {
                it.data?.let { setting ->
                    refresh(setting)
                }
            } else {
                Tips.show("请求失败：${it.code}, ${it.message}")
            }
        }
    }

    /**
     * Always reveals globalLayout, even when the global switch is off.
     */
    private fun refresh(setting: RemotePushConfigure) {
        binding.globalLayout.visible()
        remoteSetting = setting
        val categoryNeedToPush = ArrayList<String>()
        setting.switcher?.forEach {
            if (it.enable == true) {
                categoryNeedToPush.add(it.categoryName ?: "")
            }
        }
        // The category list is shown only when the global flag is exactly true. Null is treated as
        // off.
        if (setting.enable == true) {
            binding.globalSwitch.setImageDrawable(ContextCompat.getDrawable(
                this, com.brirolin.base.ui.design.featured.R.drawable.basic_checked_button_style_switch_on
            ))
            binding.childSwitch.visible()
        } else {
            binding.globalSwitch.setImageDrawable(ContextCompat.getDrawable(
                this, com.brirolin.base.ui.design.featured.R.drawable.basic_checked_button_style_switch_off
            ))
            binding.childSwitch.gone()
        }
        // A null switcher leaves the previously shown rows in place.
        setting.switcher?.let {
            listAdapter.refresh(it)
        }
    }
}

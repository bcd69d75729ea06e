/*
 * Shows and manages sharing for one device, whose id arrives as the intent extra set by launch.
 * onCreate sets up two ways to share. One generates a share code, which is displayed and copied to
 * the clipboard. The other confirms the account system and then asks for a recipient account in an
 * input dialog. onCreate then calls queryShareInfo, which switches between the RecyclerView and
 * the empty view and pushes the results into ListAdapter. Each row's buttons call DeviceSharing to
 * remove, accept or reject, and on success they call queryShareInfo again, so the list is reloaded
 * rather than edited in place.
 */
package com.brirolin.ai.iot.client.sample.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceShareBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.ClipboardUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogInput
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.sharing.DeviceSharing
import com.brirolin.core.sharing.ShareInfo

class DeviceShareActivity : AppCompatActivity() {

    /**
     * Holds one row of item_share_list. onBindViewHolder chooses which of the agree, reject and
     * remove buttons the row shows.
     */
    class WiFiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.category_icon)
        val title: TextView = view.findViewById(R.id.name)
        val time: TextView = view.findViewById(R.id.time)
        val agree: TextView = view.findViewById(R.id.agree)
        val reject: TextView = view.findViewById(R.id.reject)
        val remove: TextView = view.findViewById(R.id.remove)
    }

    /**
     * Being inner lets row callbacks call the activity's queryShareInfo. deviceId is used only by
     * removeShared, since accept and reject need just the shareId.
     */
    inner class ListAdapter(val deviceId: String) :
        RecyclerView.Adapter<WiFiViewHolder>() {
        private val dataList: MutableList<ShareInfo> = ArrayList()
        /**
         * Replaces every entry with the given ones, and null leaves the list empty.
         * notifyDataSetChanged redraws all rows because no per-item change is computed.
         */
        fun refresh(list: List<ShareInfo>?) {
            dataList.clear()
            if (list != null) dataList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WiFiViewHolder {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_share_list, viewGroup, false)
            return WiFiViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: WiFiViewHolder, position: Int) {
            val data = dataList[position]
            // Share types 0 and 1 are existing shares that can be removed; anything else is a pending request
            if (data.shareType == 0 || data.shareType == 1) {
                // TextUtils.isEmpty treats null and "" alike, so either one falls back to userId.
                if (!TextUtils.isEmpty(data.nickName)) {
                    viewHolder.title.text = "用户 ${data.nickName}"
                } else {
                    viewHolder.title.text = "用户 ${data.userId}"
                }
                // Visibility is set both ways on every bind because a recycled holder may last
                // have shown the other kind of row.
                viewHolder.agree.gone()
                viewHolder.reject.gone()
                viewHolder.remove.visible()
                // The listener captures this row's data. shareId and shareType must be non-null by
                // the time of the click, or the !! throws.
                viewHolder.remove.setOnClickListener {
                    DeviceSharing.removeShared(
                        deviceId,
                        data.shareId!!,
                        data.shareType!!
                    ) {
                        if (it.success) {
                            Tips.show("取消分享成功")
                            // Reloads the whole list instead of dropping this row, so the rows
                            // match what DeviceSharing reports.
                            queryShareInfo()
                        } else {
                            Tips.show("取消分享失败：${it.code} ${it.message}")
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(data.nickName)) {
                    viewHolder.title.text = "用户 ${data.nickName} 请求分享"
                } else {
                    viewHolder.title.text = "用户 ${data.userId} 请求分享"
                }
                viewHolder.agree.visible()
                viewHolder.reject.visible()
                viewHolder.remove.gone()
                // Accept and reject pass only shareId, and each success re-runs queryShareInfo
                // like remove does.
                viewHolder.agree.setOnClickListener {
                    DeviceSharing.acceptRequest(
                        data.shareId!!
                    ) {
                        if (it.success) {
                            Tips.show("成功")
                            queryShareInfo()
                        } else {
                            Tips.show("同意分享失败：${it.code} ${it.message}")
                        }
                    }
                }
                viewHolder.reject.setOnClickListener {
                    DeviceSharing.rejectRequest(
                        data.shareId!!
                    ) {
                        if (it.success) {
                            Tips.show("拒绝成功")
                            queryShareInfo()
                        } else {
                            Tips.show("拒绝分享失败：${it.code} ${it.message}")
                        }
                    }
                }
            }
            // shareTime is shown as its plain toString value, with no date formatting.
            viewHolder.time.text = data.shareTime.toString()
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    private var listAdapter: ListAdapter? = null
    private lateinit var binding: ActivityDeviceShareBinding
    private lateinit var deviceId: String
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required, and opening this screen without the one launch sets throws at
        // this !!.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityDeviceShareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        Utils.setStatusBar(this, 0)
        binding.createShareCode.setOnClickListener {
            // On success the text is set first. The reveal, clipboard copy and toast then run in a
            // runnable posted to the EditText.
            DeviceSharing.createCode(deviceId) {
                if (it.success) {
                    binding.shareCodeEditText.setText(it.data)
                    binding.shareCodeEditText.post {
                        binding.shareCodeEditText.visible()
                        ClipboardUtils.copyToClipboard(this@DeviceShareActivity, it.data)
                        Tips.show("生成成功，已自动复制到剪切板\n请参考文档，将分享码提供给其他人")
                    }
                } else {
                    Tips.show("生成失败：${it.code} ${it.message}")
                    // Clears the field on failure so an earlier code is not left in it.
                    binding.shareCodeEditText.setText("")
                }
            }
        }
        binding.shareByAccount.onClicked {
            shareDeviceByBrirolinAccount()
        }
        // The adapter is attached before the first queryShareInfo so its callback has something to
        // refresh. The ?. on listAdapter skips refresh while it is null.
        listAdapter = ListAdapter(deviceId)
        binding.shareList.adapter = listAdapter
        binding.shareList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        queryShareInfo()
    }

    /**
     * Only the positive button goes on to showAccountInput, and both buttons dismiss this dialog.
     */
    private fun shareDeviceByBrirolinAccount() {
        val request = BasicDialogRequest(this)
        request.setMessage("确定当前APP使用的是探鸽账号系统？")
        request.setPositiveText("是的")
        request.setPositiveOnClicked {
            showAccountInput()
            request.dismiss()
        }
        request.setNegativeText("不是")
        request.setNegativeOnClicked {
            request.dismiss()
        }
        request.show()
    }

    private fun showAccountInput() {
        val input = BasicDialogInput(this)
        input.setEditHint("输入接收者的账号")
        input.setPositiveText("分享")
        input.setNegativeText("取消")
        input.setPositiveOnClicked {
            // The outer it is the text typed into the input dialog, used as the recipient account.
            // The callback's it shadows it with the result.
            DeviceSharing.toBuiltinUser(it, deviceId) {
                if (it.success) {
                    Tips.show("分享成功")
                    // Refreshes one second later through the root view's handler rather than at
                    // once.
                    binding.root.postDelayed({ queryShareInfo() }, 1000)
                } else {
                    Tips.show("分享失败：${it.code} ${it.message}")
                }
            }
        }
        input.setNegativeOnClicked {
            input.dismiss()
        }
        input.show()
    }

    private fun queryShareInfo() {
        DeviceSharing.queryShareInfo(deviceId) {
            if (it.success) {
                // A null list counts as size 0, so null and empty both show the empty view. In
                // that branch refresh is not called, so the hidden adapter keeps its old rows. For
                // example, after removing the last share the list hides while that row stays in
                // the adapter.
                if ((it.data?.size ?: 0) > 0) {
                    binding.shareList.visible()
                    binding.emptyView.gone()
                    listAdapter?.refresh(it.data)
                } else {
                    binding.shareList.gone()
                    binding.emptyView.visible()
                }
            } else {
                // On failure the list's visibility is left unchanged, and the empty view's text is
                // replaced with the error code and message.
                binding.emptyView.visible()
                binding.emptyView.text = "查询失败：${it.code} ${it.message}"
            }
        }
    }

    companion object {
        /**
         * Shared key that launch writes and onCreate reads for the device id.
         */
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        /**
         * Builds the intent with the extra that onCreate requires and starts this activity from
         * the given context.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, DeviceShareActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }

        const val TAG = "DeviceShareActivity_"
    }
}

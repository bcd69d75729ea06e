/*
 * Looks up a SIM card by the ID typed into the text field and shows its carrier details. A click
 * with an empty field does nothing. Otherwise SimCardQuery.require is called. Its callback either
 * writes the ICCID, operator and carrier into simInfo and the log, or shows a tip with the error
 * code and message.
 */
package com.brirolin.ai.iot.client.sample.token

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.sdk.android.ams.common.util.StringUtil
import com.brirolin.ai.iot.client.sample.databinding.ActivityQuerySimBinding
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.onClicked
import com.brirolin.core.sim.SimCardQuery
import com.tg.appcommon.android.TGLog

class InternalSimCardActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQuerySimBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityQuerySimBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.simQuery.onClicked {
            // The text is passed as typed, without trimming.
            val simCardId = binding.simCodeEditText.text.toString()
            if (!StringUtil.isEmpty(simCardId)) {
                querySimCardInfo(simCardId)
            }
        }
        this.binding = binding
    }

    @SuppressLint("SetTextI18n")
    private fun querySimCardInfo(simCard: String) {
        SimCardQuery.require(simCard) {
            if (it.success) {
                // A successful result with no data leaves any earlier text in simInfo unchanged.
                it.data?.let { simData ->
                    val msg =
                        "Sim卡号：" + simData.iccId + ", 运营商：" + simData.operator + "， carrier字段:" + simData.carrier
                    TGLog.i("SimCardQuery_", msg)
                    binding.simInfo.text = msg
                }
            } else {
                Tips.show("请求失败：" + it.code + ", " + it.message)
            }
        }
    }


}

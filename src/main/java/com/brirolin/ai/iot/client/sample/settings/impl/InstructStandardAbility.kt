/*
 * Queries the device's property set through BasicInstruction.queryProperties and shows the raw
 * JSON in a scrollable dialog. On success it clears the loading state, pretty-prints originJSON
 * with formatJson and hands the result to showDialogWithLongText. On failure it shows the error
 * code and message. The dialog's one button copies that same formatted text before closing.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import android.app.AlertDialog
import android.widget.ScrollView
import android.widget.TextView
import com.brirolin.base.toolkit.ClipboardUtils
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction
import org.json.JSONArray
import org.json.JSONObject

class InstructStandardAbility(
    activity: Activity,
    deviceFacade: DeviceFacade,
) : AbsInstructStandard(
    activity = activity,
    deviceFacade = deviceFacade,
) {
    override fun name(): String {
        return "设备能力集-查询"
    }

    override fun instruct() {
        BasicInstruction(deviceFacade).queryProperties { resp ->
            if (resp.success) {
                dismissLoading()
                // Missing data becomes the literal text null, which formatJson returns unchanged
                // because it starts with neither a brace nor a bracket.
                val originJSON = resp.data?.originJSON ?: "null"
                showDialogWithLongText(formatJson(originJSON))
            } else {
                showError(resp.code, resp.message)
            }
        }
    }

    private fun showDialogWithLongText(message: String) {
        // The TextView sits inside a ScrollView so text taller than the dialog can scroll; the
        // padding values are pixels.
        val scrollView = TextView(activity).apply {
            text = message
            textSize = 12f
            setPadding(16, 32, 16, 16)
        }.let {
            ScrollView(activity).apply {
                addView(it)
            }
        }

        AlertDialog.Builder(activity)
            .setTitle("设备能力集")
            .setView(scrollView)
            .setPositiveButton("复制并关闭") { dialog, _ ->
                ClipboardUtils.copyToClipboard(activity, message)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Chooses a parser by the first non-blank character: a brace goes to JSONObject, a bracket to
     * JSONArray, and anything else is returned as is. For example, {"a":1} comes back on several
     * lines, indented by 4 spaces. A parse error is caught rather than thrown, and the input is
     * returned followed by a space and the exception message.
     */
    private fun formatJson(jsonString: String): String {
        return try {
            if (jsonString.trim().startsWith("{")) {
                val jsonObject = JSONObject(jsonString)
                jsonObject.toString(4)
            } else if (jsonString.trim().startsWith("[")) {
                val jsonArray = JSONArray(jsonString)
                jsonArray.toString(4)
            } else {
                jsonString
            }
        } catch (e: Exception) {
            "${jsonString} ${e.message}"
        }
    }
}

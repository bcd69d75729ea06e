package com.brirolin.feature.binding.prepare

import kotlin.jvm.JvmStatic

object DeviceBindingConfigurationParser {
    @JvmStatic
    fun bindToken(bindingConfiguration: String): String {
        val records = bindingConfiguration.split("\n")
        // A trailing newline produces a fifth, empty record, so input like "a\nb\nc\nd\n" also
        // returns empty.
        return if (records.size == 4) {
            records[0]
        } else {
            ""
        }
    }

    @JvmStatic
    fun bindWiFiName(bindingConfiguration: String): String {
        val records = bindingConfiguration.split("\n")
        return if (records.size == 4) {
            records[1]
        } else {
            ""
        }
    }

    @JvmStatic
    fun bindWiFiPassword(bindingConfiguration: String): String {
        val records = bindingConfiguration.split("\n")
        return if (records.size == 4) {
            records[2]
        } else {
            ""
        }
    }

    @JvmStatic
    fun bindUserId(bindingConfiguration: String): String {
        val records = bindingConfiguration.split("\n")
        return if (records.size == 4) {
            records[3]
        } else {
            ""
        }
    }
}

/*
 * Holds the timezone string and time reported for a device, read by Gson, and turns the timezone
 * string into a java.util.TimeZone. format expects two comma-separated parts and uses the second
 * as the zone ID. A null, empty or comma-less value, or one with the wrong number of parts, yields
 * null. Success is logged with the current time shown in both the default zone and the device
 * zone.
 */
package com.brirolin.core.device.manage

import android.text.TextUtils

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.base.toolkit.asTime
import com.tg.appcommon.android.TGLog

import java.util.TimeZone

import kotlin.Unit

@NotProguard
data class DeviceTimezone(
    @SerializedName("tz") var timezone: String? = "",
    @SerializedName("time") var deviceTime: String? = ""
) {
    fun format(): TimeZone? {
        val tag = TAG

        var result: TimeZone? = null
        TGLog.i(tag, "[timeZoneConfigure] remote-configuration: $timezone")
        // A null timezone skips parsing and leaves result null.
        timezone?.let {
            if (TextUtils.isEmpty(it)) {

            } else if (it.contains(TIMEZONE_SPLIT)) {
                // For example, "x,Asia/Tokyo" gives two parts and uses Asia/Tokyo as the zone,
                // while "a,b,c" gives three parts and is rejected.
                val splits: List<String> = it.split(TIMEZONE_SPLIT)
                if (splits.size == 2) {
                    try {
                        // For an ID it does not recognise, getTimeZone returns GMT rather than
                        // null, so any two-part value yields a result here.
                        val deviceTimeZone: TimeZone? = TimeZone.getTimeZone(splits[1])
                        if (null != deviceTimeZone) {
                            result = deviceTimeZone
                            val current = System.currentTimeMillis()
                            TGLog.i(tag, "[timeZoneConfigure] success:")
                            TGLog.i(tag, "[timeZoneConfigure]     device-timezone: $deviceTimeZone")
                            TGLog.i(
                                tag,
                                "[timeZoneConfigure]     current-default: ${current.asTime()}"
                            )
                            TGLog.i(
                                tag,
                                "[timeZoneConfigure]     current-device: ${current.asTime(
                                    deviceTimeZone
                                )}"
                            )
                            // Unit makes the if-branch non-null, so the elvis log below runs only
                            // on the else path.
                            Unit
                        } else {
                            null
                        } ?: TGLog.i(tag, "[timeZoneConfigure] error: empty instance")
                    } catch (ex: Throwable) {
                        TGLog.i(tag, "[timeZoneConfigure] error: $ex")
                    }
                } else {
                    TGLog.i(tag, "[timeZoneConfigure] error: illegal size")
                }
            }
        }

        return result
    }


    companion object {
        private const val TAG = "DeviceTimezone_"
        private const val TIMEZONE_SPLIT = ","
    }

}

package com.brirolin.feature.binding.search

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp

/**
 * Wi-Fi search that keeps only the access points of devices.
 */
class DeviceBindingSearchAccessPoint(context: Context, listener: Consumer<Resp<List<String>>>) :
    DeviceBindingSearchWiFi(context, listener) {

    init {
        matchingRule = DefaultIotDeviceMatchingRule()
    }
}

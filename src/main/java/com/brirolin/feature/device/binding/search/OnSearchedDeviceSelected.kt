package com.brirolin.feature.device.binding.search

/**
 * Called when the user picks a device from the search list.
 */
interface OnSearchedDeviceSelected {
    fun onSelected(device: SearchedDevice)
}

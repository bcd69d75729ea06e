package com.brirolin.feature.binding.search

/**
 * A search for devices to bind; results go to the listener given to the implementation.
 */
interface DeviceBindingSearch {
    fun start()

    fun stop()
}

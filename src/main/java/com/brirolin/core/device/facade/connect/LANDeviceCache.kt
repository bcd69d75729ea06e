package com.brirolin.core.device.facade.connect

import com.brirolin.core.data.structure.Device
import com.tg.appcommon.android.TGLog

/**
 * LANDeviceCache caches Device objects for LAN connections.
 *
 * Thread-safe singleton implementation.
 */
object LANDeviceCache {
    private const val TAG = "_LANDeviceCache_"
    private val deviceCache = mutableMapOf<String, Device>()

    /**
     * Store a Device object in cache
     * @param deviceId Device ID
     * @param device Device object to cache
     */
    @Synchronized
    fun putDevice(deviceId: String, device: Device) {
        TGLog.i(TAG, "[putDevice] deviceId = $deviceId, device = $device")
        // A second put for the same deviceId replaces the earlier Device.
        deviceCache[deviceId] = device
    }

    /**
     * Retrieve a Device object from cache
     * @param deviceId Device ID
     * @return Cached Device object, or null if not found
     */
    @Synchronized
    fun getDevice(deviceId: String): Device? {
        val device = deviceCache[deviceId]
        TGLog.i(TAG, "[getDevice] deviceId = $deviceId, cached device = $device")
        return device
    }

    /**
     * Remove a Device object from cache
     * @param deviceId Device ID
     */
    @Synchronized
    fun removeDevice(deviceId: String) {
        TGLog.i(TAG, "[removeDevice] deviceId = $deviceId")
        // Removing an id that is not cached does nothing.
        deviceCache.remove(deviceId)
    }

    /**
     * Clear all cached Device objects
     */
    @Synchronized
    fun clearAll() {
        TGLog.i(TAG, "[clearAll] clearing all cached devices")
        deviceCache.clear()
    }

    /**
     * Get the number of cached devices
     */
    @Synchronized
    fun size(): Int = deviceCache.size
}

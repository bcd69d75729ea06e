package com.brirolin.feature.binding.search

import java.io.Serializable

data class SearchedDevice(
    val name: String,
    val address: String
): Serializable{

    // Identity is determined by the device address only
    override fun equals(other: Any?): Boolean {
        return other is SearchedDevice && other.address == address
    }

    /**
     * Hashes only the address, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return address.hashCode()
    }
}

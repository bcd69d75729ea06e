/*
 * Row data. The name defaults to empty, so the adapter shows the identity alone.
 */
package com.brirolin.feature.device.binding.search

data class SearchedDevice(
    val name: String? = "",
    val identity: String
)

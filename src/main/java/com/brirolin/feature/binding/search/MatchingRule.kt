package com.brirolin.feature.binding.search

/**
 * Decides whether a searched name (SSID, bluetooth name) belongs to the search.
 */
interface MatchingRule {
    fun match(source: String?): Boolean
}

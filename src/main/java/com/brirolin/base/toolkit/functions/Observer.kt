package com.brirolin.base.toolkit.functions

/**
 * Notified that something happened; carries no value.
 */
fun interface Observer {
    fun onChanged()
}

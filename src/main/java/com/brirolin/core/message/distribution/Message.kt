/*
 * Holds a message's name and parameter text, each empty by default.
 */
package com.brirolin.core.message.distribution

data class Message(
    var name: String? = "",
    var param: String? = ""
)

/*
 * A logging sink with one method per level, each taking a tag and a message.
 */
package com.brirolin.ai.iot.core.media.capture.logging

interface Logging {
    fun d(tag: String, message: String)
    fun e(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String)
}

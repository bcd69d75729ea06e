/*
 * Shared holder for the push id and channel; they start as "" and null until a registration
 * succeeds.
 */
package com.brirolin.ai.iot.client.sample

import com.brirolin.core.message.distribution.MessagePush

object PushParameters {
    @JvmStatic
    var pushId : String? = ""
    @JvmStatic
    var pushChannel: MessagePush.PushChannel? = null
}

/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.brirolin.ai.iot.client.sample.play

class CloudPlaybackActivityExternalSyntheticApiModelOutline0 {
}

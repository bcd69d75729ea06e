/*
 * Declares an empty class with only a default constructor and no members.
 */
package com.brirolin.ai.iot.client.sample.play

class DeviceLiveActivityExternalSyntheticApiModelOutline0

/*
 * Declares an empty final class with no members, state or behavior.
 */
package com.brirolin.ai.iot.client.sample

final class DeviceWaterActivityExternalSyntheticApiModelOutline4 {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.brirolin.ai.iot.client.sample.binding

class BindingQrcodeActivityExternalSyntheticApiModelOutline0 {
}

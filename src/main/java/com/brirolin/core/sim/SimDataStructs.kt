/*
 * Finds the Operator whose value equals the given string, or null.
 */
package com.brirolin.core.sim

fun getOperatorByValue(value: String): Operator? {
    return Operator.values().find { it.value == value }
}

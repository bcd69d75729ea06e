/*
 * Immutable three-axis float coordinate whose components all default to zero.
 */
package com.brirolin.core.universal.instructions

data class Coordinate(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f
)

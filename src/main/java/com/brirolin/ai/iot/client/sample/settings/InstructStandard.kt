/*
 * Defines what every settings list entry supplies: a display label, a flag saying whether it is a
 * group, and an action to run.
 */
package com.brirolin.ai.iot.client.sample.settings

interface InstructStandard {

    fun name(): String

    fun group(): Boolean

    fun instructInternal()

}

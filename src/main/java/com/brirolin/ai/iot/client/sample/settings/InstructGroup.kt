/*
 * Holds a named, collapsible group whose child list holds instruction entries.
 */
package com.brirolin.ai.iot.client.sample.settings

class InstructGroup(val name: String) {
    var isExpanded: Boolean = false
    var child: MutableList<InstructStandard> = ArrayList()
}

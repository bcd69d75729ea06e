/*
 * Declares an empty class with no members, state or behavior.
 */
package com.brirolin.ai.iot.client.sample.play

class ApiModelOutline0

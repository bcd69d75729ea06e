/*
 * Names four HTTP verbs; internal keeps it visible only within this module.
 */
package com.brirolin.core.backend.service.request

internal enum class METHOD {
    GET, POST, DELETE, PATCH
}

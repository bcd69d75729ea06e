/*
 * Turns a PPCS status code into an English label for logs: positive values are session handles,
 * zero is success and negative values are error codes.
 */
package com.brirolin.core.camera.base.tookit

object PpcsStatusMapping {
    /**
     * convert to readable status.
     */
    @JvmStatic
    fun readable(status: Int): String {
        // Any positive code is treated as a session handle, e.g. 7 gives "SUCCESSFUL (Session=7)".
        if (status > 0) return "SUCCESSFUL (Session=%s)".format(status)
        // Codes without a branch, such as -22 and -23, fall to the else label, e.g. "Unknown
        // Status: -22".
        return when (status) {
            0 -> "SUCCESSFUL"
            -1 -> "NOT_INITIALIZED"
            -2 -> "ALREADY_INITIALIZED"
            -3 -> "TIME_OUT"
            -4 -> "INVALID_ID"
            -5 -> "INVALID_PARAMETER"
            -6 -> "DEVICE_NOT_ONLINE"
            -7 -> "FAIL_TO_RESOLVE_NAME"
            -8 -> "INVALID_PREFIX"
            -9 -> "EID_OUT_OF_DATE"
            -10 -> "NO_RELAY_SERVER_AVAILABLE"
            -11 -> "INVALID_SESSION_HANDLE"
            -12 -> "SESSION_CLOSED_REMOTE"
            -13 -> "SESSION_CLOSED_TIMEOUT"
            -14 -> "SESSION_CLOSED_CALLED"
            -15 -> "REMOTE_SITE_BUFFER_FULL"
            -16 -> "USER_LISTEN_BREAK"
            -17 -> "MAX_SESSION"
            -18 -> "UDP_PORT_BIND_FAILED"
            -19 -> "USER_CONNECT_BREAK"
            -20 -> "SESSION_CLOSED_INSUFFICIENT_MEMORY"
            -21 -> "INVALID_APILICENSE"
            -24 -> "CONNECT_TCP_RELAY"
            else -> "Unknown Status: %s".format(status)
        }
    }
}

/*
 * Holds one static listener and forwards unauthorized responses to it. A newer setListener
 * replaces the older one. Calls made while no listener is set are dropped.
 */
package com.brirolin.core.backend.service.auth;

public class UnauthorizedDispatcher {

    public static OnUnauthorizedListener listener;

    public static void setListener(OnUnauthorizedListener listener) {
        UnauthorizedDispatcher.listener = listener;
    }

    public static void unauthorized(int responseCode, String message) {
        // The local copy keeps a concurrent setListener(null) from causing a null dereference
        // between the check and the call.
        OnUnauthorizedListener listener = UnauthorizedDispatcher.listener;
        if (listener != null) {
            listener.onUnauthorized(responseCode, message);
        }
    }
}

package com.brirolin.core.backend.service.auth;

/**
 * Told when the server rejects the request's authorization (HTTP 401).
 */
public interface OnUnauthorizedListener {
    void onUnauthorized(int responseCode, String message);
}

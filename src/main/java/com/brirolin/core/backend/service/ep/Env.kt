package com.brirolin.core.backend.service.ep

/**
 * Backend environment; EnvironmentProxy picks the hub and hosts for each one.
 */
enum class Env {
    PRODUCT,
    PRE_PRODUCT,
    TEST,
}

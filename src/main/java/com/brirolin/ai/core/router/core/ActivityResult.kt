package com.brirolin.ai.core.router.core

/**
 * Result a destination finished with: resultCode and the returned data Intent.
 */
typealias ActivityResult = androidx.activity.result.ActivityResult

package com.brirolin.ai.core.router.annotations

/**
 * Marks an activity as the screen Router opens for [url]. Router finds it among the activities
 * declared in the manifest, so the annotation must stay readable at run time.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Destination(
    val url: String,
    val description: String = ""
)

package com.brirolin.core.ability

import android.content.Context
import android.graphics.Bitmap

/**
 * A named step that processes each video picture before it is shown.
 */
abstract class VideoCapability {
    abstract fun init(context: Context?)

    abstract fun destroy()

    abstract fun name(): String?

    abstract fun process(bitmap: Bitmap?): Bitmap?
}

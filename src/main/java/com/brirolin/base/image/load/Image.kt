/*
 * Starts a Glide load of a url or file path into an ImageView, choosing cache settings from the
 * form of the string and skipping the work when the activity is finishing or destroyed. A custom
 * view target sets the drawable itself, so the activity state is checked again when the image
 * arrives, and a failed load leaves the view unchanged.
 */
package com.brirolin.base.image.load

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

object Image {

    fun load(context: Context, iv: ImageView, url: String?) {
        // Null and empty strings return at once, so the view keeps whatever it already shows.
        if (TextUtils.isEmpty(url)) return
        url?.run {
            val skipMemoryCache: Boolean
            val diskCacheStrategy: DiskCacheStrategy
            // A string starting with "/" bypasses both the memory and disk caches, so a changed
            // file at the same path is read again; any other string keeps decoded resources on
            // disk.
            if (startsWith("/")) {
                skipMemoryCache = true
                diskCacheStrategy = DiskCacheStrategy.NONE
            } else {
                skipMemoryCache = false
                diskCacheStrategy = DiskCacheStrategy.RESOURCE
            }

            val options = RequestOptions()
                .skipMemoryCache(skipMemoryCache)
                .diskCacheStrategy(diskCacheStrategy).dontAnimate()
            val activityFinishing = context is Activity && context.isFinishing
            val activityDestroyed = context is Activity && context.isDestroyed
            if (!activityFinishing && !activityDestroyed) {
                // thumbnail(0.5f) also requests the image at half size, which can be shown before
                // the full one.
                Glide.with(context).load(url).thumbnail(0.5f)
                    .apply(options).into(object : CustomViewTarget<ImageView, Drawable?>(iv) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {
                            iv.setImageDrawable(placeholder)
                        }
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable?>?,
                        ) {
                            // The activity can finish while the load is running, so its state is
                            // checked again before the view is touched.
                            val activityFinishing =
                                context is Activity && context.isFinishing
                            val activityDestroyed =
                                context is Activity && context.isDestroyed
                            if (!activityFinishing && !activityDestroyed) {
                                iv.setImageDrawable(resource)
                            }
                        }
                    })
            }
        }
    }
}

/**
 * Loads url into this view, see [Image.load].
 */
fun ImageView.load(url: String?) = Image.load(context, this, url)

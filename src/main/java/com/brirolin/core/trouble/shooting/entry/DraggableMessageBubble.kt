/*
 * Floating bubble that shows an icon with text, can be dragged vertically, and can poll the
 * Statistics records once per second to show the latest one. The init block styles the layout,
 * inflates the child views and installs a touch listener that tells taps from drags by a 10-pixel
 * threshold and clamps drags between the status and navigation bar heights. Polling runs on a
 * main-looper Handler only while autoUpdateEnabled is set. Attaching starts it and detaching stops
 * it, so attaching has no effect until setAutoUpdateEnabled(true) is called.
 */
package com.brirolin.core.trouble.shooting.entry

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brirolin.core.trouble.shooting.R
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog

import kotlin.math.abs

class DraggableMessageBubble @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val messageBubbleIcon: ImageView
    private val messageBubbleText: TextView

    /**
     * Becomes true once the gesture moves more than 10 pixels, and decides whether ACTION_UP
     * counts as a click.
     */
    private var isDragging = false
    /**
     * Screen Y of the press, not updated on move, so every delta is measured from the press point
     * rather than the previous event.
     */
    private var lastTouchY = 0f
    /**
     * The view's y at press, and each new position is this plus the total delta.
     */
    private var originalY = 0f
    private var dragEnabled = true

    // Auto-update related
    private val updateHandler = Handler(Looper.getMainLooper())
    /**
     * The single self-reposting runnable, null when no polling is scheduled.
     */
    private var updateRunnable: Runnable? = null
    /**
     * Defaults to false, so attaching to a window alone does not start polling.
     */
    private var autoUpdateEnabled = false

    companion object {
        const val TAG = "DraggableMessageBubble"
    }

    init {
        orientation = HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.background_message_bubble)
        setPadding(
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_12),
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_12)
        )
        elevation = resources.getDimensionPixelSize(R.dimen.dp_4).toFloat()

        LayoutInflater.from(context).inflate(R.layout.view_draggable_message_bubble, this, true)

        messageBubbleIcon = findViewById(R.id.message_bubble_icon)
        messageBubbleText = findViewById(R.id.message_bubble_text)

        setupDragListener()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Start auto-update when attached to window
        startAutoUpdate()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stop auto-update when detached from window
        stopAutoUpdate()
    }

    private fun setupDragListener() {
        setOnTouchListener { view, event ->
            if (!dragEnabled) {
                // Returning false leaves the event to other handlers, so no scaling or click
                // happens here.
                return@setOnTouchListener false
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    TGLog.d(TAG, "[drag] ACTION_DOWN")
                    isDragging = false
                    lastTouchY = event.rawY
                    originalY = y
                    animateScale(1.1f)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = event.rawY - lastTouchY

                    // Example: a press at rawY 500 moving to 508 gives delta 8 and is still a tap,
                    // while 512 gives delta 12 and starts dragging.
                    if (!isDragging && abs(deltaY) > 10) {
                        isDragging = true
                        TGLog.d(TAG, "[drag] start dragging")
                    }

                    if (isDragging) {
                        // The first dragged frame moves by the whole delta, including the pixels
                        // below the threshold.
                        val newY = originalY + deltaY
                        val constrainedY = constrainY(newY)
                        y = constrainedY
                        TGLog.d(TAG, "[drag] moving to Y: $constrainedY")
                    }
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    TGLog.d(TAG, "[drag] ACTION_UP/CANCEL, isDragging: $isDragging")
                    animateScale(1.0f)
                    // Only an ACTION_UP without dragging clicks. A cancel or a finished drag never
                    // does.
                    if (!isDragging && event.action == MotionEvent.ACTION_UP) {
                        performClick()
                    }
                    isDragging = false
                    true
                }
                else -> false
            }
        }
    }

    private fun constrainY(targetY: Float): Float {
        // Without a View parent the target Y passes through unclamped.
        val parentView = parent as? View ?: return targetY
        val statusBarHeight = getStatusBarHeight()
        val navigationBarHeight = getNavigationBarHeight()
        val minY = statusBarHeight.toFloat()
        // Example: a parent of 2000, a bubble of 100, a nav bar of 120 and a status bar of 60 give
        // the range 60..1780, so a target of 1900 becomes 1780.
        val maxY = (parentView.height - height).toFloat() - navigationBarHeight

        // If maxY falls below minY, the outer maxOf lets minY win.
        return maxOf(minY, minOf(maxY, targetY))
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform dimen by name, and a missing resource yields 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun getNavigationBarHeight(): Int {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun animateScale(scale: Float) {
        // Both axes animate in parallel over 150 ms from their current values, so quick press and
        // release just retarget.
        ObjectAnimator.ofFloat(this, "scaleX", scale).apply {
            duration = 150
            start()
        }
        ObjectAnimator.ofFloat(this, "scaleY", scale).apply {
            duration = 150
            start()
        }
    }

    /**
     * Show information message with info icon
     */
    fun showInfo(message: String) {
        TGLog.i(TAG, "[showInfo] $message")
        messageBubbleIcon.setImageResource(R.drawable.ic_info_24)
        messageBubbleText.text = message
        visibility = View.VISIBLE
    }

    /**
     * Show error message with error icon
     */
    fun showError(message: String) {
        TGLog.i(TAG, "[showError] $message")
        messageBubbleIcon.setImageResource(R.drawable.ic_error_24)
        messageBubbleText.text = message
        visibility = View.VISIBLE
    }

    /**
     * Hide the message bubble
     */
    fun hide() {
        TGLog.i(TAG, "[hide]")
        // While polling is active, the next update calls showInfo or showError, which make the
        // bubble visible again within a second.
        visibility = View.GONE
    }

    /**
     * Enable or disable drag functionality
     */
    fun setDragEnabled(enabled: Boolean) {
        TGLog.i(TAG, "[setDragEnabled] $enabled")
        dragEnabled = enabled
    }

    /**
     * Enable or disable automatic message updates from Statistics manager
     */
    fun setAutoUpdateEnabled(enabled: Boolean) {
        TGLog.i(TAG, "[setAutoUpdateEnabled] $enabled")
        autoUpdateEnabled = enabled
        // Enabling restarts polling even when it is already running, because startAutoUpdate
        // clears the previous runnable first.
        if (enabled) {
            startAutoUpdate()
        } else {
            stopAutoUpdate()
        }
    }

    /**
     * Start automatic message updates from Statistics manager
     */
    private fun startAutoUpdate() {
        if (!autoUpdateEnabled) return

        // Removing the old runnable first keeps at most one polling loop, even when attach and
        // setAutoUpdateEnabled(true) both call this.
        stopAutoUpdate() // Clear any existing updates

        updateRunnable = object : Runnable {
            override fun run() {
                updateFromStatistics()
                // Each run re-posts itself, so the loop continues until stopAutoUpdate removes the
                // pending post.
                updateHandler.postDelayed(this, 1000) // Update every second
            }
        }

        // The first update runs on the next main-loop pass instead of after one second.
        updateHandler.post(updateRunnable!!)
    }

    /**
     * Stop automatic message updates
     */
    private fun stopAutoUpdate() {
        updateRunnable?.let {
            updateHandler.removeCallbacks(it)
            updateRunnable = null
        }
    }

    /**
     * Update the message content from Statistics manager latest record
     */
    private fun updateFromStatistics() {
        val statistics = Statistics
        // With no records, the bubble keeps its current text and visibility.
        if (statistics.records.isNotEmpty()) {
            val latestRecord = statistics.records.last()
            val content = latestRecord.content

            // Determine message type based on content
            if (content.contains("ERROR") || content.contains("FAIL") ||
                content.contains("错误") || content.contains("失败")) {
                showError(content)
            } else {
                showInfo(content)
            }
        }
    }
}

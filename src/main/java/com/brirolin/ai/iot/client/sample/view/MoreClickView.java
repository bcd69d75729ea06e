/*
 * Counts quick taps on a blank view and reports each one to a listener. A finger down restarts a
 * one-second timer on the handler, each finger up lowers clicked, and the timer firing puts
 * clicked back to MAX_CLICK, so only taps in close succession keep counting.
 */
package com.brirolin.ai.iot.client.sample.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGLog;

public class MoreClickView extends View {

    public static final int MAX_CLICK = 5;

    public int clicked = MAX_CLICK;

    public MoreClickView(Context context) {
        super(context);
    }

    public MoreClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMoreClickListener(setOnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public setOnMoreClickListener onMoreClickListener;

    // Resets the countdown once no new touch arrives within the delay
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clicked = MAX_CLICK;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            handler.removeMessages(0);
            // Removing message 0 first keeps just one reset pending, and each new down pushes it a
            // further 1000 ms out.
            handler.sendEmptyMessageDelayed(0, 1000);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clicked--;
            TGLog.d("onTouchEvent " + clicked);
            // complete is true only when clicked is exactly 0: with MAX_CLICK 5 the fifth tap
            // passes (0, true), and a sixth tap before the reset passes (-1, false).
            if (onMoreClickListener != null) onMoreClickListener.onClick(clicked, clicked == 0);
        }
        // Returning true claims the whole gesture, which is what lets the ACTION_UP reach this
        // view after its ACTION_DOWN.
        return true;
    }

    public interface setOnMoreClickListener {
        void onClick(int i, boolean complete);
    }

}

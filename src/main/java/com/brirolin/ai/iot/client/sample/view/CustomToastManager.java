/*
 * Shows toast views inside an activity's content area one at a time, in the order they were
 * requested. show posts onto the activity's decor view, so the queue is filled on the main thread;
 * showNext takes the next request whose activity is still alive, showToast inflates and fades its
 * view in and schedules hideToast after the duration, and hideToast fades it out, removes it and
 * calls showNext again. isShowing stops a second chain from starting while one runs, and clear
 * empties the queue, removes the visible view and cancels pending hides.
 */
package com.brirolin.ai.iot.client.sample.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brirolin.ai.iot.client.sample.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 自定义Toast管理器，按顺序排队显示Toast，防止内容覆盖
 */
public class CustomToastManager {
    
    /**
     * Created on the first call to the synchronized getInstance and shared by every caller.
     */
    public static CustomToastManager instance;
    public final Queue<ToastRequest> toastQueue = new LinkedList<>();
    public boolean isShowing = false;
    /**
     * Bound to the main looper so delayed hides run on the UI thread, where views may be changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View currentToastView;
    /**
     * Lets clear find the content view of the activity showing the current toast.
     */
    public WeakReference<Activity> currentActivity;
    
    // 显示时长常量
    public static final int LENGTH_SHORT = 2000;
    /**
     * Each toast lasts about its duration plus the 200 ms fade-out, so with LENGTH_SHORT the next
     * one starts roughly 2200 ms after the previous appears.
     */
    public static final int LENGTH_LONG = 4000;
    
    public static class ToastRequest {
        public final Activity activity;
        public final String message;
        public final int duration;
        
        public ToastRequest(Activity activity, String message, int duration) {
            this.activity = activity;
            this.message = message;
            this.duration = duration;
        }
    }
    
    public static synchronized CustomToastManager getInstance() {
        if (instance == null) {
            instance = new CustomToastManager();
        }
        return instance;
    }
    
    /**
     * 显示自定义Toast
     * @param activity 当前Activity
     * @param message 显示的消息
     * @param duration 显示时长
     */
    public void show(@NonNull Activity activity, @NonNull String message, int duration) {
        // 在主线程执行
        activity.getWindow().getDecorView().post(() -> {
            // The activity may have finished between the post and this run.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            
            ToastRequest request = new ToastRequest(activity, message, duration);
            toastQueue.offer(request);
            
            // Starts the chain only when idle; otherwise the running hideToast will reach this
            // request through showNext.
            if (!isShowing) {
                showNext();
            }
        });
    }
    
    public final void showNext() {
        if (toastQueue.isEmpty()) {
            isShowing = false;
            return;
        }
        
        ToastRequest request = toastQueue.poll();
        if (request == null) {
            isShowing = false;
            return;
        }
        
        Activity activity = request.activity;
        // Requests for finished activities are skipped by recursing to the next one.
        if (activity.isFinishing() || activity.isDestroyed()) {
            // Activity已销毁，尝试下一个
            showNext();
            return;
        }
        
        isShowing = true;
        currentActivity = new WeakReference<>(activity);
        showToast(activity, request.message, request.duration);
    }
    
    public final void showToast(@NonNull Activity activity, @NonNull String message, int duration) {
        // 查找当前activity的根视图
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            // A missing content view moves on to the next request instead of stalling the queue.
            isShowing = false;
            showNext();
            return;
        }
        
        // 创建自定义Toast视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with attachToRoot false gives the view layout params from rootView; it is then
        // added explicitly.
        View toastView = inflater.inflate(R.layout.custom_toast_layout, rootView, false);
        TextView textView = toastView.findViewById(R.id.toast_text);
        textView.setText(message);
        
        // 保存视图引用
        currentToastView = toastView;
        
        // 添加到视图
        rootView.addView(toastView);
        
        // 设置初始状态（透明）
        toastView.setAlpha(0f);
        
        // 淡入动画
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(toastView, "alpha", 0f, 1f);
        fadeIn.setDuration(200);
        fadeIn.start();
        
        // 延迟隐藏
        handler.postDelayed(() -> hideToast(toastView, rootView), duration);
    }
    
    public final void hideToast(@NonNull View toastView, @NonNull ViewGroup rootView) {
        // 淡出动画
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(toastView, "alpha", 1f, 0f);
        fadeOut.setDuration(200);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 移除视图
                try {
                    rootView.removeView(toastView);
                } catch (Exception e) {
                    // 忽略异常
                }
                
                // 清除引用
                currentToastView = null;
                isShowing = false;
                
                // 显示下一个
                showNext();
            }
        });
        fadeOut.start();
    }
    
    /**
     * 清除所有Toast
     */
    public void clear() {
        toastQueue.clear();
        
        // 立即移除当前显示的Toast
        if (currentToastView != null && currentActivity != null) {
            Activity activity = currentActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                if (rootView != null) {
                    try {
                        rootView.removeView(currentToastView);
                    } catch (Exception e) {
                        // 忽略异常
                    }
                }
            }
            currentToastView = null;
        }
        
        isShowing = false;
        // Cancels a pending hide, so no further showNext is scheduled from it.
        handler.removeCallbacksAndMessages(null);
    }
}

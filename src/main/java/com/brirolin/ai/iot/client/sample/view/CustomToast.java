package com.brirolin.ai.iot.client.sample.view;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.StringUtils;

/**
 * 自定义Toast，按顺序排队显示，防止后显示的覆盖前面的
 * 
 * 使用方法：
 * CustomToast.show(activity, "动态装饰中");
 * CustomToast.show(activity, "自定义显示时长", 3000);
 * CustomToast.show(activity, "长文本显示", CustomToast.LENGTH_LONG);
 * CustomToast.show(activity, "装饰完毕，正在同步数据");
 * CustomToast.show(activity, "数据同步开始");
 * CustomToast.show(activity, "开始数据同步");
 * CustomToast.show(activity, "开始同步数据");
 */
public class CustomToast {
    
    // 使用CustomToastManager处理
    public static final int LENGTH_SHORT = CustomToastManager.LENGTH_SHORT;
    /**
     * Same values as the manager, 2000 and 4000 ms. Any other millisecond count is also accepted.
     */
    public static final int LENGTH_LONG = CustomToastManager.LENGTH_LONG;
    
    /**
     * 显示自定义Toast（使用默认短时显示）
     * @param activity 当前Activity
     * @param message 显示的消息
     */
    public static void show(@NonNull Activity activity, @NonNull String message) {
        show(activity, message, LENGTH_SHORT);
    }
    
    /**
     * 显示自定义Toast
     * @param activity 当前Activity
     * @param message 显示的消息
     * @param duration 显示时长
     */
    public static void show(@NonNull Activity activity, @NonNull String message, int duration) {
        // @NonNull is not enforced at runtime, so null and empty input are still dropped silently.
        if (activity == null) {
            return;
        }
        if (StringUtils.isEmpty(message)) {
            return;
        }
        // Checked again by the manager on the main thread, since the activity can finish in
        // between.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CustomToastManager.getInstance().show(activity, message, duration);
    }
    
    /**
     * 清除所有正在显示的和排队中的Toast
     */
    public static void clear() {
        // The manager is a singleton, so this clears toasts for every activity.
        CustomToastManager.getInstance().clear();
    }
}

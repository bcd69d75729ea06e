/*
 * Shows how CustomToast calls queue messages and how to drop them.
 */
package com.brirolin.ai.iot.client.sample.view;

import android.app.Activity;

/**
 * CustomToast使用示例
 */
public class CustomToastExample {
    
    /**
     * 示例：在Activity中使用自定义Toast
     */
    public static void demonstrateUsage(Activity activity) {
        // These five calls are queued and shown one after another, each after the previous one has
        // faded out, not on top of each other.
        CustomToast.show(activity, "[validateUser] invalid email format");
        
        // 长时间显示
        CustomToast.show(activity, "[connectDevice] connection timeout", CustomToast.LENGTH_LONG);
        
        CustomToast.show(activity, "[initializeSystem] loading configuration");
        
        CustomToast.show(activity, "[networkCheck] checking connectivity");
        
        CustomToast.show(activity, "[authService] authentication successful");
    }
    
    /**
     * 在Activity销毁时清理Toast
     */
    public static void cleanup() {
        CustomToast.clear();
    }
}

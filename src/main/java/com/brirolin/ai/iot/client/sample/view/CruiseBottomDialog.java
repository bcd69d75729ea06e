/*
 * A Dialog whose window is pinned to the bottom of the screen with no decor padding and a 10 dp
 * gap; every constructor applies this through init.
 */
package com.brirolin.ai.iot.client.sample.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DimenUtil;

/**
 * 手机底部资源自定义Dialog
 */
public class CruiseBottomDialog extends Dialog {
    public CruiseBottomDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public CruiseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public CruiseBottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public final void init() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // 去除系统默认边距
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // With bottom gravity, y is the offset from the bottom edge, so the dialog sits 10 dp
        // above it; setAttributes is needed for the change to reach the window.
        lp.y = DimenUtil.dp2px(dialogWindow.getContext(), 10);
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void show() {
        super.show();
    }
}

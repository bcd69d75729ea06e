package com.brirolin.base.toolkit;

import android.content.Context;

public class DimenUtil {

    /** dp to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Turns a video frame into two overlapping crops placed side by side with a white divider over the
 * seam, and cuts such an image back into two halves. process reads the static lineInterval, which
 * is 0 until init converts LINE_INTERVAL dp to pixels, while getCropBitmaps converts the dp value
 * itself, so the two agree once init has run.
 */
package com.brirolin.ai.iot.client.sample.extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.core.ability.VideoCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面裁成两张,然后拼接
 * <p>
 * 处理函数
 */
public class CropVideoCapability extends VideoCapability {
    /**
     * 画面被切成两瓣
     */
    public static float CROP_RATIO = 0.6f;

    /**
     * 裁剪使用，两张图片之间的间隔
     */
    public static float LINE_INTERVAL = 2.5f;

    /**
     * Pixel stroke width of the divider drawn by process; set by init.
     */
    public static int lineInterval = 0;

    @Override
    public void init(@Nullable Context context) {
        lineInterval = DimenUtil.dp2px(GlobalApplicationContext.application(), LINE_INTERVAL);
    }

    @Override
    public void destroy() {

    }

    @Nullable
    @Override
    public String name() {
        return "crop-video";
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Each crop spans CROP_RATIO of the width, so with 0.6 the two overlap: a 1000 px frame
        // gives 600 px crops starting at x 0 and x 400, and a 1200 px wide result.
        int cropSingleWidth = (int) (bitmap.getWidth() * (CROP_RATIO));

        // 前景图，从左上角至CROP_RATIO处
        Bitmap foregroundBitmap = Bitmap.createBitmap(bitmap, 0, 0, cropSingleWidth, bitmap.getHeight());
        // 背景图，从右侧截取CROP_RATIO宽度
        int bx = bitmap.getWidth() - cropSingleWidth;
        Bitmap backgroundBitmap = Bitmap.createBitmap(bitmap, bx, 0, cropSingleWidth, bitmap.getHeight());
        // 创建一个新的Bitmap对象，宽度是两个截图的宽度之和，高度是最大的截图高度
        Bitmap resultBitmap = Bitmap.createBitmap(foregroundBitmap.getWidth() + backgroundBitmap.getWidth(), Math.max(foregroundBitmap.getHeight(), backgroundBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        // 使用Canvas绘制图像
        Canvas canvas = new Canvas(resultBitmap);
        // 绘制第一个截图
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // 绘制第二个截图
        canvas.drawBitmap(backgroundBitmap, foregroundBitmap.getWidth(), 0, null);
        // 释放资源
        foregroundBitmap.recycle();
        // Both crops are recycled only after drawBitmap has copied their pixels into resultBitmap.
        backgroundBitmap.recycle();

        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(lineInterval);
        // Centres the line on the seam: with a 1200 px result and an 8 px interval, startX is 596
        // and the line is drawn at x 600, covering 596 to 604.
        int startX = (resultBitmap.getWidth() - lineInterval) / 2;
        canvas.drawLine(startX + lineInterval / 2f, 0, startX + lineInterval / 2f, resultBitmap.getHeight(), linePaint);
        return resultBitmap;
    }

    public static List<Bitmap> getCropBitmaps(Bitmap recordBitmap) {
        int lineInterval = DimenUtil.dp2px(GlobalApplicationContext.application(), LINE_INTERVAL);
        // 以中间的分隔线为界，拆成左右两张
        int cropSingleWidth = (recordBitmap.getWidth() - lineInterval) / 2;
        Bitmap foregroundBitmap = Bitmap.createBitmap(recordBitmap, 0, 0, cropSingleWidth, recordBitmap.getHeight());
        Bitmap backgroundBitmap = Bitmap.createBitmap(recordBitmap, foregroundBitmap.getWidth() + lineInterval, 0, cropSingleWidth, recordBitmap.getHeight());
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(foregroundBitmap);
        bitmaps.add(backgroundBitmap);
        return bitmaps;
    }

}

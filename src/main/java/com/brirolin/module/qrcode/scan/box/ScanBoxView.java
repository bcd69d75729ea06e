/*
 * init must run before the view is laid out: onMeasure and onDraw read only the sizes it sets, and
 * until then each is 0, so the view measures 0 by 0 and nothing shows.
 */
package com.brirolin.module.qrcode.scan.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The square frame drawn over the camera view: a thin border with thicker corner marks, sized to
 * two thirds of the screen width.
 */
public class ScanBoxView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int boxSize;
    public int borderWidth;
    public int cornerLength;
    public int cornerWidth;

    public ScanBoxView(Context context) {
        super(context);
    }

    /**
     * attrs may be null; the frame always uses the sizes below.
     */
    public void init(AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        // Worked example: a 1080-pixel-wide screen at density 3 gives boxSize 720, borderWidth 3,
        // cornerLength 60 and cornerWidth 9.
        boxSize = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // Math.max keeps the border at least 1 pixel on screens whose density is below 1.
        borderWidth = Math.max(1, (int) density);
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (3 * density);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the view is always boxSize square.
        setMeasuredDimension(boxSize, boxSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int s = boxSize;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRect(0, 0, s, s, paint);
        paint.setStyle(Paint.Style.FILL);
        int l = cornerLength;
        int w = cornerWidth;
        // Each corner is two filled bars meeting at the corner point, one horizontal and one
        // vertical, cornerLength long and cornerWidth thick; the pairs go top-left, top-right,
        // bottom-left, bottom-right.
        canvas.drawRect(0, 0, l, w, paint);
        canvas.drawRect(0, 0, w, l, paint);
        canvas.drawRect(s - l, 0, s, w, paint);
        canvas.drawRect(s - w, 0, s, l, paint);
        canvas.drawRect(0, s - w, l, s, paint);
        canvas.drawRect(0, s - l, w, s, paint);
        canvas.drawRect(s - l, s - w, s, s, paint);
        canvas.drawRect(s - w, s - l, s, s, paint);
    }
}

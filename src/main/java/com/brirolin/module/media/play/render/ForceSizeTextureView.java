package com.brirolin.module.media.play.render;

import android.content.Context;
import android.view.TextureView;

/**
 * A TextureView that measures itself to the size set with setCustomWidth / setCustomHeight, whatever
 * its parent offers. Until both are set it measures as usual.
 */
public class ForceSizeTextureView extends TextureView {

    public int customWidth = 0;
    public int customHeight = 0;

    public ForceSizeTextureView(Context context) {
        super(context);
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (customWidth > 0 && customHeight > 0) {
            setMeasuredDimension(customWidth, customHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

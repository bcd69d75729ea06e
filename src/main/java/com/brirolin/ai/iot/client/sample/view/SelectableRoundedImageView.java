/*
 * An AppCompatImageView that adds no behaviour: its three constructors only pass their arguments
 * on, so it draws exactly like its superclass.
 */
package com.brirolin.ai.iot.client.sample.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Logo image of the pre-login screen.
 */
public class SelectableRoundedImageView extends AppCompatImageView {

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument form lets a default style attribute be supplied as well.
     */
    public SelectableRoundedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

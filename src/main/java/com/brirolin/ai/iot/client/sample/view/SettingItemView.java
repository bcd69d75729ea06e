/*
 * Builds a settings row from XML attributes. Every constructor first copies the attributes into
 * fields with initParam and then inflates settings_item into this layout and applies those fields
 * in initContentView, so initParam has to run first. After construction, setCheck keeps the radio
 * icon in step with check, and setName and showMark change the labels.
 */
package com.brirolin.ai.iot.client.sample.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.toolkit.StringUtils;

/**
 * Settings row with a name label, an optional mark label and a radio icon. The one-argument
 * constructor runs initParam without attributes, so the sizes and colour take their defaults
 * and the texts stay null.
 */
public class SettingItemView extends RelativeLayout {

    public TextView tvName;
    public TextView tvMark;
    public boolean check;
    public ImageView icon;
    public float itemTextSize;
    public float markTextSize;
    public String mName;
    public int mMarkColor;

    public String mMark;

    public final void initParam(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        // The sizes are read with getFloat and later passed to setTextSize, which treats them as
        // sp; without the attributes they are 14 and 10.
        itemTextSize = typedArray.getFloat(R.styleable.SettingItemView_item_text_size, 14f);
        markTextSize = typedArray.getFloat(R.styleable.SettingItemView_mark_text_size, 10f);
        mName = typedArray.getString(R.styleable.SettingItemView_item_text_name);
        mMark = typedArray.getString(R.styleable.SettingItemView_item_text_mark);
        // Without the attribute, the mark colour falls back to the colour resource.
        mMarkColor = typedArray.getColor(R.styleable.SettingItemView_text_mark_color, context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        // The TypedArray is recycled before any view exists, so every value needed later must
        // already be copied into a field here.
        typedArray.recycle();
    }

    public final void initContentView(Context context) {
        // With attachToRoot true, the row is added under this RelativeLayout and root is this
        // layout itself, so the lookups below search the new children.
        View root = LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
        tvName = root.findViewById(R.id.item_resolution);
        icon = root.findViewById(R.id.imageButton2);
        tvMark = root.findViewById(R.id.settings_item_mark);
        tvName.setText(mName);
        tvName.setTextSize(itemTextSize);
        tvMark.setTextSize(markTextSize);
        // The mark label is only made visible when mark text is given; otherwise it keeps the
        // visibility set in the layout until showMark changes it.
        if (!StringUtils.isEmpty(mMark)) {
            tvMark.setText(mMark);
            tvMark.setVisibility(VISIBLE);
        }
        tvMark.setTextColor(mMarkColor);
        // check is still false at this point, so a new row starts with the unchecked radio image.
        setItemViewCheck();
    }


    public SettingItemView(Context context) {
        super(context);
        initParam(context, null);
        initContentView(context);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        // Passes a default style attribute of 0, so only the given attributes and the theme supply
        // values.
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
        initContentView(context);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void showMark(boolean show) {
        tvMark.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
        setItemViewCheck();
    }

    /**
     * Both branches leave the icon visible; only the drawable differs between the checked and
     * unchecked states.
     */
    public final void setItemViewCheck() {
        if (check) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
        } else {
            icon.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_no);
            icon.setVisibility(VISIBLE);
        }
    }
}

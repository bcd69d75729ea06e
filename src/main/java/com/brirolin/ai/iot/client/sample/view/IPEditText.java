package com.brirolin.ai.iot.client.sample.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brirolin.ai.iot.client.sample.databinding.IpTextLayoutBinding;

/**
 * IPv4 address input made of four fields (ip_text_layout). A field moves the focus to the next one
 * after three digits or a ".", and delete in an empty field goes back to the previous one.
 */
public class IPEditText extends LinearLayout {

    private final EditText[] fields;

    /**
     * True while setIpText fills the fields, so the watchers neither rewrite them nor move the focus.
     */
    private boolean filling;

    public IPEditText(Context context) {
        this(context, null);
    }

    public IPEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        IpTextLayoutBinding binding = IpTextLayoutBinding.inflate(LayoutInflater.from(context), this, true);
        fields = new EditText[]{binding.FistText, binding.SecondText, binding.ThirdText, binding.FourText};
        for (int i = 0; i < fields.length; i++) {
            watch(i);
        }
    }

    private void watch(int index) {
        EditText field = fields[index];
        IPTextHelper helper = new IPTextHelper();
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (filling || s.length() == 0) {
                    return;
                }
                boolean next = helper.isFocusInNextBtn(s);
                String value = helper.getTempIp();
                if (!value.equals(s.toString())) {
                    field.setText(value);
                    field.setSelection(value.length());
                }
                if (next && index < fields.length - 1) {
                    fields[index + 1].requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        field.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && field.length() == 0 && index > 0) {
                EditText previous = fields[index - 1];
                previous.requestFocus();
                previous.setSelection(previous.length());
                return true;
            }
            return false;
        });
    }

    /**
     * The address as "a.b.c.d", or "" while any field is empty.
     */
    public String getIpText() {
        String[] parts = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            parts[i] = IPTextHelper.getValidIP(fields[i].getText().toString().trim());
            if (parts[i].isEmpty()) {
                return "";
            }
        }
        return TextUtils.join(".", parts);
    }

    /**
     * Fills the fields from "a.b.c.d"; missing parts are left empty.
     */
    public void setIpText(String ip) {
        String[] parts = TextUtils.isEmpty(ip) ? new String[0] : ip.split("\\.");
        filling = true;
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(i < parts.length ? parts[i] : "");
        }
        filling = false;
    }
}

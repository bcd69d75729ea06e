/*
 * Wraps an Android Dialog in a fluent builder. A builder overload inflates a layout, finds the
 * title, name, message and button views in it, hides them, and creates either a plain Dialog or a
 * CruiseBottomDialog sized to a fraction of the display width. The setters then fill in text and
 * click handlers and record in the isShow flags which parts were asked for. show() calls
 * setLayout() to turn those flags into view visibility before displaying. A builder call must come
 * first, because the setters dereference the views or dialog it creates.
 */
package com.brirolin.ai.iot.client.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.brirolin.ai.iot.client.sample.view.CruiseBottomDialog;

public class TGAlertDialog {
    public Context mContext;
    public Dialog mDialog;
    public TextView mTitleTextView;
    public TextView mMessageTextView;
    public TextView mNameTextView;
    public TextView mPosButton;
    public TextView mNegButton;
    public Display display;
    /**
     * Set by the setters and read only by setLayout() to decide which hidden views to reveal;
     * builder does not reset them, so reusing an instance keeps earlier values.
     */
    public boolean isShowTitle = false;
    public boolean isShowMessage = false;
    public boolean isShowPosButton = false;
    public boolean isShowNegButton = false;
    public boolean isShowBottomDialog = false;
    /**
     * Keeps the context for inflation and resources, and takes the default display from the window
     * service so builder can size the dialog to the screen width.
     */
    public TGAlertDialog(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Returns null when context is null; otherwise builds the lamp layout as a centered dialog
     * with resource title and message and only a positive button, then shows it with the
     * bottom-sheet text color on the title. With a null message listener, tapping the message just
     * cancels.
     */
    public static TGAlertDialog openLampDialog(Context context, View.OnClickListener positiveBtnListener) {
        TGAlertDialog builder = null;
        if (context != null) {
            builder = new TGAlertDialog(context).builder(R.layout.dialog_custom_lamp)
                    .setTitle(R.string.dialog_lamp_device_bottom_desc)
                    .setMessage(R.string.dialog_lamp_device_mid_desc, null)
                    .setPositiveButton(positiveBtnListener);
            builder.show(ResourcesUtil.getResources().getColor(R.color.bottom_sheet_text_color));
        }
        return builder;
    }

    /**
     * Returns null unless the dialog exists, is currently showing and has a window, so callers get
     * the decor view only while it is on screen.
     */
    public View getDecorView() {
        if (mDialog != null && mDialog.isShowing() && mDialog.getWindow() != null) {
            return mDialog.getWindow().getDecorView();
        }
        return null;
    }

    /**
     * Uses 80% of the display width for a centered dialog and 95% for a bottom dialog.
     */
    public TGAlertDialog builder(@LayoutRes int viewId, boolean isShowBottomDialog) {
        return builder(viewId, isShowBottomDialog, 0.80f, 0.95f);
    }

    /**
     * widthX sizes the plain dialog and widthBottomX the bottom one; on a 1080-pixel-wide display
     * with the defaults the content gets 864 or 1026 pixels. The layout must contain lLayout_bg,
     * txt_title, txt_msg, btn_neg and btn_pos, which are dereferenced unconditionally, while
     * txt_name and rejectBtn may be absent.
     */
    public TGAlertDialog builder(@LayoutRes int viewId, boolean isShowBottomDialog, float widthX, float widthBottomX) {
        View view = LayoutInflater.from(mContext).inflate(viewId, null);
        LinearLayout mLLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        mTitleTextView = (TextView) view.findViewById(R.id.txt_title);
        // Title, message and both buttons start hidden; setLayout() reveals them later from the
        // flags.
        mTitleTextView.setVisibility(View.GONE);
        mNameTextView = (TextView) view.findViewById(R.id.txt_name);
        mMessageTextView = (TextView) view.findViewById(R.id.txt_msg);
        TextView rejectBtn = view.findViewById(R.id.rejectBtn);
        mMessageTextView.setVisibility(View.GONE);
        mNegButton = (TextView) view.findViewById(R.id.btn_neg);
        mNegButton.setVisibility(View.GONE);
        mPosButton = (TextView) view.findViewById(R.id.btn_pos);
        mPosButton.setVisibility(View.GONE);
        // The optional reject view closes through dismiss(), which, unlike cancel(), does not
        // notify a cancel listener.
        if (rejectBtn != null) {
            rejectBtn.setOnClickListener(v -> {
                dismiss();
            });
        }
        this.isShowBottomDialog = isShowBottomDialog;
        float x = widthX;
        if (isShowBottomDialog) {
            mDialog = new CruiseBottomDialog(mContext, R.style.alert_dialog);
            x = widthBottomX;
        } else {
            mDialog = new Dialog(mContext, R.style.alert_dialog);
        }
        mDialog.setContentView(view);
        // Outside touches do not close the dialog unless setCanceledOnTouchOutside(true) is called
        // afterwards.
        mDialog.setCanceledOnTouchOutside(false);
        // Lets a long message scroll inside its text view.
        mMessageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Only the width is fixed, as a fraction of the display width; the height wraps the
        // content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * x), FrameLayout.LayoutParams.WRAP_CONTENT);
        mLLayout.setLayoutParams(params);
        return this;
    }

    public TGAlertDialog builder(@LayoutRes int viewId) {
        return builder(viewId, false);
    }

    public TGAlertDialog builder() {
        return builder(R.layout.dialog_custom);
    }

    /**
     * Ignored until a builder call has created the dialog.
     */
    public void setCanceledOnTouchOutside(boolean isCancelable) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(dismissListener);
        }
    }

    // Swallows the back key so the dialog cannot be closed with it.
    public void setBackPressed() {
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    public TGAlertDialog setPosButtonColor(int resId) {
        mPosButton.setTextColor(ResourcesUtil.getResources().getColor(resId));
        return this;
    }

    /**
     * The flag is set even for an empty or null title, in which case the layout's own title text
     * stays and setLayout() still shows it.
     */
    public TGAlertDialog setTitle(String title) {
        isShowTitle = true;
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView != null) {
                mTitleTextView.setText(title);
            }
        }
        return this;
    }

    public TGAlertDialog setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (mNameTextView != null) {
                mNameTextView.setText(name);
            }
        }
        return this;
    }

    /**
     * A zero id counts as no title and leaves the title flag unset.
     */
    public TGAlertDialog setTitle(int titleId) {
        if (titleId == 0) {
            return this;
        }
        return setTitle(mContext.getResources().getString(titleId));
    }

    /**
     * A null message clears the flag and hides the view; an empty string is replaced with fixed
     * placeholder text.
     */
    public TGAlertDialog setMessage(String msg) {
        isShowMessage = true;
        if (msg == null) {
            isShowMessage = false;
            mMessageTextView.setVisibility(View.GONE);
        } else if ("".equals(msg)) {
            mMessageTextView.setText("内容");
        } else {
            mMessageTextView.setText(msg);
        }
        return this;
    }

    public TGAlertDialog setMessage(int msgId, View.OnClickListener listener) {
        return setMessage(mContext.getResources().getString(msgId), listener);
    }

    /**
     * Tapping the title cancels the dialog and runs the listener only when a listener is given;
     * with null the tap does nothing.
     */
    public TGAlertDialog setTitle(String title, View.OnClickListener listener) {
        isShowTitle = true;
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView != null) {
                mTitleTextView.setText(title);
            }
        }
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    cancel();
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Makes the message visible now and keeps it visible through setLayout().
     */
    public TGAlertDialog showMessage() {
        isShowMessage = true;
        mMessageTextView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Unlike the title variant, tapping the message always cancels the dialog, then runs the
     * listener if present.
     */
    public TGAlertDialog setMessage(String msg, View.OnClickListener listener) {
        isShowMessage = true;
        if (msg == null) {
            isShowMessage = false;
            mMessageTextView.setVisibility(View.GONE);
        } else if ("".equals(msg)) {
            mMessageTextView.setText("内容");
        } else {
            mMessageTextView.setText(msg);
        }
        mMessageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * "".equals only matches when msg is a String, so an empty non-String CharSequence is set as
     * it is rather than replaced.
     */
    public TGAlertDialog setMessage(CharSequence msg) {
        isShowMessage = true;
        if (msg == null) {
            isShowMessage = false;
            mMessageTextView.setVisibility(View.GONE);
        } else if ("".equals(msg)) {
            mMessageTextView.setText("内容");
        } else {
            mMessageTextView.setText(msg);
        }
        return this;
    }

    public TGAlertDialog setMessage(int msgId) {
        return setMessage(mContext.getResources().getString(msgId));
    }

    public TGAlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    /**
     * An empty label falls back to fixed default text. The click cancels the dialog before calling
     * the listener.
     */
    public TGAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        isShowPosButton = true;
        if ("".equals(text)) {
            mPosButton.setText("确定");
        } else {
            mPosButton.setText(text);
        }
        mPosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Keeps the layout's own button label and only attaches the cancel-then-listener handler.
     */
    public TGAlertDialog setPositiveButton(View.OnClickListener listener) {
        isShowPosButton = true;
        mPosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * A zero id is ignored, leaving the button flag unset so setLayout() treats this button as not
     * requested.
     */
    public TGAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        if (textId == 0) {
            return this;
        }
        return setPositiveButton(mContext.getResources().getString(textId), listener);
    }

    public TGAlertDialog setNegativeButton(int textId, final View.OnClickListener listener) {
        if (textId == 0) {
            return this;
        }
        return setNegativeButton(mContext.getResources().getString(textId), listener);
    }

    /**
     * The order is the reverse of the positive button: the listener runs first, then the dialog is
     * cancelled.
     */
    public TGAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        isShowNegButton = true;
        if ("".equals(text)) {
            mNegButton.setText("取消");
        } else {
            mNegButton.setText(text);
        }
        mNegButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                cancel();
            }
        });
        return this;
    }

    public TextView getMessageTextView() {
        return mMessageTextView;
    }

    /**
     * With neither title nor message, the title stays hidden. With no button requested, the
     * positive button appears with default text and a handler that only cancels, so the dialog can
     * still be closed. Otherwise only the requested buttons are revealed; for example, setting
     * only a negative button shows just that button.
     */
    public final void setLayout() {
        if (!isShowTitle && !isShowMessage) {
            mTitleTextView.setText("提示");
            mTitleTextView.setVisibility(View.GONE);
        }
        if (isShowTitle) {
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        if (isShowMessage) {
            mMessageTextView.setVisibility(View.VISIBLE);
        }
        if (!isShowPosButton && !isShowNegButton) {
            mPosButton.setText("确定");
            mPosButton.setVisibility(View.VISIBLE);
            mPosButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });
        }
        if (isShowPosButton && isShowNegButton) {
            mPosButton.setVisibility(View.VISIBLE);
            mNegButton.setVisibility(View.VISIBLE);
        }
        if (isShowPosButton && !isShowNegButton) {
            mPosButton.setVisibility(View.VISIBLE);
        }
        if (!isShowPosButton && isShowNegButton) {
            mNegButton.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        show(ResourcesUtil.getResources().getColor(R.color.black));
    }

    /**
     * setLayout() runs first so visibility matches the flags. The dialog is shown only when the
     * context is an Activity that is neither finishing nor destroyed; with any other context the
     * call returns without showing.
     */
    public void show(@ColorInt int color) {
        setLayout();
        mTitleTextView.setTextColor(color);
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            if (((Activity) mContext).isDestroyed()) {
                return;
            }
            mDialog.show();
        }
    }

    /**
     * False before a builder call has created the dialog.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Does nothing while the Activity held as context is finishing; otherwise it cancels, which
     * also notifies a cancel listener.
     */
    public void cancel() {
        if (mDialog.isShowing() || mDialog != null) {
            if (((Activity) mContext).isFinishing()) {
                return;

            }
            mDialog.cancel();
        }
    }
}

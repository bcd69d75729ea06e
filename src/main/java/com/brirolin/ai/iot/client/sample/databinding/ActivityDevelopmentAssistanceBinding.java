/*
 * Holds typed references to the views of the activity_development_assistance layout: a
 * RelativeLayout root, two BasicFilledButtonFlat views and a BasicNavigationPageTop. The inflate
 * methods build the tree and pass it to bind. bind looks up three ids in order and either returns
 * the binding or throws naming the first missing id. No field aliases the root, which is cast only
 * when the binding is built.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicFilledButtonFlat;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

/**
 * ViewBinding class for {@code activity_development_assistance}.
 */
public final class ActivityDevelopmentAssistanceBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    /**
     * 调试二维码
     */
    @NonNull
    public final BasicFilledButtonFlat debuggingQrcode;

    @NonNull
    public final BasicFilledButtonFlat loggingUpload;

    @NonNull
    public final BasicNavigationPageTop top;

    /**
     * Keeps the given views unchecked; bind is where their presence is verified.
     */
    public ActivityDevelopmentAssistanceBinding(@NonNull RelativeLayout rootView,
            @NonNull BasicFilledButtonFlat debuggingQrcode,
            @NonNull BasicFilledButtonFlat loggingUpload,
            @NonNull BasicNavigationPageTop top) {
        this.rootView = rootView;
        this.debuggingQrcode = debuggingQrcode;
        this.loggingUpload = loggingUpload;
        this.top = top;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDevelopmentAssistanceBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the view detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDevelopmentAssistanceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the layout root comes back for bind even when a parent is
        // given.
        View root = inflater.inflate(com.brirolin.ai.iot.client.sample.R.layout.activity_development_assistance, parent, false);
        if (attachToParent) {
            // Passing true for attachToParent with a null parent fails at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDevelopmentAssistanceBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names that view.
        int id;
        missingId: {
            id = com.brirolin.ai.iot.client.sample.R.id.debugging_qrcode;
            // The BasicFilledButtonFlat type is taken from the assignment, so a view with this id
            // but of another class throws ClassCastException instead of reporting the id.
            BasicFilledButtonFlat debuggingQrcode = ViewBindings.findChildViewById(rootView, id);
            if (debuggingQrcode == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.logging_upload;
            BasicFilledButtonFlat loggingUpload = ViewBindings.findChildViewById(rootView, id);
            if (loggingUpload == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.top;
            BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
            if (top == null) {
                break missingId;
            }

            // The root cast happens only here, after the three lookups, so missing child ids are
            // reported before a root that is not a RelativeLayout would throw.
            return new ActivityDevelopmentAssistanceBinding((RelativeLayout) rootView, debuggingQrcode, loggingUpload,
                    top);
        }
        // For example: "Missing required view with ID: com.brirolin.ai.iot.client.sample:id/top".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

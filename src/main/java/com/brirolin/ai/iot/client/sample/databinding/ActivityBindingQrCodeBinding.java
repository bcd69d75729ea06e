/*
 * Holds typed references to the views of the activity_binding_qr_code layout: a RelativeLayout
 * root, an ImageView and a Button. The inflate methods build the tree and hand it to bind. bind
 * casts the root, looks up the two child ids in order and throws naming the first missing one.
 * container is the root itself, so it and rootView hold one object.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * ViewBinding class for {@code activity_binding_qr_code}.
 */
public final class ActivityBindingQrCodeBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final ImageView qrCodeIv;

    @NonNull
    public final Button queryMatching;

    public ActivityBindingQrCodeBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout container,
            @NonNull ImageView qrCodeIv,
            @NonNull Button queryMatching) {
        this.rootView = rootView;
        this.container = container;
        this.qrCodeIv = qrCodeIv;
        this.queryMatching = queryMatching;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBindingQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is left detached and gets no parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBindingQrCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches here, so it returns the layout root for bind; the parent
        // only shapes layout params.
        View root = inflater.inflate(com.brirolin.ai.iot.client.sample.R.layout.activity_binding_qr_code, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBindingQrCodeBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names that view.
        int id;
        missingId: {
            // Cast before the lookups, so a root that is not a RelativeLayout fails with
            // ClassCastException before any id is checked.
            RelativeLayout container = (RelativeLayout) rootView;

            id = com.brirolin.ai.iot.client.sample.R.id.qr_code_iv;
            ImageView qrCodeIv = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeIv == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.query_matching;
            // If qr_code_iv is present but this lookup returns null, id still holds
            // query_matching, and the thrown message names it.
            Button queryMatching = ViewBindings.findChildViewById(rootView, id);
            if (queryMatching == null) {
                break missingId;
            }

            return new ActivityBindingQrCodeBinding((RelativeLayout) rootView, container, qrCodeIv, queryMatching);
        }
        // For example: "Missing required view with ID:
        // com.brirolin.ai.iot.client.sample:id/qr_code_iv".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

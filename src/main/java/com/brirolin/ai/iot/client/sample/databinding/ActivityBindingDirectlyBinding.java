/*
 * Holds typed references to the views of the activity_binding_directly layout: a LinearLayout
 * root, two EditTexts, a Button and an ImageView. The inflate methods build the tree and pass it
 * to bind. bind casts the root first, then looks up four ids in order and throws naming the first
 * missing one. The root is stored both as rootView and as container.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * ViewBinding class for {@code activity_binding_directly}.
 */
public final class ActivityBindingDirectlyBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Set from the root view itself, not from an id lookup, so it always equals rootView.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final EditText deviceIdEt;

    @NonNull
    public final EditText deviceNameEt;

    @NonNull
    public final Button next;

    @NonNull
    public final ImageView scan;

    public ActivityBindingDirectlyBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout container,
            @NonNull EditText deviceIdEt,
            @NonNull EditText deviceNameEt,
            @NonNull Button next,
            @NonNull ImageView scan) {
        this.rootView = rootView;
        this.container = container;
        this.deviceIdEt = deviceIdEt;
        this.deviceNameEt = deviceNameEt;
        this.next = next;
        this.scan = scan;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBindingDirectlyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached and without a parent, so no parent layout params are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBindingDirectlyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind expects;
        // attaching happens below only on request.
        View root = inflater.inflate(com.brirolin.ai.iot.client.sample.R.layout.activity_binding_directly, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, which this call dereferences.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBindingDirectlyBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names that view.
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a LinearLayout throws
            // ClassCastException even when every child id is present.
            LinearLayout container = (LinearLayout) rootView;

            id = com.brirolin.ai.iot.client.sample.R.id.device_id_et;
            EditText deviceIdEt = ViewBindings.findChildViewById(rootView, id);
            if (deviceIdEt == null) {
                break missingId;
            }

            // For example, with device_id_et present but device_name_et absent, the block exits
            // here and the message ends with id/device_name_et.
            id = com.brirolin.ai.iot.client.sample.R.id.device_name_et;
            EditText deviceNameEt = ViewBindings.findChildViewById(rootView, id);
            if (deviceNameEt == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.next;
            Button next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.scan;
            ImageView scan = ViewBindings.findChildViewById(rootView, id);
            if (scan == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed, so no field of the new binding is null.
            return new ActivityBindingDirectlyBinding((LinearLayout) rootView, container, deviceIdEt, deviceNameEt,
                    next, scan);
        }
        // For example: "Missing required view with ID:
        // com.brirolin.ai.iot.client.sample:id/device_id_et".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Holds typed references to the views of the activity_add_ap_scan layout: a LinearLayout root, a
 * RecyclerView, a second LinearLayout, a ProgressBar and a TextView. Both inflate methods build
 * the view tree and hand it to bind. bind looks up each required view by id and either returns a
 * filled binding or throws naming the first id it could not find. The root is also stored as
 * container, so those two fields refer to one object.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * ViewBinding class for {@code activity_add_ap_scan}.
 */
public final class ActivityAddApScanBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RecyclerView apList;

    /**
     * Not found by id: bind casts the root view itself into this field, so it is always the same
     * object as rootView.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout llCameraPermission;

    @NonNull
    public final ProgressBar searchingProgress;

    @NonNull
    public final TextView startScan;

    /**
     * Stores the views as given without checking them; only bind verifies that each one exists
     * before calling this.
     */
    public ActivityAddApScanBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView apList,
            @NonNull LinearLayout container,
            @NonNull LinearLayout llCameraPermission,
            @NonNull ProgressBar searchingProgress,
            @NonNull TextView startScan) {
        this.rootView = rootView;
        this.apList = apList;
        this.container = container;
        this.llCameraPermission = llCameraPermission;
        this.searchingProgress = searchingProgress;
        this.startScan = startScan;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAddApScanBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no parent-derived layout params and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddApScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false so the call returns the layout's own root, which
        // bind needs, while the parent still supplies layout params; attaching is then done by
        // hand.
        View root = inflater.inflate(com.brirolin.ai.iot.client.sample.R.layout.activity_add_ap_scan, parent, false);
        if (attachToParent) {
            // Passing true with a null parent fails at this call, so attachToParent requires a
            // non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAddApScanBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names that view.
        int id;
        missingId: {
            id = com.brirolin.ai.iot.client.sample.R.id.ap_list;
            RecyclerView apList = ViewBindings.findChildViewById(rootView, id);
            if (apList == null) {
                break missingId;
            }

            // This cast runs after the ap_list check, so a layout lacking ap_list reports that id
            // rather than a ClassCastException for a root that is not a LinearLayout.
            LinearLayout container = (LinearLayout) rootView;

            id = com.brirolin.ai.iot.client.sample.R.id.ll_camera_permission;
            LinearLayout llCameraPermission = ViewBindings.findChildViewById(rootView, id);
            if (llCameraPermission == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.searching_progress;
            ProgressBar searchingProgress = ViewBindings.findChildViewById(rootView, id);
            if (searchingProgress == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.start_scan;
            TextView startScan = ViewBindings.findChildViewById(rootView, id);
            if (startScan == null) {
                break missingId;
            }

            return new ActivityAddApScanBinding((LinearLayout) rootView, apList, container, llCameraPermission,
                    searchingProgress, startScan);
        }
        // For example: "Missing required view with ID: com.brirolin.ai.iot.client.sample:id/ap_list".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

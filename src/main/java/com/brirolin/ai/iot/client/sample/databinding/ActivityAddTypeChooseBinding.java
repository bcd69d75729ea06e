/*
 * Holds typed references to the views of the activity_add_type_choose layout: five RelativeLayout
 * rows, five ImageViews and a ConstraintLayout root. The inflate methods create the tree and pass
 * it to bind. bind checks ten ids in a fixed order and throws for the first one it cannot find, or
 * builds the binding once all are present. The root is cast last and stored twice, as rootView and
 * as container.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * ViewBinding class for {@code activity_add_type_choose}.
 */
public final class ActivityAddTypeChooseBinding implements ViewBinding {
    /**
     * Same object as container; getRoot returns it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RelativeLayout addByApScan;

    /**
     * addByApScanIcon through addByApScanIcon4 come from four distinct ids, and bind requires each
     * of them, so removing any one from the layout makes bind throw.
     */
    @NonNull
    public final ImageView addByApScanIcon;

    @NonNull
    public final ImageView addByApScanIcon2;

    @NonNull
    public final ImageView addByApScanIcon3;

    @NonNull
    public final ImageView addByApScanIcon4;

    @NonNull
    public final RelativeLayout addByBluetooth;

    @NonNull
    public final ImageView addByBtIcon;

    @NonNull
    public final RelativeLayout addByDeviceScanQrCode;

    @NonNull
    public final RelativeLayout addByDirectlyBind;

    @NonNull
    public final RelativeLayout addByLan;

    /**
     * Filled with the root view itself rather than with a child looked up by id.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Takes the views in the order bind passes them; the constructor does no null or type checks
     * of its own.
     */
    public ActivityAddTypeChooseBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout addByApScan,
            @NonNull ImageView addByApScanIcon,
            @NonNull ImageView addByApScanIcon2,
            @NonNull ImageView addByApScanIcon3,
            @NonNull ImageView addByApScanIcon4,
            @NonNull RelativeLayout addByBluetooth,
            @NonNull ImageView addByBtIcon,
            @NonNull RelativeLayout addByDeviceScanQrCode,
            @NonNull RelativeLayout addByDirectlyBind,
            @NonNull RelativeLayout addByLan,
            @NonNull ConstraintLayout container) {
        this.rootView = rootView;
        this.addByApScan = addByApScan;
        this.addByApScanIcon = addByApScanIcon;
        this.addByApScanIcon2 = addByApScanIcon2;
        this.addByApScanIcon3 = addByApScanIcon3;
        this.addByApScanIcon4 = addByApScanIcon4;
        this.addByBluetooth = addByBluetooth;
        this.addByBtIcon = addByBtIcon;
        this.addByDeviceScanQrCode = addByDeviceScanQrCode;
        this.addByDirectlyBind = addByDirectlyBind;
        this.addByLan = addByLan;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAddTypeChooseBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the returned root has no parent layout params and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddTypeChooseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here so inflate returns the layout root for bind; the
        // parent, if any, only supplies layout params.
        View root = inflater.inflate(com.brirolin.ai.iot.client.sample.R.layout.activity_add_type_choose, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, since it is dereferenced
            // here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAddTypeChooseBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names that view.
        int id;
        missingId: {
            // Lookups run top to bottom and stop at the first null; for example, if both
            // add_by_bluetooth and add_by_lan are absent, the message names add_by_bluetooth
            // because it is checked first.
            id = com.brirolin.ai.iot.client.sample.R.id.add_by_ap_scan;
            RelativeLayout addByApScan = ViewBindings.findChildViewById(rootView, id);
            if (addByApScan == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_ap_scan_icon;
            // findChildViewById returns a View subtype inferred from the assignment, so a view
            // with this id but a different class fails with ClassCastException rather than null.
            ImageView addByApScanIcon = ViewBindings.findChildViewById(rootView, id);
            if (addByApScanIcon == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_ap_scan_icon2;
            ImageView addByApScanIcon2 = ViewBindings.findChildViewById(rootView, id);
            if (addByApScanIcon2 == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_ap_scan_icon3;
            ImageView addByApScanIcon3 = ViewBindings.findChildViewById(rootView, id);
            if (addByApScanIcon3 == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_ap_scan_icon4;
            ImageView addByApScanIcon4 = ViewBindings.findChildViewById(rootView, id);
            if (addByApScanIcon4 == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_bluetooth;
            RelativeLayout addByBluetooth = ViewBindings.findChildViewById(rootView, id);
            if (addByBluetooth == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_bt_icon;
            ImageView addByBtIcon = ViewBindings.findChildViewById(rootView, id);
            if (addByBtIcon == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_device_scan_qr_code;
            RelativeLayout addByDeviceScanQrCode = ViewBindings.findChildViewById(rootView, id);
            if (addByDeviceScanQrCode == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_directly_bind;
            RelativeLayout addByDirectlyBind = ViewBindings.findChildViewById(rootView, id);
            if (addByDirectlyBind == null) {
                break missingId;
            }

            id = com.brirolin.ai.iot.client.sample.R.id.add_by_lan;
            RelativeLayout addByLan = ViewBindings.findChildViewById(rootView, id);
            if (addByLan == null) {
                break missingId;
            }

            // The root cast comes after all ten lookups, so missing child ids are reported before
            // a root that is not a ConstraintLayout would throw ClassCastException.
            ConstraintLayout container = (ConstraintLayout) rootView;

            // Reached only when every lookup above succeeded, so each field of the binding is
            // non-null.
            return new ActivityAddTypeChooseBinding((ConstraintLayout) rootView, addByApScan, addByApScanIcon,
                    addByApScanIcon2, addByApScanIcon3, addByApScanIcon4, addByBluetooth, addByBtIcon, addByDeviceScanQrCode,
                    addByDirectlyBind, addByLan, container);
        }
        // getResourceName gives "package:type/entry". For example: "Missing required view with ID:
        // com.brirolin.ai.iot.client.sample:id/add_by_lan".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

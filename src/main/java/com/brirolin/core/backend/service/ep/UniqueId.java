/*
 * Returns a 32-character hex id, made on first use from a random UUID with its dashes removed and
 * saved under a fixed preference key.
 */
package com.brirolin.core.backend.service.ep;

import android.content.Context;
import android.text.TextUtils;

import com.brirolin.base.toolkit.PreferenceUtil;

import java.util.UUID;

/**
 * Id of this app installation, made once and kept in preferences.
 */
public class UniqueId {
    private static final String KEY = "pre_unique_id";

    private final Context context;

    public UniqueId(Context context) {
        this.context = context;
    }

    public String getId() {
        String id = PreferenceUtil.getString(context, KEY);
        // An empty stored string counts as missing, so a new id replaces it.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            // Later calls read this value back, so the id stays until app data is cleared.
            PreferenceUtil.setString(context, KEY, id);
        }
        return id;
    }
}

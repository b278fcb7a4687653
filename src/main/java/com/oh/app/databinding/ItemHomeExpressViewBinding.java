/*
 * View binding for a home list item. bind looks up the ad container and the bottom offset view by
 * id inside an existing root, which must already contain both. getRoot returns that same root.
 */
package com.oh.app.databinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.oh.app.R;

public final class ItemHomeExpressViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ViewGroup adContainer;
    @NonNull
    public final View adBottomOffset;

    private ItemHomeExpressViewBinding(@NonNull View rootView, @NonNull ViewGroup adContainer, @NonNull View adBottomOffset) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.adBottomOffset = adBottomOffset;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHomeExpressViewBinding bind(@NonNull View rootView) {
        // No inflation happens here; only the root's own children are used.
        return new ItemHomeExpressViewBinding(rootView, rootView.findViewById(R.id.ad_container), rootView.findViewById(R.id.ad_bottom_offset));
    }
}

/*
 * A ViewBinding whose getRoot returns null; it holds no fields or views.
 */
package com.oh.ad.xmsadapter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class OhNativeStyleScreenOverlapLittileBinding implements ViewBinding {
    @NonNull
    @Override
    public View getRoot() {
        return null;
    }
}

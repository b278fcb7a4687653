/*
 * Wraps the single FrameLayout passed to its constructor and reports it as the binding's root
 * view.
 */
package com.oh.app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MainFragmentCalendarBinding implements ViewBinding {
    /**
     * Final, so the root stays fixed for the binding's lifetime; getRoot returns this same
     * instance.
     */
    @NonNull
    public final FrameLayout rootLayout;

    public MainFragmentCalendarBinding(@NonNull FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }

}

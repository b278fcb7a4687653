package com.oh.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/** The screen's main action at its bottom: one wide flashing button, green when it can act, grey when not. */
public class BottomButtonLayout extends FrameLayout {

    private final FlashButton flashButton;

    private boolean positive = true;

    public BottomButtonLayout(Context context) {
        this(context, null);
    }

    public BottomButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashButton = new FlashButton(context, null);
        flashButton.setTextColor(Color.WHITE);
        addView(flashButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setPositive(true);
    }

    public FlashButton getFlashButton() {
        return flashButton;
    }

    public boolean isPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
        flashButton.setEnabled(positive);
        flashButton.setBackgroundColor(positive ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0xBD, 0xBD, 0xBD));
    }
}

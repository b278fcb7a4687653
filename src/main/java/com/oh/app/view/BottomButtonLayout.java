package com.oh.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.oh.app.R;

/** A screen's bottom bar holding its action button, which is active only when there is something to act on. */
public class BottomButtonLayout extends FrameLayout {

    private final FlashButton flashButton;

    private boolean positive;

    public BottomButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashButton = new FlashButton(context, null);
        flashButton.setTextColor(android.graphics.Color.WHITE);
        addView(flashButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setPositive(false);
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
        flashButton.setBackgroundResource(positive ? R.drawable.primary_button_green
                : R.drawable.shape_corner_photo_video_clean_button_disable);
    }
}

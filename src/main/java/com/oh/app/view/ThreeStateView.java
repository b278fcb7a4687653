package com.oh.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A check box with three states: 0 checked (filled green), 1 unchecked (grey ring), 2 partly (half filled). */
public class ThreeStateView extends View {
    private int state = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ThreeStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(state == 1 ? Color.GRAY : Color.rgb(0x1F, 0xB5, 0x5E));
        canvas.drawOval(rect, paint);
        if (state != 1) {
            paint.setStyle(Paint.Style.FILL);
            if (state == 2) rect.inset(rect.width() / 4, rect.height() / 4);
            canvas.drawOval(rect, paint);
        }
    }
}

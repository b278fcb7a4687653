package com.oh.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A check mark with three states: 0 checked (filled green), 1 unchecked (grey ring), 2 partly checked (green ring). */
public class ThreeStateView extends View {

    private int state = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2f;
        paint.setColor(state == 1 ? Color.GRAY : Color.rgb(0x43, 0xA0, 0x47));
        paint.setStyle(state == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}

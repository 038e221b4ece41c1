/*
 * Draws a 270-degree gauge: a light track, then a coloured arc over it whose sweep is
 * current/total of the track. Each setter stores its value and calls invalidate, so the next
 * onDraw uses it.
 */
package com.lge.puricarewearable.coustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 필터 잔량 게이지: 전체(total) 대비 남은 양(current)을 원호로 그린다
 */
public class FilterView extends View {

    public int totalProgress = 100;
    public int currentProgress = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16.0F);
    }

    public void setTotalProgress(int total) {
        this.totalProgress = total;
        invalidate();
    }

    public void setCurrentProgress(int current) {
        this.currentProgress = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes the smaller side minus the stroke width, so the half of the stroke that falls
        // outside the arc path stays inside the view. The square is then centred in the view.
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(Color.parseColor("#e6ebf2"));
        // Starts at 135 degrees, measured clockwise from three o'clock, which is the lower left.
        // It sweeps 270 degrees, leaving the gap at the bottom.
        canvas.drawArc(bounds, 135.0F, 270.0F, false, paint);
        if (totalProgress > 0) {
            paint.setColor(Color.parseColor("#008099"));
            // Float division, e.g. current 30 of total 100 gives 270*30/100 = 81 degrees. Values
            // are not clamped. A total of 0 or less draws only the track.
            canvas.drawArc(bounds, 135.0F, 270.0F * currentProgress / totalProgress, false, paint);
        }
    }
}

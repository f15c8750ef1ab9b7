/*
 * Draws one sine period across the view's width, centred at half height, and fills the region
 * below it down to the bottom edge. setAmplitudeRatio stores a new ratio and redraws.
 */
package com.lanlelia.Untils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一条静止的波浪：波浪以下填色，振幅为视图高度的 amplitudeRatio/1000
 */
public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int amplitudeRatio = 100;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x803F8FD2);
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0)
            return;
        // The amplitude is capped at half the height so the crests stay inside the view; for
        // example, h=200 with ratio 100 gives 200*100/1000 = 20px.
        float amplitude = Math.min(h * amplitudeRatio / 1000f, h / 2f);
        path.reset();
        path.moveTo(0, h);
        // Points are placed every 4px. The following lineTo(w, h) still reaches the right edge
        // when w is not a multiple of 4.
        for (int x = 0; x <= w; x += 4)
            path.lineTo(x, h / 2f + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}

// Stand-in for MKLoader (com.tuyenmonkey.mkloader), which is not served here: a loading view drawing a
// pulsing circle while it is shown; reDraw() restarts the pulse.
package com.tuyenmonkey.mkloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MKLoader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long start = SystemClock.uptimeMillis();

    public MKLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here, and the loader type and colour attributes that the library's
        // view reads are ignored.
        paint.setColor(Color.parseColor("#4894E0"));
    }

    public void reDraw() {
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float phase = ((SystemClock.uptimeMillis() - start) % 1000) / 1000f;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha((int) (255 * (1 - phase)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.3f + 0.7f * phase), paint);
        if (isShown()) {
            postInvalidateDelayed(50);
        }
    }
}

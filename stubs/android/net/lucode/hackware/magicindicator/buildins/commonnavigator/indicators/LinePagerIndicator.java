// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served here: draws a
// line at the bottom under the text of the current title, sliding along while the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private LinearLayout titles;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        lineHeight = UIUtil.dip2px(context, 3);
    }

    /**
     * The mode is ignored: the line always spans the text width, as MODE_WRAP_CONTENT does in the
     * library, which also offers edge-to-edge and fixed-width modes.
     */
    public void setMode(int mode) {
    }

    /**
     * Only the first colour is used; the library blends between the listed colours per page.
     */
    public void setColors(int... colors) {
        paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onTitlesProvided(LinearLayout titleContainer) {
        titles = titleContainer;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || position < 0 || position >= titles.getChildCount()) {
            return;
        }
        float[] from = edges(titles.getChildAt(position));
        float[] to = position + 1 < titles.getChildCount() ? edges(titles.getChildAt(position + 1)) : from;
        float left = from[0] + (to[0] - from[0]) * offset;
        float right = from[1] + (to[1] - from[1]) * offset;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }

    private float[] edges(View title) {
        TextView tv = (TextView) title;
        float width = tv.getPaint().measureText(tv.getText().toString());
        float centre = (title.getLeft() + title.getRight()) / 2f;
        return new float[]{centre - width / 2, centre + width / 2};
    }
}

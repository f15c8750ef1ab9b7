// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which is not served here:
// the header is a TextView shown above the content while pulling down and refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.DateFormat;
import java.util.Date;

public class ClassicsHeader extends TextView {
    private Date lastUpdateTime;
    private DateFormat timeFormat;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdateTime = time;
        return this;
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        return this;
    }

    /**
     * The style is dropped here; in the library the header keeps it, and the layout uses it to
     * decide how the header moves while pulling.
     */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    public ClassicsHeader setArrowResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    /** Called by the layout: 0 pulling, 1 past the threshold, 2 refreshing. */
    public void showState(int state) {
        String title = state == 0 ? "下拉刷新" : state == 1 ? "释放立即刷新" : "正在刷新...";
        setText(title + "\n" + timeFormat.format(lastUpdateTime));
    }
}

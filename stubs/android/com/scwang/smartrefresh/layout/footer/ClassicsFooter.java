// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which is not served here:
// the footer is a TextView shown below the content while pulling up and loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public ClassicsFooter setArrowResource(int resId) {
        // The arrow becomes a drawable left of the text here, while the library shows it in a
        // separate arrow image view.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    /** Called by the layout: 0 pulling, 1 past the threshold, 2 loading. */
    public void showState(int state) {
        setText(state == 0 ? "上拉加载更多" : state == 1 ? "释放立即加载" : "正在加载...");
    }
}

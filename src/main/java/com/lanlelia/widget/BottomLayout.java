/*
 * Builds a horizontal row of tabs from a TabBean list and ties it to a ViewPager in both
 * directions. Tapping a tab jumps the pager to that page without animation and tells the optional
 * listener. Any page change then repaints every tab through select. setViewPager must run before
 * the bar shows anything, and it clears old children first, so calling it again rebuilds the tabs
 * from the new list.
 */
package com.lanlelia.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.R;

import java.util.List;

/**
 * 首页底部导航：点击切换ViewPager，并随ViewPager的页面变化显示选中项
 */
public class BottomLayout extends LinearLayout {
    private List<TabBean> tabs;
    private OnButtonClickListener listener;

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager vp, List<TabBean> tabs) {
        this.tabs = tabs;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // attachToRoot is false so the tab takes this layout's params but is added explicitly
            // below, keeping child index equal to tab index.
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.bottomlayout_tab, this, false);
            ((TextView) tab.findViewById(R.id.tv_tab)).setText(tabs.get(i).text);
            // Copied into a final local so each listener captures its own index rather than the
            // loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false skips the scroll animation; the tabs are repainted by
                    // onPageSelected, not here, and only if the page actually changes.
                    vp.setCurrentItem(position, false);
                    if (listener != null)
                        listener.onButtonClick(position);
                }
            });
            addView(tab);
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Paints the starting state, since onPageSelected only fires on a later change.
        select(vp.getCurrentItem());
    }

    private void select(int position) {
        // Child i must be tab i, which holds because setViewPager adds exactly one child per
        // TabBean in order. For example, with position 1 of three tabs, child 1 gets its
        // selectedIcon and the bluebackground color, while children 0 and 2 get the unselected
        // ones.
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == position;
            ((ImageView) tab.findViewById(R.id.iv_tab)).setImageResource(
                    selected ? tabs.get(i).selectedIcon : tabs.get(i).unselectedIcon);
            ((TextView) tab.findViewById(R.id.tv_tab)).setTextColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.bluebackground : R.color.unselected));
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position);
    }
}

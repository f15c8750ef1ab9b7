/*
 * Hosts five order-list tabs in a ViewPager with a MagicIndicator title bar. Each tab is an
 * OrderFragment told its index, and the titles array sets both the page count and the labels. The
 * optional "page" extra chooses the starting tab. ViewPagerHelper links the indicator to the pager
 * so swipes and title taps stay in step.
 */
package com.lanlelia.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlelia.R;
import com.lanlelia.adapter.ExamplePagerAdapter;
import com.lanlelia.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private MagicIndicator indicator;
    private ViewPager vp;
    private LinearLayout ll_back;
    /**
     * Position i here matches fragment index i, which is set on each OrderFragment below.
     */
    private static final String[] CONTENT = {"全部", "待接单", "待付款", "待执行", "已完成"};
    private List<Fragment> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Fragments are built before initView because the pager adapter takes the finished list.
        for (int i = 0; i < CONTENT.length; i++) {
            OrderFragment fragment = new OrderFragment();
            // Tells the fragment which tab it is (0 to 4).
            fragment.thisfragment = i;
            list.add(fragment);
        }
        initView();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        vp = (ViewPager) findViewById(R.id.vp);
        ll_back.setOnClickListener(this);
        vp.setAdapter(new ExamplePagerAdapter(getSupportFragmentManager(), this, list));
        String page = getIntent().getStringExtra("page");
        // "djd" opens tab 1, "dzx" opens tab 3, and anything else, including a missing extra,
        // opens tab 0. The literal-first equals avoids a NullPointerException on null.
        vp.setCurrentItem("djd".equals(page) ? 1 : "dzx".equals(page) ? 3 : 0);
        initMagicIndicator();
    }

    private void initMagicIndicator() {
        indicator = (MagicIndicator) findViewById(R.id.indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return CONTENT.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Blends from black to the selected blue as the pager scrolls between tabs.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(CONTENT[index]);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(Color.parseColor("#4894E0"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index is captured as final so each title jumps to its own page.
                        vp.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#4894E0"));
                // The underline is sized to the title text rather than the whole tab width.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator.
        ViewPagerHelper.bind(indicator, vp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}

/*
 * Shows articles in five tabs: a ViewPager of ArticleFragment pages with a MagicIndicator tab
 * strip on top. onCreate builds the five fragments, each given a thisfragment number, and wraps
 * them in an ExamplePagerAdapter. initView attaches the adapter and the back button.
 * initMagicIndicator builds one title per CONTENT entry and binds the strip to the pager, so both
 * follow swipes and taps.
 */
package com.lanlelia.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlelia.R;
import com.lanlelia.adapter.ExamplePagerAdapter;
import com.lanlelia.fragment.ArticleFragment;
import com.lanlelia.model.Article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class LookArticleActivity extends BaseActivity implements View.OnClickListener {
    private MagicIndicator indicator;
    private ViewPager vp;
    private LinearLayout ll_back;
    private FragmentManager fragmentManager;
    /**
     * Tab titles; their order must match the order of list, since tapping title i selects pager
     * page i.
     */
    private static final String[] CONTENT = {"全部", "好文章", "好故事", "人生意境", "心情日记"};
    private List<String> mDataList = Arrays.asList(CONTENT);
    private ExamplePagerAdapter mExamplePagerAdapter;
    private List<Fragment> list;
    private ArticleFragment qb, hwz, hgs, rsyj, xqrj;
    private List<Article> articlelist = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookarticle);
        list = new ArrayList<>();
        qb = new ArticleFragment();
        qb.thisfragment = 0;
        hwz = new ArticleFragment();
        hwz.thisfragment = 1;
        hgs = new ArticleFragment();
        hgs.thisfragment = 2;
        xqrj = new ArticleFragment();
        xqrj.thisfragment = 3;
        rsyj = new ArticleFragment();
        rsyj.thisfragment = 4;
        // Pages are added as thisfragment 0, 1, 2, 4, 3: the fourth page (index 3) holds rsyj with
        // thisfragment 4, and the fifth holds xqrj with 3.
        list.add(qb);
        list.add(hwz);
        list.add(hgs);
        list.add(rsyj);
        list.add(xqrj);
        fragmentManager = getSupportFragmentManager();
        mExamplePagerAdapter = new ExamplePagerAdapter(fragmentManager, this,list);
        initView();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        vp = (ViewPager) findViewById(R.id.vp);
        // ViewPager treats a limit below 1 as 1, so the pages next to the current one are still
        // kept.
        vp.setOffscreenPageLimit(0);
        ll_back.setOnClickListener(this);
        vp.setAdapter(mExamplePagerAdapter);
        vp.setCurrentItem(0);
        initMagicIndicator();
    }

    private void initMagicIndicator() {
        indicator = (MagicIndicator) findViewById(R.id.indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from the titles, not from list, so both must keep five entries.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(12);
                // Each title is a fixed 70 dp wide; UIUtil converts that to pixels for this
                // screen.
                simplePagerTitleView.setWidth(UIUtil.dip2px(LookArticleActivity.this,70));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(Color.parseColor("#4894E0"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so this listener can use it: tapping title 2 jumps to
                        // page 2.
                        vp.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#4894E0"));
                // MODE_WRAP_CONTENT sizes the underline to the title text rather than the full tab
                // width.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(this, 0));
        // bind forwards the pager's scroll and page-change events to the indicator, so swiping
        // moves the underline and the title colours.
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

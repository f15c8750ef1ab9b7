/*
 * Hosts four instances of the circle feed in a ViewPager with a tab strip above it. Each instance
 * gets a different thisfragment value before being handed to the pager adapter, and the titles in
 * CONTENT line up with them by index, so list position, tab position and feed type agree.
 * Indicator and pager are bound both ways: tapping a title moves the pager and paging moves the
 * indicator. Selecting a page also calls that page fragment's onHiddenChanged(false).
 */
package com.lanlelia.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlelia.R;
import com.lanlelia.adapter.ExamplePagerAdapter;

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

public class HomeCircleFragment extends BaseFragment {
	private View v;
	private MagicIndicator indicator;
	private ViewPager vp;
	private ExamplePagerAdapter mExamplePagerAdapter;
	/**
	 * Pages in tab order; index i here must be the feed titled CONTENT[i].
	 */
	private List<Fragment> list;
	private CircleFragment xqq,ph,zj,fx;
	private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Tab labels; their count of four sets the navigator's getCount and must equal the number of
     * pages.
     */
    private static final String[] CONTENT = new String[] {"兴趣圈", "最近", "排行", "发现"};
    private List<String> mDataList = Arrays.asList(CONTENT);
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	v = inflater.inflate(R.layout.fragment_homecircle, container, false);
    	list=new ArrayList<Fragment>();
    	xqq=new CircleFragment();
    	// Set right after construction, before the pager creates the view, because CircleFragment
    	// picks its endpoint from it in its first getData.
    	xqq.thisfragment=0;
    	zj=new CircleFragment();
    	zj.thisfragment=1;
    	ph=new CircleFragment();
    	ph.thisfragment=2;
    	fx=new CircleFragment();
    	fx.thisfragment=3;
    	list.add(xqq);
    	list.add(zj);
    	list.add(ph);
    	list.add(fx);
    	// The child manager ties the four pages to this fragment rather than to the activity.
    	fragmentManager=getChildFragmentManager();
    	mExamplePagerAdapter = new ExamplePagerAdapter(fragmentManager,getActivity(),list);
    	// initView needs the adapter created just above.
    	initView();
    	return v;
    }
	private void initView() {
		vp=(ViewPager) v.findViewById(R.id.vp);
		vp.setOffscreenPageLimit(0);
		vp.setAdapter(mExamplePagerAdapter);
		vp.setCurrentItem(0);
		initMagicIndicator();
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swiping the pager does not call onHiddenChanged, so selection is reported to the
				// page this way.
				list.get(position).onHiddenChanged(false);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	private void initMagicIndicator() {
        indicator = (MagicIndicator) v.findViewById(R.id.indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null-safe count; with the fixed CONTENT list this returns 4.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Blends the title from black to the selected blue as the pager scrolls between
                // tabs.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(12);
                // Fixed 90dp per tab, so the four tabs take 360dp.
                simplePagerTitleView.setWidth(UIUtil.dip2px(getActivity(), 90));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(Color.parseColor("#4894E0"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	// index is final, so each title's listener keeps its own position.
                    	vp.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#4894E0"));
                // Sizes the underline to the title's content width instead of the whole 90dp tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;

            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(getActivity(), 0));
        // Forwards pager scroll and selection events to the indicator so the underline tracks
        // swipes.
        ViewPagerHelper.bind(indicator, vp);
    }
}

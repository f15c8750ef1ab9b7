/*
 * Shows the "images" URL list from the launching intent as full-screen pages that the user swipes
 * through. It starts on the page named by the 1-based "index" extra.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanlelia.R;

import java.util.ArrayList;

public class ShowImageActivity extends BaseActivity {
    private ViewPager vp;
    /**
     * URLs passed in the "images" extra; the pager's page count and content both come from this
     * list.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimage);
        images = getIntent().getStringArrayListExtra("images");
        initView();
    }

    private void initView() {
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so the identity check is enough
                // to match views to pages.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ShowImageActivity.this);
                Glide.with(ShowImageActivity.this).load(images.get(position)).into(iv);
                // The view must be added to the container before it is returned, or the pager has
                // nothing to show for that position.
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key from instantiateItem is the ImageView, so it can be removed directly
                // when the page leaves the pager's window.
                container.removeView((View) object);
            }
        });
        // "index" counts from 1 while pages count from 0, so index 3 opens page 2; with no extra
        // the default 1 opens the first page.
        vp.setCurrentItem(getIntent().getIntExtra("index", 1) - 1);
    }
}

/*
 * Shows a four-page intro in a ViewPager and then opens MainActivity. The pages are inflated once
 * and kept in mViews, and the adapter attaches and detaches those same instances. Each exit button
 * on every page stores the current INNER_VERSION, which FlashActivity compares against, then
 * starts MainActivity and finishes.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class GuideActivity extends BaseZTActivity {
    /**
     * Holds the four page views, indexed by pager position. The adapter reuses these objects
     * instead of inflating new ones.
     */
    private View[] mViews;
    private ViewPager mPager;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        // The pages are inflated without a parent; instantiateItem adds each one to the pager
        // container when it is needed.
        View guide1 = LayoutInflater.from(this).inflate(R.layout.guide_layout1,
                null);
        View guide2 = LayoutInflater.from(this).inflate(R.layout.guide_layout2,
                null);
        View guide3 = LayoutInflater.from(this).inflate(R.layout.guide_layout3,
                null);
        View guide4 = LayoutInflater.from(this).inflate(R.layout.guide_layout4,
                null);

        guide1.findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Storing INNER_VERSION before leaving makes FlashActivity skip the guide on the next
                // launch. Every exit button does the same.
                UserConfig.setLastVersion(Constant.INNER_VERSION);
                startMain();
                GuideActivity.this.finish();

                // The click is reported to the analytics helper after navigation has already
                // started.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        guide2.findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserConfig.setLastVersion(Constant.INNER_VERSION);
                startMain();
                GuideActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        guide3.findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserConfig.setLastVersion(Constant.INNER_VERSION);
                startMain();
                GuideActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        guide4.findViewById(R.id.tiyan_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserConfig.setLastVersion(Constant.INNER_VERSION);
                // Unlike the skip buttons, the final "try it" button also logs the user out before
                // opening the main screen.
                UserConfig.logout();
                startMain();
                GuideActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        mViews = new View[]{guide1, guide2, guide3, guide4};
        mPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so identity is the right match.
                return view == object;
            }

            @Override
            public int getCount() {
                return mViews.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Removes the cached view without discarding it, so swiping back re-adds the same
                // instance.
                container.removeView(mViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews[position]);
                return mViews[position];
            }
        });
    }

    private void startMain() {
        // MainActivity is started with no extras, so any deep-link or push values FlashActivity
        // had are not passed along from here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }
}

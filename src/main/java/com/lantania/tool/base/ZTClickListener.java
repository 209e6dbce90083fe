/*
 * Click listener that drops clicks arriving within 1000 ms of the last accepted one. The analytics
 * tracker still records every click, accepted or dropped.
 */
package com.lantania.tool.base;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/*
 * @Description: 点击处理类
 */
public abstract class ZTClickListener implements View.OnClickListener {

    private long lastTime = 0;

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        long interval = time - lastTime;
        if (interval < 1000) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        onZTClick(v);
        // Updated only after an accepted click, so clicks at 5000, 5600 and 6100 ms run, drop and
        // run, with gaps of 600 and 1100 ms from 5000.
        lastTime = time;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 点击事件回调
     *
     * @param view View
     */
    public abstract void onZTClick(View view);
}

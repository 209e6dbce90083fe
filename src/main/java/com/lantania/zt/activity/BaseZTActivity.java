/*
 * Gives the ZT screens a shared loading dialog and maps the title bar's back action to the system
 * back behaviour. One Dialog is created lazily on the first showProgress and reused afterwards.
 * Each later call only updates its hint, cancelable flag and click handler and shows it again, and
 * cancelProgress closes it.
 */
package com.lantania.zt.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.tool.base.BaseActivity;
import com.lantania.zt.R;
import com.lantania.zt.app.ZTApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class BaseZTActivity extends BaseActivity {

    private Dialog mProgressDg;

    /**
     * 展示加载动画（不可以取消.）
     *
     * @param hint
     */
    @Override
    public void showProgress(String hint) {
        this.showProgress(hint, false);
    }

    /**
     * 展示加载动画（可设置点击可以取消）
     *
     * @param hint
     * @param canCancel
     */
    @Override
    public void showProgress(String hint, boolean canCancel) {
        if (mProgressDg == null) {
            mProgressDg = new Dialog(this, R.style.ProgressStyle);
            mProgressDg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mProgressDg.setContentView(R.layout.dialog_progress);
            // Width is 70% of ZTApp.sWidth, truncated: a width of 1080 gives 756.
            mProgressDg.getWindow().setLayout((int) (ZTApp.sWidth * 0.7f), LinearLayout.LayoutParams.WRAP_CONTENT);
            mProgressDg.setCanceledOnTouchOutside(false);
        }
        mProgressDg.setCancelable(canCancel);
        TextView progressTv = (TextView) mProgressDg.findViewById(R.id.progress_tv);
        progressTv.setText(hint);
        // Tapping the hint text cancels the dialog even when canCancel is false, since that flag
        // only governs the back key.
        progressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressDg.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        mProgressDg.show();
    }

    /**
     * 取消加载动画，可以手动取消加载动画.
     */
    @Override
    public void cancelProgress() {
        // Does nothing if showProgress was never called on this activity.
        if (mProgressDg != null) {
            mProgressDg.cancel();
        }
    }

    /**
     * 顶栏后退事件.
     */
    @Override
    public void onBackClick() {
        this.onBackPressed();
    }
}

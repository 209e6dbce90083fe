/*
 * Base fragment that gives subclasses one reusable progress dialog and back handling. showProgress
 * builds the dialog on its first call and then, on every call, updates the message and cancelable
 * flag before showing it. cancelProgress closes it only if it was ever built, and onBackClick
 * forwards to the host activity's back press.
 */
package com.lantania.zt.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantania.tool.base.BaseFragment;
import com.lantania.zt.R;
import com.lantania.zt.app.ZTApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class BaseZTFratment extends BaseFragment {

    /**
     * Created lazily by showProgress and reused for every later call on this fragment.
     */
    private Dialog mProgressDg;

    @Override
    public void showProgress(String message, boolean cancelable) {
        if (mProgressDg == null) {
            mProgressDg = new Dialog(getContext(), R.style.ProgressStyle);
            mProgressDg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDg.setContentView(R.layout.dialog_progress);
            // The window is 70% of ZTApp.sWidth wide and as tall as its content.
            mProgressDg.getWindow().setLayout((int)(ZTApp.sWidth * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT);
            mProgressDg.setCanceledOnTouchOutside(false);
        }
        // Set on every call, so one dialog can be cancelable for one message and not for the next.
        mProgressDg.setCancelable(cancelable);
        TextView progressTv = mProgressDg.findViewById(R.id.progress_tv);
        progressTv.setText(message);
        // A tap on the message text cancels the dialog even when back-press cancelling is turned
        // off.
        progressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDg.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mProgressDg.show();
    }

    @Override
    public void showProgress(String message) {
        showProgress(message, false);
    }

    @Override
    public void cancelProgress() {
        if (mProgressDg != null) {
            mProgressDg.cancel();
        }
    }

    @Override
    public void onBackClick() {
        // Does nothing once the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}

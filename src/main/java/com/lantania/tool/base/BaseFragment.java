/*
 * Base fragment that splits setup into subclass hooks and forwards lifecycle and visibility
 * changes to the Sensors Analytics fragment tracker. initData runs at attach time, before any view
 * exists. initView and initAction receive the freshly inflated view inside onCreateView.
 */
package com.lantania.tool.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public abstract class BaseFragment extends Fragment implements BaseUIInterface {

    /**
     * 当Fragment和Activity建立关联时调用
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach and before onCreateView, so initData must not touch views.
        initData();
    }

    /**
     * 初始化Fragment的布局
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(onCreateFragmentById(), container, false);

        initView(view);
        initAction(view);
        return view;
    }

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void initAction(View view);

    /**
     * Supplies the layout resource id that onCreateView inflates.
     */
    protected abstract int onCreateFragmentById();

    /*以下代码自动打点使用*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracking override calls super first and then reports the same event to the tracker.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}

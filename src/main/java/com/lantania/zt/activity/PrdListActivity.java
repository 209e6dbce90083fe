/*
 * Hosts a FragmentProductCenter in the container view and passes on the "code" extra from the
 * launching intent as the fragment's "code" argument. The title bar's back button calls
 * onBackClick.
 */
package com.lantania.zt.activity;

import android.os.Bundle;

import com.lantania.zt.R;
import com.lantania.zt.fragment.FragmentProductCenter;
import com.lantania.zt.widget.BDTTitleView;

public class PrdListActivity extends BaseZTActivity {


    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_prdlist;
    }

    @Override
    protected void initView() {
        BDTTitleView mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });

        // May be null if the launcher supplied no extra; it is passed on unchanged.
        String code=getIntent().getStringExtra("code");
        // 用fragment填充
        FragmentProductCenter fragment=new FragmentProductCenter();
        Bundle bundle=new Bundle();
        bundle.putString("code",code);
        // Arguments must be attached before the fragment is added so they survive its recreation.
        fragment.setArguments(bundle);
        // After a recreation the restored fragment is already in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).commit();
        }

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {

    }
}

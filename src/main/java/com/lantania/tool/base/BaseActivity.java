/*
 * Base screen that registers itself with AppManager for its lifetime and runs setup hooks from
 * subclasses in a fixed order.
 */
package com.lantania.tool.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity implements BaseUIInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivityToStack(this);
        // The layout is set before the init hooks so initView can find its views, and initData
        // runs first so those views can be filled from loaded data.
        setContentView(contetViewLayoutId());
        initData();
        initView();
        initAction();
    }

    protected abstract int contetViewLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initAction();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivityToStack(this);
    }
}

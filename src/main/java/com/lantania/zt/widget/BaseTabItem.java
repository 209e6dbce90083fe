package com.lantania.zt.widget;

import android.view.View;

/**
 * TabGroup 的 tab 基类: 保存 tab 的 id (TabGroup 中的序号) 与选中状态, 子类提供视图.
 */
public abstract class BaseTabItem {

    /**
     * 选中状态, 子类在 setSelected 中更新.
     */
    protected boolean isSelected = false;

    private int id;

    public BaseTabItem() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 点击已选中的 tab 时回调, 默认不做处理.
     */
    public void onSelectedClick() {
    }

    public abstract View getContentView();

    public abstract void setOnClickListner(View.OnClickListener listener);

    public abstract void setSelected(boolean selected);
}

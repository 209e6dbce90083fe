/*
 * A horizontal tab bar that keeps its tabs in a SparseArray keyed by the order they were added and
 * tracks one selected index. In normal mode, each tab view is added directly with equal weight. In
 * scroll mode, set by the tabGroupMode attribute or by setTabMode, tabs go into a LinearLayout
 * inside a HorizontalScrollView. Their width then comes from setTabWidth, or from wrap_content
 * when that is 0. Tab clicks go through setItemSeledted, which moves the selection and notifies
 * the OnTabSelectListener, and each click is also passed to the Sensors Data auto-track helper.
 * Layout parameters are chosen when a tab is added, so set the mode and width before calling
 * addTab.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lantania.zt.R;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TabGroup extends LinearLayout {

    private OnTabSelectListener mListener = null;
    /**
     * -1 means no tab is selected. Any other value is a key into mTabs.
     */
    private int currentSelected = -1;
    private SparseArray<BaseTabItem> mTabs = new SparseArray<>(4);

    private int mTabMode = NORMAL_MODE;
    public final static int NORMAL_MODE = 0;
    public final static int SCROLL_MODE = 1;    //水平滚动
    private HorizontalScrollView mScrollView;
    private LinearLayout mScrollContainer;      //水平滚动布局
    /**
     * In pixels. 0 means scroll-mode tabs wrap their content.
     */
    private int mTabWidth = 0;                    //item宽度

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabGroup);
        mTabMode = array.getInt(R.styleable.TabGroup_tabGroupMode, TabGroup.NORMAL_MODE);

        setOrientation(HORIZONTAL);
        setPadding(0, 0, 0, 0);

        if (mTabMode == SCROLL_MODE) {
            //初始化水平滚动container
            mScrollView = new HorizontalScrollView(getContext());
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(mScrollView, scrollLayoutParams);
            //初始化水平container
            mScrollView.setFillViewport(true);
            mScrollView.setHorizontalScrollBarEnabled(false);   //隐藏水平滚动条
            mScrollContainer = new LinearLayout(getContext());
            mScrollContainer.setOrientation(HORIZONTAL);
            LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mScrollView.addView(mScrollContainer, containerLayoutParams);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * Builds the scroll container only when the mode becomes SCROLL_MODE. Tabs that were already
     * added stay where they are.
     */
    public void setTabMode(int modeType) {
        mTabMode = modeType;
        if (mTabMode == SCROLL_MODE) {
            //初始化水平滚动container
            mScrollView = new HorizontalScrollView(getContext());
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(mScrollView, scrollLayoutParams);
            //初始化水平container
            mScrollView.setFillViewport(true);
            mScrollView.setHorizontalScrollBarEnabled(false);   //隐藏水平滚动条
            mScrollContainer = new LinearLayout(getContext());
            mScrollContainer.setOrientation(HORIZONTAL);
            LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mScrollView.addView(mScrollContainer, containerLayoutParams);
        }
    }

    public void setTabWidth(int tabWidth) {
        this.mTabWidth = tabWidth;
    }

    public void addTab(final BaseTabItem item) {
        // Ids equal the SparseArray key: 0, 1, 2... in the order tabs are added. They restart at 0
        // after clear empties mTabs.
        item.setId(mTabs.size());
        mTabs.append(mTabs.size(), item);
        // Reads the item's isSelected field directly. If several items arrive already selected,
        // currentSelected ends on the last of them, and the earlier ones are not deselected.
        if (item.isSelected) {
            currentSelected = item.getId();
        }

        item.setOnClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does not select it again. It calls
                // onSelectedClick and does not notify the listener.
                if (item.isSelected()) {
                    item.onSelectedClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if(mTabMode == SCROLL_MODE){
                    // Tabs with an id above 2 scroll the bar right and the others scroll it left,
                    // by 1.2 tab widths. With mTabWidth 200 that is 240 px, and with mTabWidth 0
                    // the bar does not move.
                    if(item.getId()>2){
                        mScrollView.smoothScrollBy(mTabWidth + mTabWidth / 5, 0);       //往右最大滑一页
                    }else{
                        mScrollView.smoothScrollBy(-mTabWidth - mTabWidth / 5, 0);    //往左最大滑一页
                    }
                }
                setItemSeledted(item.getId(), true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if(mTabMode == NORMAL_MODE){
            // Width 0 with weight 1 splits the bar equally among all tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0 , LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.setMargins(DipUtil.dip2px(0), 0, DipUtil.dip2px(0), 0);
            this.addView(item.getContentView(), params);
        }

        if(mTabMode == SCROLL_MODE && mScrollContainer != null){
            LinearLayout.LayoutParams params;
            // The width is read at this point, so a later setTabWidth does not resize tabs that
            // were already added.
            if(mTabWidth != 0){
                params = new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT);
            }else{
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            mScrollContainer.addView(item.getContentView(), params);
        }
    }

    /**
     * Selects the new tab before deselecting the old one, and does nothing if the target is
     * already selected. An index with no tab leaves currentSelected as it is. The listener is
     * called only when isPerformAction is true.
     */
    public void setItemSeledted(int selected, boolean isPerformAction) {
        if (mTabs.get(selected) != null) {
            //如果当前位置已经处于选中状态，不做任何响应
            if (mTabs.get(selected).isSelected())
                return;
            mTabs.get(selected).setSelected(true);

            if (currentSelected != -1) {
                mTabs.get(currentSelected).setSelected(false);
            }
            currentSelected = selected;
        }
        // This line is also reached when no tab exists at the selected index, so the listener can
        // receive an index for which getItem returns null.
        if (mListener != null && isPerformAction)
            mListener.onSelected(selected);
    }

    public BaseTabItem getItem(int index) {
        return mTabs.get(index);
    }

    public BaseTabItem getSelectedItem() {
        // Returns null before any tab is selected and after clear.
        if (currentSelected != -1)
            return mTabs.get(currentSelected);
        return null;
    }

    public void clear() {
        // In scroll mode, only the tabs are removed and the scroll view is kept for later addTab
        // calls. In normal mode, every child is removed.
        if (mScrollContainer != null) {
            mScrollContainer.removeAllViews();
        } else {
            this.removeAllViews();
        }
        currentSelected = -1;
        mTabs.clear();
    }

    public interface OnTabSelectListener {
        void onSelected(int index);
    }
}

/*
 * Stand-in for the tag flow layout library's TagFlowLayout: small replacement written for this project
 * (the library is served by no registry). Only what SearchInitFragment uses.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children come from a TagAdapter, one per item in order; tapping a child
 * calls the OnTagClickListener with the child, its position and this layout.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces all children with the adapter's views. */
    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        if (adapter != null) {
            addTags(adapter);
        }
    }

    private <T> void addTags(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            if (tag == null) {
                continue;
            }
            tag.setOnClickListener(new TagClick(i));
            addView(tag);
        }
    }

    /** May be set before or after setAdapter. */
    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    private class TagClick implements View.OnClickListener {
        private final int position;

        TagClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnTagClickListener != null) {
                mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
            }
        }
    }
}

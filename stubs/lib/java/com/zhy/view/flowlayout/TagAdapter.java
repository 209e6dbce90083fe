/*
 * Stand-in for the tag flow layout library's TagAdapter: small replacement written for this project
 * (the library is served by no registry). Only what SearchInitFragment uses.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/** Gives TagFlowLayout one view per item of a list. */
public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The view shown for item {@code position} ({@code t}); {@code parent} is the layout it goes in. */
    public abstract View getView(FlowLayout parent, int position, T t);
}

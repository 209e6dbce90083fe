/*
 * Supplies a ViewPager2 with one NewsListFragment per folder in the given list, passing that
 * folder as a Parcelable argument under the key folder. The page count is the list's size, read
 * from the list held by reference.
 */
package com.lantania.zt.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lantania.zt.dto.DTOHomeFoder;
import com.lantania.zt.fragment.NewsListFragment;

import java.util.List;

public class NewsFragmentAdapter extends FragmentStateAdapter {


    private List<DTOHomeFoder> mCat;

    public NewsFragmentAdapter(@NonNull FragmentActivity fragmentActivity, List<DTOHomeFoder> list) {
        super(fragmentActivity);
        mCat = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", mCat.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return mCat.size();
    }
}

/*
 * Shows up to five articles of one news folder, passed in as the "folder" parcelable argument, and
 * links to the folder's full list in the in-app WebView. initData reads the folder; initView loads
 * page 0 and initAction wires the link, and both read folder.id, so folder must be set before
 * either of them runs or they throw a NullPointerException.
 */
package com.lantania.zt.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.NewsListAdapter;
import com.lantania.zt.dto.DTOHomeFoder;
import com.lantania.zt.param.ParamHomeNews;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultHomeNews;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class NewsListFragment extends BaseZTFratment {
    private DTOHomeFoder folder;
    private RecyclerView mNewsRec;
    private NewsListAdapter mAdapter;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // Without arguments folder stays null.
            folder = getArguments().getParcelable("folder");
        }
    }

    @Override
    protected void initView(View view) {
        mNewsRec = view.findViewById(R.id.list_rec);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mNewsRec.setLayoutManager(layoutManager);
        mAdapter = new NewsListAdapter(getContext());
        mNewsRec.setAdapter(mAdapter);

        requestNews();
    }

    @Override
    protected void initAction(View view) {
        view.findViewById(R.id.all_prd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The title goes through Uri.encode so characters such as spaces or & cannot break
                // the query string; the id is appended as is.
                intent.putExtra("url", Constant.BASE_URL+"/#/article/articleList?folder="+folder.id+"&title="+Uri.encode(folder.title));
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void requestNews() {
        ParamHomeNews data = new ParamHomeNews();
        // All paging parameters are sent as strings: the folder id as text, page 0 and a page size
        // of 5.
        data.folder = "" + folder.id;
        data.page = "0";
        data.pageSize = "5";
        ReqUtil.createRestAPI().requestHomeNews(data)
                .enqueue(new ZTNetCallBack<ResultHomeNews>() {
                    @Override
                    public void onSuccess(ResultHomeNews result) {
                        // Rows are appended, not replaced; failures and network errors leave the
                        // list as it is without any message.
                        mAdapter.addData(result.data);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                    }

                    @Override
                    public void onNetError() {
                    }
                });
    }

}

/*
 * Runs a keyword search and shows its results. search saves the keyword to local history for the
 * current searchType and sends the request. Its callback builds a ResultRVAdapter, reports to
 * analytics which result kinds came back, and shows or hides the empty view. The adapter shows at
 * most two sections, products then news, each a titled block holding its own nested vertical list.
 */
package com.lantania.zt.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.adapter.SearchInsAdapter;
import com.lantania.zt.adapter.SearchNewsListAdapter;
import com.lantania.zt.db.DBManager;
import com.lantania.zt.dto.DTOHomePrd;
import com.lantania.zt.dto.DTOSearchNews;
import com.lantania.zt.param.ParamSearch;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultSearch;
import com.lantania.zt.util.AnalysisUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseZTFratment {

    /**
     * Shown when there is nothing to list; hidden when a displayed section has results.
     */
    View emptyView;
    private RecyclerView rvResult;

    private RecyclerView.Adapter mAdapter;
    private int mPage = 1;

    private boolean isHRHB;
    private int searchType = -1;
    private String productType;
    private String keywords;
    private static final String SEARCH_TYPE = "searchType";
    public String clfcode;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initView(View inflatedView) {
        emptyView = inflatedView.findViewById(R.id.v_search_nodata);
        rvResult = inflatedView.findViewById(R.id.rv_search_result);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvResult.setLayoutManager(linearLayoutManager);
        // Arguments must be set; searchType defaults to -1 when absent.
        searchType = getArguments().getInt(SEARCH_TYPE, -1);
        productType = getArguments().getString("productType", "");
        clfcode = getArguments().getString("clfcode");
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initAction(View inflatedView) {
    }

    /**
     * The keyword is written to history before the request is sent, so it is kept even if the
     * request fails; source is passed on to analytics and to the child adapters.
     */
    public void search(String keywords,String source) {
        this.keywords=keywords;
        DBManager.getInstance().updateSearchRecord(keywords, searchType, isHRHB);
        ParamSearch paramSearch = new ParamSearch();
        paramSearch.searchname = keywords;

        ReqUtil.createRestAPI().requestSearch(paramSearch).enqueue(new ZTNetCallBack<ResultSearch>() {
            @Override
            public void onNetError() {
            }

            @Override
            public void onSuccess(ResultSearch result) {
                // searchType 0 只展示产品
                if (searchType == 0) {
                    // For searchType 0 news is passed as null, so the adapter counts and shows
                    // only the product section.
                    mAdapter = new ResultRVAdapter(getActivity(), result.data.product, null,keywords,source);
                } else {
                    mAdapter = new ResultRVAdapter(getActivity(), result.data.product, result.data.news,keywords,source);
                }

                // The analytics event lists the kinds found: both labels, one, or an empty list
                // when nothing came back. It reads the raw reply, so for searchType 0 news can
                // still be reported though not shown.
                if (result.data.product != null &&  result.data.product.size() > 0) {
                    if (result.data.news != null && result.data.news.size() > 0) {
                        List<String> types = new ArrayList<>();
                        types.add("保险产品");
                        types.add("文章");
                        AnalysisUtil.trackSearch(keywords,types,source);

                    } else {
                        List<String> types = new ArrayList<>();
                        types.add("保险产品");
                        AnalysisUtil.trackSearch(keywords,types,source);
                    }

                } else {
                    if (result.data.news != null && result.data.news.size() > 0) {
                        List<String> types = new ArrayList<>();
                        types.add("文章");

                        AnalysisUtil.trackSearch(keywords,types,source);
                    } else {
                        List<String> types = new ArrayList<>();
                        AnalysisUtil.trackSearch(keywords,types,source);
                    }

                }
                rvResult.setAdapter(mAdapter);
                // For searchType 0 only products count, since news is not displayed; for other
                // types the empty view shows only when both lists are empty.
                if (searchType == 0 &&
                        (result.data.product == null || result.data.product.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else if((result.data.product != null && result.data.product.size() != 0)
                        ||(result.data.news != null && result.data.news.size() != 0)){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorDes) {
            }
        });
    }


    /**
     * Outer list of up to two rows, one per non-empty section, each inflated from the same layout
     * with a title and a child RecyclerView.
     */
    private class ResultRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DTOHomePrd> dataPrd;
        private List<DTOSearchNews> dataNews;
        private Context context;

        private String keywords;
        private String source;

        ResultRVAdapter(Context context, List<DTOHomePrd> data, List<DTOSearchNews> news,String keywords,String source) {
            dataPrd = data;
            dataNews = news;
            this.context = context;
            this.keywords=keywords;
            this.source=source;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_homeall_search, parent, false);
            return new Holder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Position 0 is products when there are any, otherwise news; position 1 exists only
            // when both are present and is always news. With 3 products and no news, getItemCount
            // is 1 and row 0 shows products.
            Holder h = (Holder) holder;
            // 第一个位置
            if (position == 0) {
                if (dataPrd != null && dataPrd.size() > 0) {
                    h.titleTv.setText("保险产品");
                    // A new layout manager and child adapter are created on every bind, so
                    // rebinding rebuilds the nested list.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    h.recyclerView.setLayoutManager(layoutManager);
                    h.recyclerView.setAdapter(new SearchInsAdapter(context, dataPrd,keywords,source));
                } else {
                    h.titleTv.setText("资讯");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    h.recyclerView.setLayoutManager(layoutManager);
                    SearchNewsListAdapter adapter = new SearchNewsListAdapter(context,keywords,source);
                    h.recyclerView.setAdapter(adapter);
                    adapter.setData(dataNews);
                }
            } else if (position == 1){ // 第二个位置
                h.titleTv.setText("资讯");
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                h.recyclerView.setLayoutManager(layoutManager);
                SearchNewsListAdapter adapter = new SearchNewsListAdapter(context,keywords,source);
                h.recyclerView.setAdapter(adapter);
                adapter.setData(dataNews);
            }

        }

        /**
         * Counts each non-empty list once, so the result is 0, 1 or 2; a null list counts as
         * empty.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (dataNews != null && dataNews.size() > 0) {
                count++;
            }
            if (dataPrd != null && dataPrd.size() > 0) {
                count++;
            }
            return count;
        }

        /**
         * Holds a section's title and its nested list.
         */
        class Holder extends RecyclerView.ViewHolder {

            private TextView titleTv;
            private RecyclerView recyclerView;

            Holder(View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.title_tv);
                recyclerView = itemView.findViewById(R.id.child_recycler);
            }
        }
    }


}

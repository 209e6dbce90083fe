/*
 * Runs one search screen with two fragments that share a container: an initial fragment and a
 * result fragment. The search type and product type from the launching intent go into one Bundle
 * that both fragments receive. A search starts from the keyboard's search action or a tap in the
 * initial fragment. search() then shows the result fragment, runs the query there and refreshes
 * the initial fragment's records. mIsSearchComplete decides what back does: after a search it
 * returns to the initial fragment, otherwise the screen closes. A global layout listener keeps a
 * spacer view as tall as the soft keyboard.
 */
package com.lantania.zt.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.db.DBManager;
import com.lantania.zt.fragment.SearchInitFragment;
import com.lantania.zt.fragment.SearchResultFragment;
import com.lantania.zt.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class SearchActivity extends BaseZTActivity implements View.OnClickListener {

    /**
     * Intent and Bundle key for the search type; its value is one of the int constants below.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final String PRODUCT_TYPE = "productType";
    // 产品搜索
    public static final int SEARCH_TYPE_INS_PRODUCT = 0;
    // 方案搜索
    public static final int SEARCH_TYPE_INS_PLANBOOK = 1;
    // 新闻资讯搜索
    public static final int SEARCH_TYPE_INS_NEWS = 2;
    // 公司机构搜索
    public static final int SEARCH_TYPE_COM_ORGANIZATION = 3;
    // HRHB新闻搜索
    public static final int SEARCH_TYPE_INS_NEWS_HRHB = 4;
    //订单搜索
    public static final int SEARCH_TYPE_ORDER = 5;

    public static final int SEARCH_TYPE_POLICYMANAGEMENT = 6;

    private EditText searchEdit;
    private SearchInitFragment initFragment;
    private SearchResultFragment resultFragment;
    private boolean mIsSearchComplete = false;
    private Fragment lastFragment;

    private String productType = "";
    /**
     * Stays -1 when the intent carries no search type; -1 matches none of the constants.
     */
    private int searchType = -1;
    private String clfcode; //新闻Tab Code
    /**
     * Read only for news searches, so for other types it stays false when passed to the record
     * limit in onDestroy.
     */
    private boolean isHRHB;
    private ImageView mIvDeleteSearch;
    private View offset;


    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        View view = findViewById(R.id.v_search_titleView);
        // The status bar padding is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0);
        }

        offset = findViewById(R.id.v_search_offset);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        findViewById(R.id.cancel_search).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search_input);
        searchType = getIntent().getIntExtra(SEARCH_TYPE, -1);
        // getStringExtra returns null when the extra is absent, so productType can replace its ""
        // default with null.
        productType = getIntent().getStringExtra(PRODUCT_TYPE);
        mIvDeleteSearch = (ImageView) findViewById(R.id.iv_delete_search);
        mIvDeleteSearch.setOnClickListener(this);
        // Only product searches replace the input hint, using the stored search tips.
        if (searchType == SEARCH_TYPE_INS_PRODUCT) {
            searchEdit.setHint(UserConfig.getSearchTips());
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE, searchType);
        bundle.putString(PRODUCT_TYPE, productType);
        // The news tab code and flag are read from the intent and added to the shared Bundle only
        // for news searches.
        if (searchType == SEARCH_TYPE_INS_NEWS) {
            clfcode = getIntent().getStringExtra("clfcode");
            isHRHB = getIntent().getBooleanExtra("isHRHB", false);
            bundle.putString("clfcode", clfcode);
            bundle.putBoolean("isHRHB", isHRHB);
        }

        initFragment = new SearchInitFragment();
        initFragment.setArguments(bundle);
        resultFragment = new SearchResultFragment();
        resultFragment.setArguments(bundle);
        // The initial fragment is visible first; showFragment updates this field on each switch.
        lastFragment = initFragment;
        initFragment.setClickListener(new SearchInitFragment.ClickListener() {
            @Override
            public void click(String key, String keyType) {
                // Tapping an entry in the initial fragment copies it into the input, moves the
                // cursor to its end and searches with the keyType the fragment supplies.
                searchEdit.setText(key);
                searchEdit.setSelection(searchEdit.getText().length());
                search(key, keyType);
            }
        });
        // Both fragments are added once and the result fragment is hidden, so switching only
        // changes visibility and each fragment keeps its state.
        ft.add(R.id.v_search_content, initFragment);
        ft.add(R.id.v_search_content, resultFragment);
        ft.hide(resultFragment);
        ft.commit();

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Apostrophes are removed before the emptiness test, so text made only of "'"
                // characters hides the delete icon.
                if (!TextUtils.isEmpty(filterChar(s))) {
                    mIvDeleteSearch.setVisibility(View.VISIBLE);
                } else {
                    mIvDeleteSearch.setVisibility(View.GONE);
                }
                // Any edit clears the completed flag, so pressing back after changing the text
                // closes the screen instead of returning to the initial fragment.
                mIsSearchComplete = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The query is trimmed and its apostrophes removed, e.g. " a'b " becomes "ab";
                    // the keyType is a fixed label that marks input typed into the search box.
                    String inputString = searchEdit.getText().toString().trim().replaceAll(limitEx, "");
                    search(inputString, "搜索框输入");
                    // Returning false lets the default handling of the search action continue.
                    return false;
                } else {
                    // For other actions, an Enter key event is consumed by returning true, so
                    // Enter does not act as a separate key press.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            }
        });
    }

    /**
     * A regex that matches a single apostrophe, used to strip apostrophes from typed text.
     */
    private static final String limitEx = "'";

    private CharSequence filterChar(CharSequence s) {
        return s.toString().replaceAll(limitEx, "");
    }

    @Override
    protected void initAction() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_search:
                onBackPressed();
                break;
            case R.id.iv_delete_search:
                searchEdit.setText("");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * An empty query changes no fragment, but the screen is still marked complete and the keyboard
     * closes. A later back press then clears the input and shows the initial fragment.
     */
    private void search(String text, String keyType) {
        if (!TextUtils.isEmpty(text)) {
            showFragment(resultFragment);
            resultFragment.search(text, keyType);
            initFragment.updateRecords();
        }
        mIsSearchComplete = true;
        ViewUtil.closeKeyboard(SearchActivity.this);
    }

    /**
     * Hides both fragments, then shows the one requested, with fade animations. A fragment other
     * than these two leaves both hidden.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
        ft.hide(resultFragment);
        ft.hide(initFragment);

        if (fragment == resultFragment) {
            ft.show(resultFragment);
            lastFragment = resultFragment;

        } else if (fragment == initFragment) {
            ft.show(initFragment);
            lastFragment = initFragment;
        }
        ft.commit();
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The cursor is visible only while the keyboard has a height above zero, that is while
            // it is open.
            int height = ViewUtil.getKeyBoardHeight(SearchActivity.this);
            searchEdit.setCursorVisible(height > 0);

            ViewGroup.LayoutParams params = offset.getLayoutParams();
            // Set only on a change, since each set asks for another layout.
            if (params.height != height) {
                params.height = height;
                offset.setLayoutParams(params);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBManager.getInstance().limitRecordsCount(searchType, isHRHB);
        ViewUtil.closeKeyboard(SearchActivity.this);
        // The listener is removed so layout passes after destruction no longer call into this
        // activity's views.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onBackPressed() {
        // After a search, back clears the input and returns to the initial fragment. Otherwise it
        // closes the keyboard and finishes the screen.
        if (mIsSearchComplete) {
            searchEdit.setText("");
            showFragment(initFragment);
            mIsSearchComplete = false;
        } else {
            ViewUtil.closeKeyboard(SearchActivity.this);
            finish();
        }
    }
}

/*
 * Compound email field: the inflated layout supplies the edit text, the clear icon and the
 * BDTProgress underline. The text watcher shows the clear icon only while there is text. Focus
 * handling is attached only by setLister, which colours the underline and, on gaining focus,
 * scrolls the enclosing ScrollView so the field stays visible above the keyboard.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ImageView;

import com.lantania.zt.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Email field with a clear button and an underline bar (same look as the phone and password
 * fields).
 */
public class BDTEmailInputLayout extends RelativeLayout {

    public EditText edt_input;// 邮箱输入框
    public ImageView iv_clear;// 清除输入图标

    private BDTProgress input_progress;

    public BDTEmailInputLayout(Context context) {
        this(context, null);
    }

    public BDTEmailInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDTEmailInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdt_email_input, this);
        edt_input = findViewById(R.id.email_input_edit);
        iv_clear = findViewById(R.id.email_input_clear);
        input_progress = findViewById(R.id.email_input_progress);

        iv_clear.setVisibility(View.GONE);
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires the watcher, which hides this icon again; focus goes
                // back to the field for retyping.
                edt_input.setText("");
                edt_input.requestFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_clear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 获得焦点时 (软键盘弹出后) 将 scrollView 滚动到输入框 (及 bottomView, 可为 null) 可见.
     *
     * @param scrollView 外层滚动布局
     * @param inputView  需要保持可见的输入框
     * @param bottomView 输入框下方也需要可见的 view, 可为 null
     */
    public void setLister(final ScrollView scrollView, final BDTEmailInputLayout inputView, final View bottomView) {
        // Both views are needed to compute the scroll, so without them no focus listener is
        // attached and the underline keeps its initial look.
        if (scrollView == null || inputView == null) {
            return;
        }
        edt_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The highlight colour stays while the field has text, even after focus leaves;
                // only an empty, unfocused field gets the plain line colour.
                if (hasFocus || !TextUtils.isEmpty(edt_input.getText())) {
                    input_progress.setShaderColor();
                } else {
                    input_progress.setLineColor();
                }
                input_progress.setProgress(100);
                if (!hasFocus) {
                    return;
                }
                // The 300 ms delay gives the keyboard time to open and the ScrollView time to
                // shrink before its height is read.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int inputTop = topIn(scrollView, inputView);
                        View target = bottomView != null ? bottomView : inputView;
                        int targetBottom = topIn(scrollView, target) + target.getHeight();
                        // Scrolls only downward, just far enough to bring the target's bottom to
                        // the viewport bottom, but never past the input's top. Example: inputTop
                        // 900, target bottom 1300 and viewport 800 give y 500, so it scrolls to
                        // 500; with target bottom 2000, y is 1200 and min caps it at 900.
                        int y = targetBottom - scrollView.getHeight();
                        if (y > scrollView.getScrollY()) {
                            scrollView.smoothScrollTo(0, Math.min(y, inputTop));
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * view 顶部在 scrollView 内容中的位置
     */
    private static int topIn(ScrollView scrollView, View view) {
        int top = 0;
        View v = view;
        // Summing getTop up the parent chain gives an offset within the ScrollView's content,
        // unaffected by the current scroll; if the view is not inside scrollView, the loop stops
        // at the root, whose parent is not a View.
        while (v != null && v != scrollView) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }

    public void setText(String text) {
        edt_input.setText(text);
        // Puts the cursor after the new text.
        edt_input.setSelection(edt_input.getText().length());
    }

    public String getText() {
        return edt_input.getText().toString();
    }
}

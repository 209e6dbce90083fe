/*
 * Password field built from an inflated layout: a TextInputLayout for the hint, the edit text, a
 * clear icon and a BDTProgress underline. The focus listener keeps the underline full and
 * highlighted while there is text. For an empty field it runs a 200 ms CountDownTimer that grows
 * the bar on focus or shrinks it on blur.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.lantania.zt.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Password field: the twin of BDTPhoneInputLayout (clear button, underline bar that animates
 * when focus changes while the field is empty). The hint is set on input_layout.
 */
public class BDTPassInputLayout extends RelativeLayout {

    public TextInputLayout input_layout;// 提示文字 (hint)
    public EditText edt_input;// 密码输入框
    public ImageView iv_tel_clear;// 清除输入图标

    private BDTProgress input_progress;
    /**
     * Holds the timer started by the latest focus change; each change assigns a new one.
     */
    private CountDownTimer lineTimer;

    public BDTPassInputLayout(Context context) {
        this(context, null);
    }

    public BDTPassInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDTPassInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdt_pass_input, this);
        input_layout = findViewById(R.id.pass_input_layout);
        edt_input = findViewById(R.id.pass_input_edit);
        iv_tel_clear = findViewById(R.id.pass_input_clear);
        input_progress = findViewById(R.id.pass_input_progress);

        // 清除按钮初始隐藏, 由调用方的 TextWatcher 控制显示
        iv_tel_clear.setVisibility(View.GONE);
        iv_tel_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_input.setText("");
                // If the field already has focus, requestFocus causes no focus change, so the
                // underline is not animated again.
                edt_input.requestFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        edt_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(edt_input.getText())) {
                    input_progress.setShaderColor();
                    input_progress.setProgress(100);
                } else if (hasFocus) {
                    input_progress.setProgress(0);
                    input_progress.setShaderColor();
                    // 200 ms with 2 ms ticks; millisUntilFinished / 2 maps the remaining 200..0 ms
                    // onto 0..100 growth, so 150 ms left draws 100 - 75 = 25.
                    lineTimer = new CountDownTimer(200, 2) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            input_progress.setProgress(100 - (int) (millisUntilFinished / 2));
                        }

                        @Override
                        public void onFinish() {
                            // The last tick need not land on zero, so the end state is set
                            // explicitly.
                            input_progress.setProgress(100);
                        }
                    };
                    lineTimer.start();
                } else {
                    // Shrinking keeps the highlight colour while the bar empties; for example, 150
                    // ms left draws 75.
                    input_progress.setShaderColor();
                    lineTimer = new CountDownTimer(200, 2) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            input_progress.setProgress((int) (millisUntilFinished / 2));
                        }

                        @Override
                        public void onFinish() {
                            // Once empty, the bar is reset to a full plain line, the resting look
                            // of an unfocused empty field.
                            input_progress.setLineColor();
                            input_progress.setProgress(100);
                        }
                    };
                    lineTimer.start();
                }
            }
        });
    }

    public String getText() {
        return edt_input.getText().toString();
    }
}

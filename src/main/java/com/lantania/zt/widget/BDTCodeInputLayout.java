/*
 * Compound view with a code input field, an animated underline and a "get code" link that counts
 * down once pressed. Focus changes start a 200ms CountDownTimer that grows the underline from 0 to
 * 100 when focus arrives and shrinks it when focus leaves, but only while the field is empty; any
 * text keeps it full. setGetCode disables the link for 60 seconds and shows the remaining seconds.
 * Clicks on the link go to a GetCodeListener registered by the caller.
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
import android.widget.TextView;

import com.lantania.zt.R;

public class BDTCodeInputLayout extends RelativeLayout {

    private CountDownTimer codeTimer;
    /**
     * Only one underline animation runs at a time; the focus listener cancels it before starting
     * another.
     */
    private CountDownTimer lineTimer;
    private BDTProgress input_progress;
    public EditText edt_input;
    public TextView code_input_get;
    private GetCodeListener getCodeListener;

    public BDTCodeInputLayout(Context context) {
        this(context, null);
    }

    public BDTCodeInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDTCodeInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdt_code_input, this);
        edt_input = findViewById(R.id.code_input_edit);
        input_progress = findViewById(R.id.code_input_progress);
        code_input_get = findViewById(R.id.code_input_get);
        code_input_get.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener has been set through getCodeListener.
                if (getCodeListener != null)
                    getCodeListener.click();
            }
        });
        edt_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (lineTimer != null) {
                    lineTimer.cancel();
                }
                // With text present the line stays full in the shader color whatever the focus, so
                // nothing animates.
                if (!TextUtils.isEmpty(edt_input.getText())) {
                    input_progress.setShaderColor();
                    input_progress.setProgress(100);
                } else {
                    if (hasFocus) {
                        input_progress.setProgress(0);
                        input_progress.setShaderColor();
                        lineTimer = new CountDownTimer(200, 2) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The cast happens before the division, so 120ms left gives 60 and
                                // progress 40, filling toward 100 as time runs out.
                                int value = (int) millisUntilFinished / 2;
                                input_progress.setProgress(100 - value);
                            }

                            @Override
                            public void onFinish() {
                                input_progress.setProgress(100);

                            }
                        };
                        lineTimer.start();

                    } else {
                        input_progress.setShaderColor();
                        lineTimer = new CountDownTimer(200, 2) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int value = (int) millisUntilFinished / 2;
                                // Here the remaining half is used directly, so the line shrinks,
                                // e.g. 120ms left gives progress 60.
                                input_progress.setProgress(value);
                            }

                            @Override
                            public void onFinish() {
                                // After shrinking, the line goes back to full length in the plain
                                // line color.
                                input_progress.setLineColor();
                                input_progress.setProgress(100);
                            }
                        };
                        lineTimer.start();
                    }
                }
            }
        });

    }

    public String getText() {
        return edt_input.getText().toString();
    }

    public void setGetCode() {
        code_input_get.setEnabled(false);
        // 60 seconds in 1-second ticks; the link stays disabled until onFinish enables it again.
        codeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, e.g. 45300ms shows "45s重新获取".
                long sec = millisUntilFinished / 1000;
                code_input_get.setText(sec + "s重新获取");
                code_input_get.setTextColor(getResources().getColor(R.color.text_color_b3));
            }

            @Override
            public void onFinish() {
                code_input_get.setText("重新获取");
                code_input_get.setEnabled(true);
                code_input_get.setTextColor(getResources().getColor(R.color.color_orange));
            }
        };
        codeTimer.start();
    }

    /**
     * Sets the click callback, replacing any earlier one.
     */
    public void getCodeListener(GetCodeListener listener) {
        this.getCodeListener = listener;
    }

    public interface GetCodeListener {
        void click();
    }
}

/*
 * Builds a phone-number field from an inflated layout: an edit box, a clear icon and a BDTProgress
 * bar drawn as an underline. Focus changes on the edit box animate that underline over 200 ms with
 * a CountDownTimer. The timer is held in one field, so a new focus change cancels any run still
 * going. Within this class the clear icon's visibility changes only in setText, and getText reads
 * the value back through the edit box.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantania.zt.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class BDTPhoneInputLayout extends RelativeLayout {

    public NumberEditText edt_input;// 电话号码输入框
    public ImageView iv_tel_clear;// 清除输入图标

    private BDTProgress input_progress;
    private CountDownTimer lineTimer;

    public BDTPhoneInputLayout(Context context) {
        this(context, null);
    }

    public BDTPhoneInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDTPhoneInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdt_phone_input, this);
        iv_tel_clear = findViewById(R.id.phone_input_clear);
        edt_input = findViewById(R.id.phone_input_edit);
        input_progress = findViewById(R.id.phone_input_progress);

        // The clear icon starts hidden; inside this class only setText shows or hides it after
        // this.
        iv_tel_clear.setVisibility(View.GONE);

        iv_tel_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_input.setText("");
                edt_input.findFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        edt_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Cancelling the previous timer first stops two animations writing to the same bar
                // at once, for example when focus is gained and lost within 200 ms.
                if (lineTimer != null) {
                    lineTimer.cancel();
                }
                // With text present, the underline is set to full width in the highlight shader at
                // once, whatever the focus, and no timer runs.
                if (!TextUtils.isEmpty(edt_input.getText())) {
                    input_progress.setShaderColor();
                    input_progress.setProgress(100);
                } else {
                    if (hasFocus) {
                        input_progress.setProgress(0);
                        input_progress.setShaderColor();
                        // The timer runs 200 ms with a 2 ms interval, so value =
                        // millisUntilFinished / 2 falls from about 100 to 0 and 100 - value grows
                        // the bar; for example, 150 ms left gives value 75 and progress 25.
                        lineTimer = new CountDownTimer(200, 2) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int value = (int) (millisUntilFinished / 2);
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
                        // On focus loss with empty text, the highlighted bar shrinks from full to
                        // zero. Then onFinish switches to the line shader and refills to 100,
                        // which leaves a full-width plain underline.
                        lineTimer = new CountDownTimer(200, 2) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int value = (int) (millisUntilFinished / 2);
                                input_progress.setProgress(value);
                            }

                            @Override
                            public void onFinish() {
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

    public void setText(String num) {
        edt_input.setText(num);
        // Puts the cursor at the end of the new text. The length is read back from the edit box
        // rather than from num, so a null num, which the box shows as empty, gives position 0.
        edt_input.setSelection(edt_input.getText().toString().length());
        if (TextUtils.isEmpty(num)) {
            iv_tel_clear.setVisibility(View.GONE);
        } else {
            iv_tel_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns what the edit box's own getString gives rather than its raw Editable.
     */
    public String getText() {
        return edt_input.getString();
    }
}

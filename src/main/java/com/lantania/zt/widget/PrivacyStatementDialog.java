/*
 * Shows privacy-statement text from UserConfig in a centered dialog and turns each document title
 * written inside 《》 into an orange, tappable link that opens WebViewActivity with its address.
 * Each entry of UserConfig's tips set is split on ';' into a title and an address. The two buttons
 * notify their listeners and then cancel the dialog. Both listeners must be set through their
 * setters before a button is tapped, since they are called without null checks.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;
import java.util.Set;

public class PrivacyStatementDialog extends Dialog implements View.OnClickListener {

    private ClickOkListener clickOkListener;
    private ClickOutListener clickOutListener;
    private TextView btnOk;
    private TextView btnOut;
    /**
     * This is kept as the FragmentActivity so that link taps can start WebViewActivity from it.
     */
    private FragmentActivity mAct;

    public PrivacyStatementDialog(FragmentActivity act) {
        super(act, R.style.BXBDialogStyle);
        mAct = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_privacy_statement);
        btnOk = findViewById(R.id.notice_ok);
        btnOk.setOnClickListener(this);
        btnOut = findViewById(R.id.notice_out);
        btnOut.setOnClickListener(this);
        // Only outside taps are blocked; Back still cancels the dialog without calling either
        // listener.
        setCanceledOnTouchOutside(false);


        final TextView contentTv = findViewById(R.id.notice_content_tv);
        String content = UserConfig.getCurrentPrivacyContent();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);

        Set<String> tips = UserConfig.getCurrentPrivacyTips();
        for (String s : tips) {
            String[] split = s.split(";");
            // Entries that do not split into exactly two parts are skipped, so a title or address
            // containing ';' drops the whole entry.
            if (split.length == 2) {
                final String tip = split[0];
                final String link = split[1];
                // Only the first occurrence of the title inside 《》 is styled; a title the content
                // lacks is skipped. startIndex is the position of 《, so the title starts one after.
                int startIndex = content.indexOf("《" + tip + "》");
                if (startIndex == -1) {
                    continue;
                }

                // The range ends at startIndex + tip.length() + 1. For content "see 《Terms》",
                // startIndex is 4, so characters 5 to 9 ("Terms") are colored and the brackets are
                // not.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_orange)), startIndex + 1, startIndex + tip.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(mAct, WebViewActivity.class);
                        intent.putExtra("url", link);
                        mAct.startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {//url链接的样式设置
                        super.updateDrawState(ds);
                        ds.setColor(getContext().getResources().getColor(R.color.color_orange));
                        ds.setUnderlineText(false);
                    }
                }, startIndex + 1, startIndex + tip.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // do not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableStringBuilder);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_ok: {
                // Here the listener runs before cancel.
                clickOkListener.clickOk();
                cancel();
            }
            break;
            case R.id.notice_out: {
                clickOutListener.clickOut();
                cancel();
            }
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setClickOkListener(ClickOkListener clickOkListener) {
        this.clickOkListener = clickOkListener;
    }

    public void setClickOutListener(ClickOutListener clickOutListener) {
        this.clickOutListener = clickOutListener;
    }

    public interface ClickOutListener {
        void clickOut();
    }

    public interface ClickOkListener {
        void clickOk();
    }
}

/*
 * Feedback form that validates a message and a contact, posts them as ParamFanKui and then shows
 * the user's replies. The replies live in a MyReplyFragment added once into my_reply_content and
 * toggled with show and hide transactions. showMyReply and hideMyReply also switch the title text
 * and the right and close buttons. The fragment's isHidden state decides whether back hides the
 * replies or leaves the screen. After a successful submit the form is cleared and the replies are
 * shown.
 */
package com.lantania.zt.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantania.zt.R;
import com.lantania.zt.fragment.MyReplyFragment;
import com.lantania.zt.param.ParamFanKui;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.util.ViewUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseZTActivity implements View.OnClickListener {

    private BDTTitleView bdtTitleView;
    public TextView tvCommit;
    public EditText edtContent;
    public EditText edtTel;
    public TextView edtNumInput;
    public TextView edtNumTotal;

    /**
     * Created and added in initView and hidden at once, so the form is what the user sees first.
     */
    private MyReplyFragment myReplyFragment;

    @Override
    protected void initView() {
        bdtTitleView = findViewById(R.id.title_layout);
        tvCommit = findViewById(R.id.hrhb_feedback_tv_commit);
        edtContent = findViewById(R.id.hrhb_feedback_et_content);
        edtTel = findViewById(R.id.hrhb_feedback_et_tel);
        edtNumInput = findViewById(R.id.hrhb_feedback_tv_num_input);
        edtNumTotal = findViewById(R.id.hrhb_fankui_tv_num_total);

        bdtTitleView.setTitleTextRightVisible(true);
        bdtTitleView.setTitleTextRight("我的回复");
        bdtTitleView.setOnClickTitleRightView(new BDTTitleView.TitleRightViewCallBack() {
            @Override
            public void onRightViewClick() {
                showMyReply();
            }
        });

        // The close button, visible only while replies are shown, finishes with result code 1,
        // whereas back from the replies only returns to the form.
        bdtTitleView.setOnClickTitleCloseView(new BDTTitleView.TitleCloseViewCallBack() {
            @Override
            public void onCloseViewClick() {
                setResult(1);
                finish();
            }
        });

        // The callback reads myReplyFragment only when tapped, after initView has assigned it
        // below.
        bdtTitleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                if (myReplyFragment.isHidden()) {
                    finish();
                } else {
                    hideMyReply();
                }
            }
        });
        myReplyFragment = new MyReplyFragment();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.my_reply_content, myReplyFragment);
        transaction.commit();
        // Hiding right after the add commits a second transaction queued behind the first, so the
        // fragment is attached and then hidden.
        hideMyReply();
    }

    private void showMyReply() {
        ViewUtil.closeKeyboard(this);
        bdtTitleView.setTitleText("我的回复");
        bdtTitleView.setTitleTextRightVisible(false);
        bdtTitleView.setTitleCloseVisible(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.show(myReplyFragment);
        transaction.commit();
        // After the fragment is shown, myReply(0, false) is called on it each time the replies
        // open, including after a submit.
        myReplyFragment.myReply(0, false);
    }

    private void hideMyReply() {
        bdtTitleView.setTitleText("意见反馈");
        bdtTitleView.setTitleTextRightVisible(true);
        bdtTitleView.setTitleCloseVisible(false);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(myReplyFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        if (myReplyFragment.isHidden()) {
            finish();
        } else {
            hideMyReply();
        }
    }

    /**
     * Shows the toast for the first rule that fails and returns false: empty trimmed content, an
     * empty contact, or a contact that is neither all digits nor an e-mail address. Phone and QQ
     * numbers both pass as digits, such as 13800000000 or 10001, while abc fails both checks.
     */
    private boolean isCompleteInfo() {
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtil.Toast("输入的内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(edtTel.getText().toString())) {
            ToastUtil.Toast("请输入手机号、QQ或邮箱");
            return false;
        }
        if (!checkNumber(edtTel.getText().toString())
                && !checkEmail(edtTel.getText().toString())) {
            ToastUtil.Toast("请输入手机号、QQ或邮箱");
            return false;
        }
        return true;
    }

    /**
     * [0-9]* with matches() requires the whole string to be digits of any length, so an empty
     * string also matches; isCompleteInfo rejects empty input first.
     */
    public static boolean checkNumber(String number) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher match = pattern.matcher(number);
        if (match.matches() == false) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        if (!isCompleteInfo()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The content is checked trimmed and the contact untrimmed; the trimmed text is what gets
        // sent.
        String content = edtContent.getText().toString().trim();
        String contact = edtTel.getText().toString().trim();
        ParamFanKui paramFanKui = new ParamFanKui();
        paramFanKui.content = content;
        paramFanKui.contact = contact;
        // On success both inputs are cleared and the replies open; on a server failure its message
        // is shown as a toast and the form keeps its text.
        ReqUtil.createRestAPI().requestUploadFeed(paramFanKui).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultString result) {
                edtContent.setText("");
                edtTel.setText("");
                ToastUtil.Toast("提交成功");
                showMyReply();
            }

            @Override
            public void onFailed(String code, String msg) {
                ToastUtil.Toast(msg);
            }

            @Override
            public void onNetError() {

            }
        });
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void initAction() {
        tvCommit.setOnClickListener(this);
        edtNumTotal.setText("/200");
        // LengthFilter caps the content at 200 characters, matching the /200 label. onTextChanged
        // writes the full current length, so 37 characters show 37 next to /200.
        edtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        edtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edtNumInput.setText(s.length() + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_feedback;
    }
}

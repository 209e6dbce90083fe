/*
 * Formats digits typed into an edit field by inserting spaces, either as a phone number grouped
 * 3-4-rest or as a bank card number grouped 4-4-4-4-rest, chosen by type. Style attributes are
 * read first. Then init resizes the hint and attaches one TextWatcher, whose onTextChanged
 * rebuilds the whole text through phoneNumberfix or bankCardNumberfix and then moves the cursor.
 * Each rebuild calls setText, which notifies the same watcher again from inside the current call.
 * getString returns the digits with the spaces stripped, and turning encryption on detaches the
 * watcher so text is left as typed.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lantania.zt.R;
import com.lantania.zt.util.DipUtil;

public class NumberEditText extends AppCompatEditText {
    public static final int NUMBER_PHONE = 0; //手机格式
    public static final int NUMBER_BANK_CARD = 1;//银行卡格式

    /**
     * The watcher reads this on every change, so a value set later applies from the next edit on;
     * any value other than the two constants leaves the text unformatted.
     */
    private int type = NUMBER_PHONE;
    /**
     * Hint text size in pixels; it defaults to the current text size when the attribute is absent.
     */
    private float hintSize;
    private boolean encryption = false;//是否加密
    private TextWatcher textWatcher;

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before init, because init uses hintSize and encryption to build
        // the hint and to decide whether to attach the watcher.
        initFromAttrs(context, attrs);
        init();
    }

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }


    private void initFromAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberEditText);
        type = a.getInt(R.styleable.NumberEditText_number_type, NUMBER_PHONE);
        // getDimension returns pixels and getTextSize is also in pixels, so both branches give the
        // same unit.
        hintSize = a.getDimension(R.styleable.NumberEditText_hintSize, getTextSize());
        encryption = a.getBoolean(R.styleable.NumberEditText_encryption, false);
        a.recycle();
    }

    private void init() {
        if (!TextUtils.isEmpty(getHint())) {
            //重设hint大小
            SpannableString ss = new SpannableString(getHint());
            // The span is flagged as dip, so the pixel size is converted to dip before it is
            // passed in; the span covers the whole hint so every character gets one size.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DipUtil.px2dip(hintSize), true);
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setHint(new SpannedString(ss));
        }

        // The formatting watcher is attached only when encryption is off at construction time.
        if (!encryption) addTextWatcher();
        else removeTextChangedListener(textWatcher);
    }

    /**
     * 添加文字变化监听
     */
    private void addTextWatcher() {
        addTextChangedListener(textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int st, int bf, int cn) {
                if (type == NUMBER_PHONE) {//手机格式
                    // One character was typed at st, so st + 1 is the cursor position just after
                    // it. The cursor is moved only when that position is before the end; a
                    // character typed at the end keeps the end-of-text cursor that phoneNumberfix
                    // already set.
                    if (cn == 1) {//输入1个
                        phoneNumberfix(s);

                        st = st + 1;
                        if (st < NumberEditText.this.getText().toString().length()) {
                            // Positions 4 and 9 follow the spaces at indexes 3 and 8 of the 3-4-4
                            // layout. Typing 9 just before the first space of "123 4567 890" gives
                            // st 4; after regrouping to "123 9456 7890" the 9 is at index 4, past
                            // the space, so the cursor goes to 5.
                            if (st == 4) {//光标到间隔的前一个的时候，光标会在间隔前，所以移到下一位
                                setSelection(st + 1);
                            } else if (st == 9) {//同上
                                setSelection(st + 1);
                            } else setSelection(st);
                        }
                    }
                    // A multi-character insert that replaced nothing only needs regrouping; the
                    // cursor stays at the end.
                    if (cn > 1 && bf == 0) {//一次输入多个
                        phoneNumberfix(s);
                    }

                    // Here st is where the removed text began. Deleting the 4 at index 4 of "123
                    // 4567 890" regroups it to "123 5678 90", and because st is 4 the cursor goes
                    // to 3, in front of the space rather than after it.
                    if (cn == 0) {//删除
                        phoneNumberfix(s);
                        if (st < s.length()) {
                            if (st == 4) {//光标到间隔的后一个的时候，光标回移到间隔前
                                setSelection(st - 1);
                            } else if (st == 9) {//同上
                                setSelection(st - 1);
                            } else setSelection(st);
                        }

                    }
                    // 13 characters is the full 3-4-4 layout with two spaces, and 11 is the same
                    // digits without spaces, so this catches the whole formatted text being
                    // replaced by 11 bare digits.
                    if (cn == 11 && bf == 13) {//修改未输入的部分保持格式
                        phoneNumberfix(s);
                    }
                } else if (type == NUMBER_BANK_CARD) {//银行卡格式
                    // This uses the same cursor rule as the phone branch. The spaces of the
                    // 4-4-4-4 layout sit at indexes 4, 9, 14 and 19, so typing that lands at
                    // positions 5, 10, 15 or 20 pushes the cursor one further.
                    if (cn == 1) {//输入1个
                        bankCardNumberfix(s);

                        st = st + 1;
                        if (st < NumberEditText.this.getText().toString().length()) {
                            if (st == 5) {//光标到间隔的前一个的时候，光标会在间隔前，所以移到下一位
                                setSelection(st + 1);
                            } else if (st == 10) {//同上
                                setSelection(st + 1);
                            } else if (st == 15) {//同上
                                setSelection(st + 1);
                            } else if (st == 20) {//同上
                                setSelection(st + 1);
                            } else setSelection(st);
                        }
                    }
                    if (cn > 1 && bf == 0) {//一次输入多个
                        bankCardNumberfix(s);
                    }
                    // A deletion right after one of those spaces moves the cursor back in front of
                    // it, as in the phone branch.
                    if (cn == 0) {//删除
                        bankCardNumberfix(s);
                        if (st < s.length()) {
                            if (st == 5) {//光标到间隔的后一个的时候，光标回移到间隔前
                                setSelection(st - 1);
                            } else if (st == 10) {//同上
                                setSelection(st - 1);
                            } else if (st == 15) {//同上
                                setSelection(st - 1);
                            } else if (st == 20) {//同上
                                setSelection(st - 1);
                            } else setSelection(st);
                        }
                    }
                    // 19 is 16 digits plus three spaces and 23 is 19 digits plus four, so these
                    // two checks catch a full formatted card number being replaced by its bare
                    // digits.
                    if (cn == 16 && bf == 19) {//修改未输入的部分保持格式
                        bankCardNumberfix(s);
                    }
                    if (cn == 19 && bf == 23) {//修改未输入的部分保持格式
                        bankCardNumberfix(s);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 手机号格式
     */
    private void phoneNumberfix(CharSequence s) {
        // All spaces are stripped and the groups rebuilt from scratch, so the result does not
        // depend on where spaces were before. With eight or more digits the rest goes into one
        // group: "12345678" becomes "123 4567 8". Three or fewer digits are rewritten only when
        // the old text was four characters long, which drops a trailing space as in "123 ";
        // otherwise no text is set.
        String a = s.toString().replace(" ", "");
        if (a.length() <= 3 && s.toString().length() == 4) {
            setText(a);
        }
        if (a.length() > 3 && a.length() < 8) {
            String a1 = a.substring(0, 3);
            String a2 = a.substring(3, a.length());
            setText(a1 + " " + a2);
        }
        if (a.length() > 7) {
            String a1 = a.substring(0, 3);
            String a2 = a.substring(3, 7);
            String a3 = a.substring(7, a.length());
            setText(a1 + " " + a2 + " " + a3);
        }
        // This always leaves the cursor at the end; callers that need another position set it
        // afterwards.
        setSelection(getText().toString().length());
    }

    /**
     * 银行卡格式
     */
    private void bankCardNumberfix(CharSequence s) {
        // This uses the same approach with groups of four, and any digits beyond 16 go into a
        // fifth group, so 17 digits become "1234 5678 9012 3456 7".
        String a = s.toString().replaceAll(" ", "");
        // A lone trailing space is dropped, e.g. "1234 " becomes "1234".
        if (a.length() <= 4 && s.toString().length() == 5) {
            setText(a);
        }
        if (a.length() > 4 && a.length() < 9) {
            String a1 = a.substring(0, 4);
            String a2 = a.substring(4, a.length());
            setText(a1 + " " + a2);
        }
        if (a.length() > 8 && a.length() < 13) {
            String a1 = a.substring(0, 4);
            String a2 = a.substring(4, 8);
            String a3 = a.substring(8, a.length());
            setText(a1 + " " + a2 + " " + a3);
        }
        if (a.length() > 12 && a.length() < 17) {
            String a1 = a.substring(0, 4);
            String a2 = a.substring(4, 8);
            String a3 = a.substring(8, 12);
            String a4 = a.substring(12, a.length());
            setText(a1 + " " + a2 + " " + a3 + " " + a4);
        }
        if (a.length() > 16) {
            String a1 = a.substring(0, 4);
            String a2 = a.substring(4, 8);
            String a3 = a.substring(8, 12);
            String a4 = a.substring(12, 16);
            String a5 = a.substring(16, a.length());
            setText(a1 + " " + a2 + " " + a3 + " " + a4 + " " + a5);
        }
        setSelection(getText().toString().length());
    }

    /**
     * 获取信息
     */
    public String getString() {
        // Returns the digits without the spaces that formatting added, so "123 4567 8901" gives
        // "12345678901".
        return getText().toString().replaceAll(" ", "");
    }

    /**
     * 设置号码格式
     */
    public void setNumberType(int type) {
        // Text already on screen is not regrouped; the new format applies from the next edit.
        this.type = type;
    }

    /**
     * 设置是否加密
     */
    public void setEncryption(boolean isEncryption) {
        this.encryption = isEncryption;
        // Only switching encryption on changes the listener: the formatting watcher is removed and
        // later input is left as typed.
        if (isEncryption) removeTextChangedListener(textWatcher);
    }
}

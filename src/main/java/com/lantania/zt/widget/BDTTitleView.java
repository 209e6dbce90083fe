/*
 * Builds a title bar from an inflated layout with a back icon, a title, left and right text, a
 * right image and a close icon. XML attributes are read into fields first, and then the views are
 * inflated and set from those fields, so the order of construction matters. Each clickable view
 * passes its click to a callback that callers register later through setters. It also reports
 * every click to the Sensors analytics helper, whether or not a callback is set. Public setters
 * then change the text, size, colour, image or visibility of single views after construction.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 标题
 */

public class BDTTitleView extends RelativeLayout {

    private TextView tvTitleView;
    private TextView tvTitleRight;
    private ImageView ivTitleRight;
    private TextView tvTitleLeft;
    private ImageView ivBack;
    private ImageView ivMore;
    private ImageView close_iv;
    private View title_lay_line;
    private RelativeLayout title_lay;

    private int bgColor;
    private boolean isBackViewShow;
    private int backImaRes;
    private String titleText;
    private int titleTextColor;
    private boolean isRightViewShow;
    private boolean isRightImageViewShow;
    private int imageRes;
    private int imageResMore;
    private String titleTextRight;
    private String titleTextLeft;
    private float titleTextRightSize;
    private float titleTextSize;
    private int titleTextRightColor;
    private boolean isLeftViewShow;
    private int titleTextMaxLines;
    private int titleTextMaxWidth;

    /**
     * The right text and the right image share the TitleRightViewCallBack type but are held in
     * separate fields, so each one needs its own setter.
     */
    private BackViewCallBack backViewCallBack;
    private TitleRightViewCallBack titleRightViewCallBack;
    private TitleRightViewCallBack titleRightImageViewCallBack;
    private TitleLeftViewCallBack titleLeftViewCallBack;
    private TitleCloseViewCallBack titleCloseViewCallBack;


    public BDTTitleView(Context context) {
        this(context, null);
    }

    public BDTTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDTTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before init, because initView copies these fields into the
        // inflated views; swapping the two calls would apply only Java defaults (0, false, null).
        initFromAttrs(context, attrs);
        init(context);

        // Top padding equal to the status bar height pushes the content below the status bar,
        // while the background colour still fills the padded area.
        setPadding(0,ViewUtil.getStatusBarHeight(),0, 0);
    }

    /**
     * 实例化属性
     *
     * @param context
     * @param attrs
     */
    private void initFromAttrs(Context context, AttributeSet attrs) {

        // The typed array is recycled at the end of this method, so every attribute must be read
        // before that call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BDTTitleView);
        bgColor = typedArray.getColor(R.styleable.BDTTitleView_bdt_bg_color, context.getResources().getColor(R.color.white));
        // When an attribute is absent, the defaults are: back icon shown; right text, right image
        // and left text hidden; title limited to one line.
        isBackViewShow = typedArray.getBoolean(R.styleable.BDTTitleView_bdt_show_back, true);
        titleTextSize = typedArray.getDimension(R.styleable.BDTTitleView_bdt_title_size, context.getResources().getDimension(R.dimen.title_text_size));
        titleText=typedArray.getString(R.styleable.BDTTitleView_bdt_title);
        titleTextColor = typedArray.getColor(R.styleable.BDTTitleView_bdt_title_color, context.getResources().getColor(R.color.black));

        isRightViewShow = typedArray.getBoolean(R.styleable.BDTTitleView_bdt_show_right_text, false);
        titleTextRight = typedArray.getString(R.styleable.BDTTitleView_bdt_title_right);
        titleTextRightSize = typedArray.getDimension(R.styleable.BDTTitleView_bdt_title_right_size, context.getResources().getDimension(R.dimen.title_text_right_size));
        titleTextRightColor = typedArray.getColor(R.styleable.BDTTitleView_bdt_title_right_color, context.getResources().getColor(R.color.black));
        titleTextMaxLines = typedArray.getInt(R.styleable.BDTTitleView_bdt_title_max_lines, 1);
        // The int default is widened to float for getDimension, so Integer.MAX_VALUE becomes
        // 2147483648f. The cast back to int clamps it to Integer.MAX_VALUE, so an unset attribute
        // means no width limit.
        titleTextMaxWidth = (int) typedArray.getDimension(R.styleable.BDTTitleView_bdt_title_max_width, Integer.MAX_VALUE);

        isRightImageViewShow = typedArray.getBoolean(R.styleable.BDTTitleView_bdt_show_right_image, false);
        imageRes = typedArray.getResourceId(R.styleable.BDTTitleView_bdt_src_right_image, R.drawable.icon_web_share);
        backImaRes = typedArray.getResourceId(R.styleable.BDTTitleView_bdt_src_back, R.drawable.icon_back_black);

        isLeftViewShow = typedArray.getBoolean(R.styleable.BDTTitleView_bdt_show_left_text, false);
        typedArray.recycle();
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // The views must exist before the listeners below are attached, since each listener is set
        // on a field that initView assigns.
        initView(context);


        // Each listener reads its callback field at click time and checks it for null. A click
        // before registration is only tracked, and a callback registered later still takes effect.
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backViewCallBack != null) {
                    backViewCallBack.onBackViewClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tvTitleRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleRightViewCallBack != null) {
                    titleRightViewCallBack.onRightViewClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivTitleRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleRightImageViewCallBack != null) {
                    titleRightImageViewCallBack.onRightViewClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tvTitleLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleLeftViewCallBack != null) {
                    titleLeftViewCallBack.onLeftViewClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        close_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleCloseViewCallBack != null) {
                    titleCloseViewCallBack.onCloseViewClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bdt_title, this);
        setBackgroundColor(bgColor);
        title_lay = findViewById(R.id.title_lay);
        title_lay_line = findViewById(R.id.title_lay_line);
        // The divider line is hidden from the start, and nothing in this class shows it again.
        setTitleLayLineGone();

        ivBack = findViewById(R.id.back_iv);
        ivBack.setImageResource(backImaRes);
        ivBack.setVisibility(isBackViewShow ? View.VISIBLE : View.GONE);

        // No attribute sets the close icon, so its starting visibility comes from the layout;
        // setTitleCloseVisible changes it later.
        close_iv = findViewById(R.id.close_iv);

        tvTitleView = findViewById(R.id.title_tv);
        tvTitleView.setText(titleText);
        tvTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitleView.setTextColor(titleTextColor);
        tvTitleView.setMaxWidth(titleTextMaxWidth);
        // setSingleLine changes the line limit itself, so setMaxLines must come after it for the
        // attribute value to hold. With 1, both calls give one line; with 2, single-line mode is
        // off and two lines are allowed.
        tvTitleView.setSingleLine(titleTextMaxLines == 1);
        tvTitleView.setMaxLines(titleTextMaxLines);

        tvTitleRight = findViewById(R.id.tv_title_right);
        tvTitleRight.setText(titleTextRight);
        tvTitleRight.setVisibility(isRightViewShow ? View.VISIBLE : View.GONE);
        tvTitleRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextRightSize);
        tvTitleRight.setTextColor(titleTextRightColor);


        ivTitleRight = findViewById(R.id.iv_title_right);
        ivTitleRight.setVisibility(isRightImageViewShow ? View.VISIBLE : View.GONE);
        ivTitleRight.setImageResource(imageRes);

        tvTitleLeft = findViewById(R.id.tv_title_left);
        // titleTextLeft is never read from attributes, so null is set here and the view shows no
        // text. The left text also uses the right text's size and colour.
        tvTitleLeft.setText(titleTextLeft);
        tvTitleLeft.setVisibility(isLeftViewShow ? View.VISIBLE : View.GONE);
        tvTitleLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextRightSize);
        tvTitleLeft.setTextColor(titleTextRightColor);
    }


    /**
     * title_lay背景
     *
     * @param background
     */
    public void setTitleLayBac(int background) {
        // Takes a resource id, not a colour int, and applies it to the inner title_lay; the outer
        // background from bdt_bg_color stays behind it.
        title_lay.setBackgroundResource(background);
    }

    /**
     * title_lay_line隐藏
     */
    public void setTitleLayLineGone() {
        title_lay_line.setVisibility(GONE);
    }

    /**
     * 设置标题
     *
     * @param titleText 标题文本
     */
    public void setTitleText(CharSequence titleText) {
        this.tvTitleView.setText(titleText);
    }

    /**
     * 设置标题右侧文本内容
     *
     * @param titleTextRight 标题右侧文本内容
     */
    public void setTitleTextRight(CharSequence titleTextRight) {
        this.tvTitleRight.setText(titleTextRight);
    }

    /**
     * 控制显示标题右侧文本内容
     *
     * @param visibility
     */
    public void setTitleTextRightVisible(boolean visibility) {
        this.tvTitleRight.setVisibility(visibility ? VISIBLE : GONE);
    }


    //backView
    public void setBackViewRes(int res) {
        this.ivBack.setImageResource(res);
    }

    //backView
    public void setBackViewVisible(boolean visibility) {
        this.ivBack.setVisibility(visibility ? VISIBLE : GONE);
    }

    //backView
    public boolean isBackVisible() {
        // Only VISIBLE counts as visible; INVISIBLE and GONE both return false.
        return this.ivBack.getVisibility() == VISIBLE;
    }

    /**
     * Each callback setter keeps a single callback and replaces any earlier one; passing null
     * leaves the click with tracking only.
     */
    public void setOnClickBackView(BackViewCallBack backViewCallBack) {
        this.backViewCallBack = backViewCallBack;
    }

    public void setOnClickTitleRightView(TitleRightViewCallBack titleRightViewCallBack) {
        this.titleRightViewCallBack = titleRightViewCallBack;
    }

    public void setOnClickTitleRightImageView(TitleRightViewCallBack titleRightViewCallBack) {
        this.titleRightImageViewCallBack = titleRightViewCallBack;
    }


    /**
     * Unlike the boolean setters, this takes a raw visibility constant, so INVISIBLE can be used
     * to keep the image's space.
     */
    public void setRightTitleIvVisible(int isvisible) {
        this.ivTitleRight.setVisibility(isvisible);
    }

    public void setRightImageResource(int mImageRes) {
        ivTitleRight.setImageResource(mImageRes);
    }

    /**
     * The right text takes priority when both right views are visible. Null is returned when
     * neither is VISIBLE, so callers must check the result.
     */
    public View getRightView() {
        if (tvTitleRight.getVisibility() == View.VISIBLE) {
            return tvTitleRight;
        } else if (ivTitleRight.getVisibility() == View.VISIBLE) {
            return ivTitleRight;
        }
        return null;
    }

    public void rightTextClick() {
        if (tvTitleRight != null) {
            // performClick runs the same listener a tap would, so the right-text callback and the
            // analytics tracking both fire.
            tvTitleRight.performClick();
        }
    }

    /**
     * 设置标题左侧文本内容
     *
     * @param titleTextLeft 标题左侧文本内容
     */
    public void setTitleTextLeft(CharSequence titleTextLeft) {
        this.tvTitleLeft.setText(titleTextLeft);
    }

    /**
     * 设置标题左侧文本大小
     *
     * @param size
     */
    public void setTitleTextLeftSize(float size) {
        // The size is taken in pixels, the same unit initView uses for the attribute sizes.
        this.tvTitleLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 控制显示标题左侧文本内容
     *
     * @param visibility
     */
    public void setTitleTextLeftVisible(boolean visibility) {
        this.tvTitleLeft.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * 设置标题左侧文本颜色
     *
     * @param color
     */
    public void setTitleTextLeftColor(int color) {
        this.tvTitleLeft.setTextColor(color);
    }

    public void setOnClickTitleLeftView(TitleLeftViewCallBack titleLeftViewCallBack) {
        this.titleLeftViewCallBack = titleLeftViewCallBack;
    }

    /*
    设置标题关闭
     */
    public void setTitleCloseVisible(boolean visibility) {
        this.close_iv.setVisibility(visibility ? VISIBLE : GONE);
    }
    public void setOnClickTitleCloseView(TitleCloseViewCallBack titleCloseViewCallBack) {
        this.titleCloseViewCallBack = titleCloseViewCallBack;
    }
    /**
     * 返回按钮的点击回调
     */
    public interface BackViewCallBack {
        void onBackViewClick();
    }

    /**
     * 标题右边文本点击回调
     */
    public interface TitleRightViewCallBack {
        /**
         * Both the right text and the right image use this interface, so the same implementation
         * cannot tell which one was clicked unless it is registered separately for each.
         */
        void onRightViewClick();
    }

    /**
     * 标题左边点击回调
     */
    public interface TitleLeftViewCallBack {
        void onLeftViewClick();
    }

    /**
     * 标题关闭点击回调
     */
    public interface TitleCloseViewCallBack {
        void onCloseViewClick();
    }
}

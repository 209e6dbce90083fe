/*
 * Adapter for a product-centre list, also used for search results when built with isSearch set.
 * Binding fills each row's name, rounded-clipped image, description and fee. It shows or hides the
 * promotion fee and an extra message according to the item's agentMode and a fee switch that
 * updateTGFSwitch reloads. One shared ClickListener finds the tapped row through the view tag.
 * Logged-out users are sent to login, and others trigger requestThird, which asks the server for
 * the product page and opens it in one of two web view activities, in some cases only after a
 * message dialog built by showAlert.
 */
package com.lantania.zt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.dto.DTOProductCenter;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.param.ParamPrdUrl;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultH5Product;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.DipUtil;
import com.lantania.zt.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCenterRVAdapter extends RecyclerView.Adapter<ProductCenterRVAdapter.ViewHolder> {

    private Context context;
    private List<DTOProductCenter> list;
    /**
     * Stays false until updateTGFSwitch runs, so until then no row shows the promotion fee.
     */
    private boolean isFeeSwitchOpen;//推广费开关
    private ClickListener listener;
    private boolean isOnlineProduct = true;//是否为上架产品,默认为上架
    private boolean isSearch = false;//是否为搜索页面
    private String keywords;//搜索的关键词
    /**
     * Holds the dialog most recently shown by showAlert.
     */
    private AlertDialog ad;

    public ProductCenterRVAdapter(Context context, List<DTOProductCenter> list) {
        this.context = context;
        this.list = list;
    }

    public ProductCenterRVAdapter(Context context, List<DTOProductCenter> list, boolean isSearch) {
        this.context = context;
        this.list = list;
        this.isSearch = isSearch;
    }

    public void setIsOnlineProduct(boolean isOnlineProduct) {
        this.isOnlineProduct = isOnlineProduct;
    }

    public void setKeyWords(String keywords) {
        this.keywords = keywords;
    }

    //清除当前数据列表
    public void clearData() {
        // Clears the list in place, so the list object passed to the constructor is emptied too.
        if (list != null)
            list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ins, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Reloads the switch from UserConfig and redraws every row, because the promotion-fee
     * visibility in onBindViewHolder depends on it.
     */
    public void updateTGFSwitch() {
        isFeeSwitchOpen = UserConfig.getFeeSwitch();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String name = list.get(position).getProductname();
        holder.name.setText(name);
        holder.num_tv
                .setText(list.get(position).jbzbMessage);
        //设置图片圆角
        holder.picLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's size whenever it is requested, so the
                // 12dp corner clipping follows any later size change.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(12));
            }
        });
        holder.picLayout.setClipToOutline(true);

        //设置图片
        ImageLoadUtil.loadNormalImage(context, list.get(position).getProductlistimg(), holder.imageView, R.drawable.icon_prd_default);

        //设置说明文字
        String contentone = list.get(position).getContentone();
        holder.info.setText(contentone);

        String contentthree = list.get(position).getContentthree();

        //出单价格
        String fee = list.get(position).getFee();
        // A null fee clears the text so a recycled row does not keep the previous item's amount.
        if(fee == null) {
            holder.money.setText("");
        }else {
            holder.money.setText(CommonUtil.setNumColor(fee));
            // LinkMovementMethod lets clickable spans in the formatted text, if it has any,
            // receive taps.
            holder.money.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //推广费,
        String spread = list.get(position).getTuiguangfei();

        // The fee is shown only when all four hold: it is non-null, it is not blank after
        // trimming, the switch is on, and agentMode is exactly "B". For example, mode "A" with fee
        // "5%" gives INVISIBLE, which keeps the view's space in the layout.
        if (spread == null || TextUtils.isEmpty(spread.trim()) || !isFeeSwitchOpen || !"B".equals(list.get(position).agentMode)) {
            holder.spread.setVisibility(View.INVISIBLE);
        } else {
            holder.spread.setVisibility(View.VISIBLE);
            holder.spread.setText(spread);
        }

        // The message is shown only in mode "A" and only when it is non-empty; otherwise GONE
        // removes its space.
        if ("A".equals(list.get(position).agentMode) && !TextUtils.isEmpty(list.get(position).jbzbMessage)) {//A模式需要展示此view
            holder.num_tv.setVisibility(View.VISIBLE);
        } else {
            holder.num_tv.setVisibility(View.GONE);
        }

        // Must run after the two blocks above, because it overrides their visibility choices for
        // mode "C".
        if ("C".equals(list.get(position).agentMode)) {//C模式都不需要展示
            holder.spread.setVisibility(View.GONE);
            holder.num_tv.setVisibility(View.GONE);
        }

        String comshortname = list.get(position).getComshortname();
        holder.companyName.setText(comshortname);

        // Created once and shared by all rows, which works because each row carries its position
        // in its tag.
        if (listener == null)
            listener = new ClickListener();
        //为组件添加对应的Listener
        holder.itemView.setOnClickListener(listener);

        DTOProductCenter.DTOShareInfo info = list.get(position).shareinfo;

        String pcode = list.get(position).getProductcode();

        //设置Tag，为了区分哪条item被点击
        holder.itemView.setTag(position);

        // Giving the child its own listener lets it consume its taps, so tapping the message only
        // records analytics and does not trigger the row's click handling.
        holder.num_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's child views once per inflated layout so binding avoids repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView name;
        private TextView info;
        private TextView ins_desc2_tv;
        private TextView companyName;
        private TextView spread;
        private ImageView imageView;
        private TextView ins_tag1_tv;
        private TextView ins_tag2_tv;
        private ImageView prdShareIv;
        private TextView num_tv;
        private TextView prd_type_tv;
        private TextView money;//最高多少元
        private View picLayout;
        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.ins_title_tv);
            info = itemView.findViewById(R.id.ins_desc_tv);
            ins_desc2_tv = itemView.findViewById(R.id.ins_desc2_tv);
            ins_tag1_tv = itemView.findViewById(R.id.ins_tag1_tv);
            ins_tag2_tv = itemView.findViewById(R.id.ins_tag2_tv);
            companyName = itemView.findViewById(R.id.company_name_tv);
            imageView = itemView.findViewById(R.id.ins_iv);
            spread = itemView.findViewById(R.id.tg_fee_tv);
            prdShareIv = itemView.findViewById(R.id.prd_share_iv);
            num_tv = itemView.findViewById(R.id.num_tv);
            prd_type_tv = itemView.findViewById(R.id.prd_type_tv);
            money = itemView.findViewById(R.id.ins_amount_tv);
            picLayout = itemView.findViewById(R.id.pic_layout);
        }
    }

    ///私有内部类
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer position written at bind time and unboxed by the cast; it is
            // rewritten on every bind, so recycled views map to their current row.
            int pos = (int) v.getTag();
            JSONObject object = new JSONObject();
            try {
                object.put("insurance_name", list.get(pos).getProductname());
                object.put("insurance_type_name", list.get(pos).getComshortname());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isSearch) {
                JSONObject searchObject = new JSONObject();
                try {
                    searchObject.put("key_word", keywords);
                    searchObject.put("key_word_type", "推荐词");
                    // This is the zero-based adapter position, so the first result is 0.
                    searchObject.put("position_number", pos);
                    searchObject.put("insurance_name", list.get(pos).getProductname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Logged-out users go to login and the method returns before any server request, so no
            // product page opens.
            if (UserConfig.isLogout()) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            boolean bdt = "bdt".equals(list.get(pos).channel);
            // The page is opened asynchronously once the server replies.
            requestThird(list.get(pos).getProductcode());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Builds a filled rounded rectangle in backColor. The radii array holds x/y pairs for
     * top-left, top-right, bottom-right and bottom-left in that order, giving a 2dp top-left, 10dp
     * right-hand corners and a square bottom-left. There is no inner hole. The bounds start empty,
     * and a view using the drawable as its background sizes it when drawing.
     */
    private Drawable createDrawable(int backColor) {
        float[] leftInRadion = new float[8];
        float radius = DipUtil.dip2px(2);
        float radius1 = DipUtil.dip2px(10);
        leftInRadion[0] = radius;
        leftInRadion[1] = radius;
        leftInRadion[2] = radius1;
        leftInRadion[3] = radius1;
        leftInRadion[4] = radius1;
        leftInRadion[5] = radius1;
        leftInRadion[6] = 0;
        leftInRadion[7] = 0;
        RectF rectIn = new RectF(10, 10, 10, 10);
        RoundRectShape outerShape = new RoundRectShape(leftInRadion, null,
                null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(outerShape);
        shapeDrawable.getPaint().setColor(backColor);
        Rect pad = new Rect();
        pad.top = 0;
        pad.left = 0;
        pad.bottom = 0;
        pad.right = 0;
        shapeDrawable.setBounds(pad);
        return shapeDrawable;
    }

    /**
     * Gives the text before the last "元" an absolute size of 12dp (the second span argument marks
     * dip units), leaving the rest at the view's size. For "最高100元", lastIndexOf returns 5, so
     * "最高100" is resized and "元" is not. If "元" is absent (-1) or is the first character (0), the
     * whole string is resized. A null money throws.
     */
    private void initMoney(TextView tv, String money) {
        int moneystart = money.lastIndexOf("元");
        if (moneystart <= 0) {
            moneystart = money.length();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(money);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ssb.setSpan(ass, 0, moneystart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    /**
     * A null shareInfo only shows a toast. Otherwise the share URL gets the current user added or
     * replaced as the "user" parameter.
     */
    private void showChooseShareLayout(Context ctx, String productCode, DTOProductCenter.DTOShareInfo shareInfo) {
        if (shareInfo != null) {
            String url = CommonUtil.addOrReplaceUrlParam(shareInfo.shareurl, "user", UserConfig.getUser());

            if ("hc".equals(UserConfig.getUserSource())) {
                String code = UserConfig.getWelCode();
            }

        } else {
            ToastUtil.Toast("分享信息为空,无法分享");
        }
    }

    //请求第三方产品地址
    private void requestThird(String productCode) {
        ParamPrdUrl param = new ParamPrdUrl();
        param.productCode = productCode;
        // The product type is always sent as "A", whatever the item's agentMode.
        param.producttype = "A";
        ReqUtil.createRestAPI().requestPrdUrl(param).enqueue(new ZTNetCallBack<ResultH5Product>() {
            @Override
            public void onSuccess(final ResultH5Product resultH5Product) {
                // Returns silently when there is no context or the response has no data, so
                // nothing opens.
                if (context == null || resultH5Product.data == null) return;

                // Only the exact string "true" allows insuring; null or any other value shows a
                // notice dialog and no page opens.
                if (!"true".equals(resultH5Product.data.allowInsure)){
                    DialogUtil.showIOSStyleAlert(context, "知道了",
                            "本产品仅限恒远业务员投保，\n您尚未开通我司工号，请联系客服开通。",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                } else {
                    // When the server sends a message, the page opens only after the user taps the
                    // dialog's confirm button. The second button is only recorded, and the dialog
                    // closes itself after either callback.
                    if (!TextUtils.isEmpty(resultH5Product.data.msg)) {
                        showAlert(resultH5Product.data.msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // viewType "B" opens the JS-bridge web view, and any other value,
                                // including null, opens the plain WebView.
                                if ("B".equals(resultH5Product.data.viewType)) {
                                    String url = resultH5Product.data.url;
                                    // The user token is added as the "token" parameter only for
                                    // URLs on one particular domain; other URLs, including empty
                                    // or null ones, are passed on unchanged.
                                    if (!TextUtils.isEmpty(url) && url.contains("broker.example")) {
                                        url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                                    } else {
                                        url = resultH5Product.data.url;
                                    }
                                    Intent intent = new Intent(context, HBJSBridgeWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, WebViewActivity.class);
                                    if (!TextUtils.isEmpty(resultH5Product.data.url) && resultH5Product.data.url.contains("broker.example")) {
                                        intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(resultH5Product.data.url, "token", UserConfig.getUserToken()));
                                    } else {
                                        intent.putExtra("url", resultH5Product.data.url);
                                    }
                                    context.startActivity(intent);
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        // Same routing and token rule as the confirm callback above, used when
                        // there is no message to show first.
                        if ("B".equals(resultH5Product.data.viewType)) {
                            String url = resultH5Product.data.url;
                            Intent intent = new Intent(context, HBJSBridgeWebViewActivity.class);
                            if (!TextUtils.isEmpty(url) && url.contains("broker.example")) {
                                url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                            } else {
                                url = resultH5Product.data.url;
                            }
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            if (!TextUtils.isEmpty(resultH5Product.data.url) && resultH5Product.data.url.contains("broker.example")) {
                                intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(resultH5Product.data.url, "token", UserConfig.getUserToken()));
                            } else {
                                intent.putExtra("url", resultH5Product.data.url);
                            }
                            context.startActivity(intent);
                        }
                    }
                }
            }

            // Server failures and network errors leave the screen unchanged.
            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * Builds a dialog from a custom layout with message, cancel, confirm and modify buttons.
     * Cancel always just closes it. With no listener, cancel is hidden and confirm only closes.
     * Otherwise confirm runs the listener before closing. The modify button gets a handler only
     * when secondlistener is given. The result is stored in ad and shown.
     */
    protected void showAlert(String msg, final View.OnClickListener listener, final View.OnClickListener secondlistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_vertical_layout, null);
        final AlertDialog dialog = builder.setView(dialogView).create();
        TextView alertMessage = dialogView.findViewById(R.id.alert_message);
        alertMessage.setText(msg);
        TextView cancelBtn = dialogView.findViewById(R.id.alert_cancel);
        TextView okBtn = dialogView.findViewById(R.id.alert_ok);
        TextView modifyBtn = dialogView.findViewById(R.id.alert_modify);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (listener == null) {
            cancelBtn.setVisibility(View.GONE);
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        if (secondlistener != null) {
            modifyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    secondlistener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        ad = dialog;
        ad.show();

        // The window attributes are changed after show() so the dialog's window already exists
        // when its background and width are adjusted. The width becomes 80% of ZTApp.sWidth,
        // truncated to an int, so 1080 gives 864.
        WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        //设置背景透明
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置屏幕宽度
        lp.width = (int) (ZTApp.sWidth * 0.8);
        ad.getWindow().setAttributes(lp);
    }
}

/*
 * Binds insurance product rows in a list and, on a tap, asks the server where the product should
 * open. convert fills each row from a DTOHomePrd and wires a click that calls requestThird with
 * the product code. The asynchronous reply decides between a refusal alert, an optional
 * confirmation through showAlert, and launching one of two web view activities. isInsurerUrl
 * decides whether the user token is added to the target URL, so the token is only attached for the
 * matching host family.
 */
package com.lantania.zt.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.dto.DTOHomePrd;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.param.ParamPrdUrl;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultH5Product;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;
import java.util.Locale;

public class InsListAdapter extends BaseQuickAdapter<DTOHomePrd, BaseViewHolder>  {

    /**
     * Last dialog built by showAlert; only that method assigns it, and each call replaces the
     * previous reference.
     */
    private AlertDialog ad;

    public InsListAdapter(int layoutResId, @Nullable List<DTOHomePrd> data) {
        super(layoutResId, data);
    }

    /**
     * Returns true only when the URL's host, lowercased with the root locale, is exactly
     * insurer.example or ends with .insurer.example; empty input or a URL without a parsable host
     * gives false. For example, a host of Api.Insurer.Example becomes api.insurer.example and
     * passes, while notinsurer.example fails because the suffix check needs the leading dot.
     */
    private static boolean isInsurerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("insurer.example") || host.endsWith(".insurer.example");
    }

    @Override
    protected void convert(BaseViewHolder helper, final DTOHomePrd dtoInsItem) {
        // Rows are recycled, so the divider visibility is set in both branches; only the last row
        // hides it, and INVISIBLE keeps its space so row heights stay equal.
        if(helper.getAdapterPosition() == getItemCount()-1) {
            helper.getView(R.id.ins_divider).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.ins_divider).setVisibility(View.VISIBLE);
        }

        final View v = helper.getView(R.id.pic_layout);
        // Clips the picture container to 12dp rounded corners; the outline reads the view's
        // current size each time it is requested, so it follows later layout changes.
        v.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(12));
            }
        });
        v.setClipToOutline(true);

        helper.setText(R.id.ins_title_tv, dtoInsItem.productname);
        ImageView imageView = helper.getView(R.id.ins_iv);
        ImageLoadUtil.loadNormalImage(getContext(), dtoInsItem.productlistimg, imageView, R.drawable.icon_prd_default);
        helper.setText(R.id.company_name_tv, dtoInsItem.comshortname);
        helper.setText(R.id.ins_desc_tv, "" + dtoInsItem.contentone);
        helper.setText(R.id.ins_fee_tv, dtoInsItem.fee);
        // A fresh listener is set on every bind so it captures this row's item; the tap only
        // starts a network request, and any navigation happens later in its callback.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestThird(dtoInsItem.productcode);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Requests the launch URL for a product with the product type fixed to A and runs it
     * asynchronously. A missing context or data ends silently; allowInsure not equal to true shows
     * a refusal alert; otherwise an empty msg opens the page at once, while a non-empty msg is
     * first shown through showAlert. viewType B opens HBJSBridgeWebViewActivity, and any other
     * value opens WebViewActivity.
     */
    private void requestThird(String productCode) {
        ParamPrdUrl req = new ParamPrdUrl();
        req.productCode = productCode;
        req.producttype = "A";

        ReqUtil.createRestAPI().requestPrdUrl(req).enqueue(new ZTNetCallBack<ResultH5Product>() {

            @Override
            public void onSuccess(ResultH5Product result) {
                // The callback can arrive after the screen is gone, and without a context no
                // dialog or activity can be started.
                if(getContext() == null) {
                    return;
                }
                if(result.data == null) {
                    return;
                }
                // Compared with the literal string, so null or any value other than true counts as
                // not allowed; the alert's only button just records the click.
                if(!"true".equals(result.data.allowInsure)) {
                    DialogUtil.showIOSStyleAlert(getContext(), "知道了", "本产品仅限示例业务员投保，\n您尚未开通我司工号，请联系客服开通。", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    return;
                }
                // An empty or null msg means no confirmation is shown and navigation starts
                // directly.
                if (TextUtils.isEmpty(result.data.msg)) {
                    if("B".equals(result.data.viewType)) {
                        Intent intent = new Intent(getContext(), HBJSBridgeWebViewActivity.class);

                        String url = result.data.url;
                        // The user token is added or replaced as the token query parameter only
                        // for insurer hosts; other URLs pass through unchanged.
                        if(isInsurerUrl(url)) {
                            url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                        }

                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        if(isInsurerUrl(result.data.url)) {
                            intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
                        } else {
                            intent.putExtra("url", result.data.url);
                        }
                        getContext().startActivity(intent);
                    }
                } else {
                    // Shows msg; the ok listener repeats the same viewType and token routing as
                    // the direct branch, while the second listener only records the click before
                    // showAlert closes the dialog.
                    showAlert(result.data.msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("B".equals(result.data.viewType)) {
                                String url = result.data.url;
                                if(isInsurerUrl(url)) {
                                    url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                                }

                                Intent intent = new Intent(getContext(), HBJSBridgeWebViewActivity.class);
                                intent.putExtra("url", url);
                                getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                if(isInsurerUrl(result.data.url)) {
                                    intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
                                } else {
                                    intent.putExtra("url", result.data.url);
                                }
                                getContext().startActivity(intent);
                            }

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }

            // Server failures and network errors produce no feedback, so the tap has no visible
            // effect.
            @Override
            public void onFailed(String resultCode, String msg) {
            }

            @Override
            public void onNetError() {
            }
        });
    }

    /**
     * Shows a custom vertical dialog with msg, and cancel always just closes it. With a null
     * listener the cancel button is hidden and ok only closes; otherwise ok runs listener first
     * and then closes. The modify button is wired only when secondlistener is non-null, and then
     * runs it before closing.
     */
    protected void showAlert(String msg, final View.OnClickListener listener, final View.OnClickListener secondlistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_vertical_layout, null);
        final AlertDialog dialog = builder.setView(view).create();
        ((TextView) view.findViewById(R.id.alert_message)).setText(msg);
        TextView cancel = view.findViewById(R.id.alert_cancel);
        TextView ok = view.findViewById(R.id.alert_ok);
        TextView modify = view.findViewById(R.id.alert_modify);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (listener == null) {
            cancel.setVisibility(View.GONE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        if(secondlistener != null) {
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondlistener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // Window changes are applied after show(); the transparent background leaves only the
        // inflated layout's own background visible.
        ad = dialog;
        ad.show();
        WindowManager.LayoutParams p = ad.getWindow().getAttributes();
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Width is 80 percent of ZTApp.sWidth, truncated to an int; for example, 1080 becomes 864
        // pixels.
        p.width = (int) (ZTApp.sWidth * 0.8);
        ad.getWindow().setAttributes(p);
    }

}

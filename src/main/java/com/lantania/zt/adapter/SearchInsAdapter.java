/*
 * Lists searched insurance products in a RecyclerView and, when a row is tapped, asks the server
 * for that product's page address before opening it. onBindViewHolder fills each row from a
 * DTOHomePrd and attaches a click listener. That listener calls requestThird with the product code
 * and logs a search click with the keywords, source and row position. requestThird's reply decides
 * the outcome: a single-button notice when insuring is not allowed, a confirm dialog built by
 * showAlert when the reply carries a message, or otherwise a direct start of one of two web view
 * activities. The one context given to the constructor is shared by row inflation, dialogs and
 * activity launches.
 */
package com.lantania.zt.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchInsAdapter extends RecyclerView.Adapter<SearchInsAdapter.SHolder> {


    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Backing list read by position and held as passed; a null list makes getItemCount report zero
     * rows.
     */
    private List<DTOHomePrd> mData;
    /**
     * keywords and source are sent unchanged with every click-tracking call from this adapter.
     */
    private String keywords;
    private String source;

    public SearchInsAdapter(Context context, List<DTOHomePrd> data, String keywords, String source) {
        this.mCtx = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(this.mCtx);
        this.keywords = keywords;
        this.source = source;
    }

    @NonNull
    @Override
    public SHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SHolder(mInflater.inflate(R.layout.list_item_ins_ver, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SHolder holder, final int position) {
        final DTOHomePrd dto = mData.get(position);
        // Only the last row hides its divider. The else branch is needed because holders are
        // recycled, and a holder that last showed the final row would otherwise keep its divider
        // hidden when reused further up.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        View picLayout = holder.itemView.findViewById(R.id.pic_layout);
        // Clips the picture container to a rounded rectangle with a 12 dp radius; the outline is
        // computed from the view's current width and height, so it follows the laid-out size.
        picLayout.setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(12));
            }
        });
        picLayout.setClipToOutline(true);
        holder.titleTv.setText(dto.productname);
        ImageLoadUtil.loadNormalImage(mCtx, dto.productlistimg, holder.insIv, R.drawable.icon_prd_default);
        holder.cnameTv.setText(dto.comshortname);
        holder.descTv.setText(dto.contentone);
        holder.feeTv.setText(dto.fee);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page request starts before tracking; position is the bind-time position sent
                // as a decimal string, so row 3 is sent as "3".
                requestThird(dto.productcode);
                List<String> labels = new ArrayList<>();
                labels.add("产品");
                AnalysisUtil.trackSearchClick(keywords, labels, source, position + "", dto.productname);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }



    /**
     * Requests the page address for productCode with product type fixed to "A", then routes on the
     * reply. The failure and network-error callbacks do nothing, so in those cases the tap has no
     * visible effect.
     */
    private void requestThird(final String productCode) {
        ParamPrdUrl param = new ParamPrdUrl();
        param.productCode = productCode;
        param.producttype = "A";
        ReqUtil.createRestAPI().requestPrdUrl(param).enqueue(new ZTNetCallBack<ResultH5Product>() {
            @Override
            public void onSuccess(final ResultH5Product result) {
                // Every branch below needs the context to show a dialog or start an activity, and
                // the screen may have been left while the reply was on its way.
                if (mCtx == null || (mCtx instanceof Activity && ((Activity) mCtx).isFinishing())) return;
                  // Anything but the exact string "true" in allowInsure, null included, counts as
                  // not allowed and shows a fixed notice whose button handler only records the
                  // click.
                  if (!"true".equals(result.data.allowInsure)) {
                       DialogUtil.showIOSStyleAlert(mCtx, "知道了", "本产品仅限示例业务员投保，\n您尚未开通我司工号，请联系客服开通。", new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               SensorsDataAutoTrackHelper.trackViewOnClick(v);
                           }
                       } );
                } else {
                    // A null or empty msg opens the page at once; otherwise the same routing runs
                    // only after the user confirms in the dialog from showAlert.
                    if (TextUtils.isEmpty(result.data.msg)) {
                        // viewType "B" opens the JS bridge web view; any other value, null
                        // included, opens the plain web view.
                        if ("B".equals(result.data.viewType)) {
                            String url = result.data.url;
                            if (!TextUtils.isEmpty(url)) {
                                // The token is added only to a non-empty url, so an empty or null
                                // url reaches the activity unchanged.
                                url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                            }
                            Intent intent = new Intent(mCtx, HBJSBridgeWebViewActivity.class);
                            intent.putExtra("url", url);
                            mCtx.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mCtx, WebViewActivity.class);
                            // The plain web view gets the user token only when the url contains
                            // one particular host string; every other url is passed on exactly as
                            // received.
                            if(!TextUtils.isEmpty(result.data.url)&&result.data.url.contains("brokerapp.example")){
                                intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
                            }else{
                                intent.putExtra("url", result.data.url);
                            }
                            mCtx.startActivity(intent);
                        }
                    } else {
                        // The confirm handler repeats the routing of the branch above, so a change
                        // to one copy has to be made in the other as well.
                        showAlert(result.data.msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if ("B".equals(result.data.viewType)) {
                                    String url = result.data.url;
                                    if (!TextUtils.isEmpty(url)) {
                                        url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                                    }
                                    Intent intent = new Intent(mCtx, HBJSBridgeWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    mCtx.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mCtx, WebViewActivity.class);
                                    if(!TextUtils.isEmpty(result.data.url)&&result.data.url.contains("brokerapp.example")){
                                        intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
                                    }else {
                                        intent.putExtra("url", result.data.url);
                                    }
                                    mCtx.startActivity(intent);
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(String msgCode, String msg) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * Holds the dialog most recently shown. Each button handler cancels its own dialog.
     */
    private AlertDialog ad;

    /**
     * Builds and shows a custom dialog with message, cancel, ok and modify views. With listener
     * null the cancel button is hidden and ok just closes the dialog. Otherwise ok runs listener
     * first and cancels afterwards, so the listener runs while the dialog is still open. modify
     * gets a handler only when secondlistener is non-null.
     */
    protected void showAlert(String msg, final View.OnClickListener listener, final View.OnClickListener secondlistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        View v = LayoutInflater.from(mCtx).inflate(R.layout.alert_dialog_vertical_layout, null);
        final AlertDialog dialog = builder.setView(v).create();
        TextView alertMsgTv = v.findViewById(R.id.alert_message);
        alertMsgTv.setText(msg);
        TextView cancelTv = v.findViewById(R.id.alert_cancel);
        TextView okTv = v.findViewById(R.id.alert_ok);
        TextView modifyTv = v.findViewById(R.id.alert_modify);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (listener == null) {
            cancelTv.setVisibility(View.GONE);
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        if (secondlistener != null) {
            modifyTv.setOnClickListener(new View.OnClickListener() {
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
        // The window is adjusted after show(). A transparent background lets the layout's own
        // shape show, and the width is 80 percent of ZTApp.sWidth truncated to an int, so 1080
        // gives 864.
        WindowManager.LayoutParams params = ad.getWindow().getAttributes();
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = (int) (ZTApp.sWidth * 0.8);
        ad.getWindow().setAttributes(params);
    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated so that binding needs no
     * lookups.
     */
    public static class SHolder extends RecyclerView.ViewHolder {
        public ImageView insIv;
        public TextView titleTv;
        public TextView cnameTv;
        public TextView descTv;
        public TextView desc2Tv;
        public TextView feeTv;
        public View divider;

        public SHolder(@NonNull View itemView) {
            super(itemView);
            insIv = itemView.findViewById(R.id.ins_iv);
            titleTv = itemView.findViewById(R.id.ins_title_tv);
            cnameTv = itemView.findViewById(R.id.company_name_tv);
            descTv = itemView.findViewById(R.id.ins_desc_tv);
            desc2Tv = itemView.findViewById(R.id.ins_desc2_tv);
            feeTv = itemView.findViewById(R.id.ins_fee_tv);
            divider = itemView.findViewById(R.id.ins_divider);
        }
    }
}

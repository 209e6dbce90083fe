/*
 * Banner adapter that binds each DTOBanner's imageUrl into the holder's ImageView through
 * ImageLoadUtil, with R.drawable.icon_prd_default as the default drawable. When isRound is set, it
 * uses the overload that takes CORNER_RADIUS.
 */
package com.lantania.zt.adapter;

import android.content.Context;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.dto.DTOBanner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 首页/保险/健康/我的 轮播图适配器: 每页一张图 (DTOBanner.imageUrl).
 * 点击由 Banner.setOnBannerListener 处理.
 */
public class HomeImageAdapter extends BannerImageAdapter<DTOBanner> {

    /**
     * 圆角半径 (dp)
     */
    private static final int CORNER_RADIUS = 8;

    private final Context mContext;
    private final boolean mIsRound;

    /**
     * @param datas   轮播数据, 可为 null
     * @param isRound 是否圆角显示
     */
    public HomeImageAdapter(Context context, List<DTOBanner> datas, boolean isRound) {
        super(datas);
        mContext = context;
        mIsRound = isRound;
    }

    @Override
    public void onBindView(BannerImageHolder holder, DTOBanner data, int position, int size) {
        // A null context from the constructor is tolerated by falling back to the image view's own
        // context.
        Context ctx = mContext != null ? mContext : holder.imageView.getContext();
        // A null item gives a null URL, which is passed straight to ImageLoadUtil, so what appears
        // then is up to that helper and the default drawable.
        String url = data == null ? null : data.imageUrl;
        if (mIsRound) {
            ImageLoadUtil.loadNormalImage(ctx, url, holder.imageView, R.drawable.icon_prd_default, CORNER_RADIUS);
        } else {
            ImageLoadUtil.loadNormalImage(ctx, url, holder.imageView, R.drawable.icon_prd_default);
        }
    }
}

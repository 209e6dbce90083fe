/*
 * Declares every HTTP endpoint the app calls as a Retrofit method, which ReqUtil turns into live
 * implementations. Each method returns a Call that sends nothing until execute or enqueue is
 * invoked, for example with a ZTNetCallBack, and a Call can run only once, so a retry needs clone.
 * Objects marked @Body are serialized by whatever converter the Retrofit instance was built with;
 * methods without a parameter send a POST with no body. Every path starts with a slash, so
 * Retrofit resolves it against the host of the base URL and drops any path segment the base URL
 * carries.
 */
package com.lantania.zt.request;

import com.lantania.zt.param.ParamBindEmail;
import com.lantania.zt.param.ParamBindManager;
import com.lantania.zt.param.ParamBindWx;
import com.lantania.zt.param.ParamCheckRegiste;
import com.lantania.zt.param.ParamFanKui;
import com.lantania.zt.param.ParamFindPass;
import com.lantania.zt.param.ParamHomeNews;
import com.lantania.zt.param.ParamHomePrd;
import com.lantania.zt.param.ParamLogin;
import com.lantania.zt.param.ParamModifyMobile;
import com.lantania.zt.param.ParamMsgDetail;
import com.lantania.zt.param.ParamMsgList;
import com.lantania.zt.param.ParamMyReply;
import com.lantania.zt.param.ParamPrdUrl;
import com.lantania.zt.param.ParamProductCenter;
import com.lantania.zt.param.ParamRealNameAuth;
import com.lantania.zt.param.ParamRegiste;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.param.ParamSearch;
import com.lantania.zt.param.ParamSetMsgRead;
import com.lantania.zt.param.ParamSmsLogin;
import com.lantania.zt.param.ParamStartSearch;
import com.lantania.zt.param.ParamUpdate;
import com.lantania.zt.param.ParamUpdateHead;
import com.lantania.zt.param.ParamUploadIcon;
import com.lantania.zt.param.ParamUploadOcr;
import com.lantania.zt.param.ParamValidSms;
import com.lantania.zt.param.ParamWxLogin;
import com.lantania.zt.result.ResultAdv;
import com.lantania.zt.result.ResultAppUpdate;
import com.lantania.zt.result.ResultBindWx;
import com.lantania.zt.result.ResultBoolean;
import com.lantania.zt.result.ResultH5Product;
import com.lantania.zt.result.ResultHealthData;
import com.lantania.zt.result.ResultHomeData;
import com.lantania.zt.result.ResultHomeNews;
import com.lantania.zt.result.ResultHomePrd;
import com.lantania.zt.result.ResultHotWords;
import com.lantania.zt.result.ResultImgCode;
import com.lantania.zt.result.ResultInitConfig;
import com.lantania.zt.result.ResultInsHomeData;
import com.lantania.zt.result.ResultLogin;
import com.lantania.zt.result.ResultManagerInfo;
import com.lantania.zt.result.ResultMineData;
import com.lantania.zt.result.ResultMineInfo;
import com.lantania.zt.result.ResultMsgDetail;
import com.lantania.zt.result.ResultMsgList;
import com.lantania.zt.result.ResultMyReply;
import com.lantania.zt.result.ResultOcr;
import com.lantania.zt.result.ResultProduct;
import com.lantania.zt.result.ResultProductCondition;
import com.lantania.zt.result.ResultRealNameStatus;
import com.lantania.zt.result.ResultRealnameInfo;
import com.lantania.zt.result.ResultSearch;
import com.lantania.zt.result.ResultStarsProduct;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.result.ResultUnRead;
import com.lantania.zt.result.ResultUploadIcon;
import com.lantania.zt.result.ResultValidSms;
import com.lantania.zt.result.ResultWxLogin;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * One interface serves all three ReqUtil factories, so any method can be invoked on any instance,
 * and each path is resolved only against the host that instance was built for: requestUpload
 * reaches the OCR path only when called on the createOcrFileAPI instance, while the /api routes
 * resolve against the rest or file base URL. requestIfRealName and requestRealNameInfo post to the
 * same realNameDetail path but parse the reply into different result classes, so a change to that
 * reply's format affects both. requestLoadingAd and requestPopAd differ only in the final path
 * letter, A versus B.
 */
public interface RequestAPI {
    //初始化配置
    @POST("/api/app/config")
    Call<ResultInitConfig> requestAppConfig();

    //图形验证码
    @GET("/randomImage")
    Call<ResultImgCode> requestImgCode();

    //加载页广告
    @POST("/api/advertManager/queryAdvert/A")
    Call<ResultAdv> requestLoadingAd();

    //广告对话框广告
    @POST("/api/advertManager/queryAdvert/B")
    Call<ResultAdv> requestPopAd();

    //检查APP更新
    @POST("/api/app/checkVersion")
    Call<ResultAppUpdate> requestAppUpdate(@Body ParamUpdate param);

    //发送短信验证码
    @POST("/api/sms/sendCode")
    Call<ResultString> requestMsgCode(@Body ParamSMSCode param);

    //查询产品列表
    @POST("/api/product/list")
    Call<ResultProduct> requestPrdList(@Body ParamProductCenter param);

    //注册
    @POST("/api/user/register")
    Call<ResultLogin> requestRegiste(@Body ParamRegiste param);

    //密码登录
    @POST("/api/user/login")
    Call<ResultLogin> requestLogin(@Body ParamLogin param);

    //登出
    @POST("/api/user/logout")
    Call<ResultString> requestLogout();

    //短信登录
    @POST("/api/user/smslogin")
    Call<ResultLogin> requestSmsLogin(@Body ParamSmsLogin param);

    //验证注册
    @POST("/api/user/checkPhone")
    Call<ResultBoolean> requestChekRegiste(@Body ParamCheckRegiste param);

    //首页数据
    @POST("/api/home/index")
    Call<ResultHomeData> requestHomeData();

    //我的理财
    @POST("/api/myhome/index")
    Call<ResultMineData> requestMineData();

    //首页产品列表
    @POST("/api/home/productlist")
    Call<ResultHomePrd> requestHomePrd(@Body ParamHomePrd paramHomePrd);

    //首页资讯
    @POST("/api/news/list")
    Call<ResultHomeNews> requestHomeNews(@Body ParamHomeNews paramHomeNews);

    //找回密码
    @POST("/api/user/resetComfirmPassword")
    Call<ResultString> requestFindPass(@Body ParamFindPass param);

    //找回密码，校验短信参数
    @POST("/api/user/resetPassword")
    Call<ResultValidSms> requestValidSms(@Body ParamValidSms param);


    //更新头像
    @POST("/api/user/updateHeadPic")
    Call<ResultString> requestUpdateHead(@Body ParamUpdateHead param);


    //上传图片
    @POST("/api/attach/upload")
    Call<ResultUploadIcon> requestUploadIcon(@Body ParamUploadIcon param);

    //修改手机号参数
    @POST("/api/user/modifyPhone")
    Call<ResultString> requestModifyMobile(@Body ParamModifyMobile param);

    //绑定email参数
    @POST("/api/user/updateEmail")
    Call<ResultString> requestBindEmail(@Body ParamBindEmail param);

    //查询实名认证状态
    @POST("/api/user/realNameDetail")
    Call<ResultRealNameStatus> requestIfRealName();

    //实名认证
    @POST("/api/user/realNameAuth")
    Call<ResultString> requestRealNameAuth(@Body ParamRealNameAuth param);

    //实名认证结果
    @POST("/api/user/realNameDetail")
    Call<ResultRealnameInfo> requestRealNameInfo();

    //我的掌管家信息
    @POST("/api/hxUser/myManager")
    Call<ResultManagerInfo> requestBindManagerInfo();

    //绑定掌管家
    @POST("/api/hxUser/bingManager")
    Call<ResultString> requestBindManager(@Body ParamBindManager param);

    //反馈列表
    @POST("/api/feedback/list")
    Call<ResultMyReply> requestMyFeedBack(@Body ParamMyReply param);

    //反馈提交
    @POST("/api/feedback/send")
    Call<ResultString> requestUploadFeed(@Body ParamFanKui param);

    //热搜词
    @POST("/api/product/getHotSearch")
    Call<ResultHotWords> requestHotWords();

    //搜索
    @POST("/api/home/query")
    Call<ResultSearch> requestSearch(@Body ParamSearch param);

    //关注产品
    @POST("/api/product/getFocusProduct")
    Call<ResultStarsProduct> requestStarPrd(@Body ParamStartSearch param);

    //H5产品地址
    @POST("/api/product/third")
    Call<ResultH5Product> requestPrdUrl(@Body ParamPrdUrl param);

    /**
     * Posts with no body to /api/product/home and parses the reply as ResultInsHomeData; this
     * route sits under /api/product beside the list, conditions and hot-search routes, and its
     * reply class is separate from the ResultHomeData used by requestHomeData.
     */
    @POST("/api/product/home")
    Call<ResultInsHomeData> requestHomeIns();

    /**
     * Posts with no body to /api/health/home, the only route under /api/health here, and parses
     * the reply into ResultHealthData; as with every body-less method, the returned Call must
     * still be executed or enqueued before any request leaves.
     */
    @POST("/api/health/home")
    Call<ResultHealthData> requestHomeHealth();

    //消息中心，未读消息数量
    @POST("/api/message/unReadNum")
    Call<ResultUnRead> requestUnReadCount();

    //消息中心，消息列表
    @POST("/api/message/myMessage")
    Call<ResultMsgList> requestMsgList(@Body ParamMsgList param);

    //消息中心，消息详情
    @POST("/api/message/getOneMessage")
    Call<ResultMsgDetail> requestMsgDetail(@Body ParamMsgDetail param);

    //消息中心，设为已读
    @POST("/api/message/read")
    Call<ResultString> requestMsgRead(@Body ParamSetMsgRead param);

    //上传身份证ocr
    @POST("/faceid/v3/ocridcard")
    Call<ResultOcr> requestUpload(@Body ParamUploadOcr param);

    //产品中心 -> 产品列表的查询条件
    @POST("/api/product/conditions")
    Call<ResultProductCondition> requestPrdCondition();

    //微信登录
    @POST("/api/user/wxlogin")
    Call<ResultWxLogin> requestWxLogin(@Body ParamWxLogin param);

    //绑定微信
    @POST("/api/user/bindWx")
    Call<ResultBindWx> requestBindWx(@Body ParamBindWx param);

    //解绑微信
    @POST("/api/user/unbindWx")
    Call<ResultString> requestUnBindWx();

    //查询首页我的信息
    @POST("/api/home/myHome")
    Call<ResultMineInfo> requestHomeMine();
}

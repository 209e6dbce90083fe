package com.lantania.zt.dto;

/**
 * 窗口类型广告
 */
public class DTOAd {
    public String pictureurl;       // 图片地址
    public String jumpurl;       // 跳转地址
    public String showOrder;     // 展示顺序
    public boolean isNeedLogin;    // 是否需要登录
    public boolean needAuthStatus; // 是否需要实名认证
    public int winOpenRule;       // 打开广告窗口的规则
    public int winOpenRuleSec;       // 打开广告窗口的规则
}

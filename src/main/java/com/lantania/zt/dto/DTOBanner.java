/*
 * One banner item: its name, image, click-through link and the login and real-name flags for
 * opening it.
 */
package com.lantania.zt.dto;

/**
 * Banner的具体item信息
 */
public class DTOBanner {
    public String name;     // Banner名称
    public String imageUrl; // 图片链接
    public String linkUrl;  // 点击banner后跳转的链接
    public boolean isNeedLogin;
    public boolean needAuthStatus;
}

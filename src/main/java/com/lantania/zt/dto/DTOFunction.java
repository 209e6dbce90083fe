package com.lantania.zt.dto;

/**
 * 快捷功能菜单
 * menukey:菜单编码
 * title：  标题
 * url:    链接
 * icon:   icon图标
 * optType:权限,1需要登陆 2需要权限
 * isNeedLogin 是否需要登录
 */
public class DTOFunction {
    public String menukey;
    public String title;
    public String url;
    public String icon;
    public String optType;
    public boolean isNeedLogin;
}

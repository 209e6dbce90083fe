package com.lantania.zt.dto;

/**
 * 首页中4个生意模块
 * name        模块名称
 * code        模块编码
 * icon        icon图标
 */
public class DTOHomeGroup {
    public String name;
    public String code;
    public String icon;
}

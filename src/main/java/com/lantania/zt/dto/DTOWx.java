package com.lantania.zt.dto;

/**
 *       ztLoginToken     varchar 系统登录的token
 *       ztLoginCode      int 系统登录成功与否 0：成功 1：失败 -1：登录异常
 *       userShareCode   	varchar 用户分享存在的关系号
 *       openid           varchar 微信openId
 *       nickName         varchar 用户名
 *       headImgUrl       varchar 微信头像地址
 */
public class DTOWx {

    public String ztLoginToken;
    public int ztLoginCode;
    public String userShareCode;
    public String openid;
    public String nickName;
    public String headImgUrl;
}

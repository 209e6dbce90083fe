package com.lantania.zt.dto;

/**
 * 首页中3大优品
 * comname        公司全称
 * comshortname   公司简称
 * productcode    产品编号
 * productname    产品名称
 * productlistimg 产品图
 * fee            保费
 * contentone     保障1
 * contenttwo     保障2
 * contentthree   保障3
 * apiurl         客户端
 * apitype        客户端类型
 * tuiguangfei	  推广费
 */
public class DTOHomePrd {
    public String comname;
    public String comshortname;
    public String feature_tag1;
    public String feature_tag2;
    public String feature_desc;
    public String productlistimg;
    public String productcode;
    public String productname;
    public String fee;
    public String image;
    public String apiurl;
    public String apitype;
    public String tuiguangfei;
    public String tag;
    public String corner;
    public String contentone;
    public String contenttwo;
    public String contentthree;
    public String agentMode;//产品代理类型 0开放代理，1白名单代理
    public String insureage;//产品保险年龄
    public String isplanbook;//产品否投保计划书
    public String channel;//代理人渠道类型
    public String jbzbMessage;//达成30%,80%话术
    public String islist_rec;//是否为消息列表推荐产品ID
    public boolean allowShare;//是否允许分享
    public String groupTypeName;
}

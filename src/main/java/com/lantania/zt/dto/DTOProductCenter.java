/*
 * Product card for the product center, with display fields, an optional sharing record and a list
 * of rate rows. Most fields are public, but the core product fields (code, name, pictures, fee,
 * contents, company names, promotion fee and api fields) are private and read through getters. Of
 * these, only productlistimg has a setter in this class.
 */
package com.lantania.zt.dto;

import java.util.List;

public class DTOProductCenter {

    /**
     * Sharing record attached to a product through shareinfo: creator and updater ids and times,
     * plus the title, subtitle, type, photo, item, link and remark used for the share.
     */
    public static class DTOShareInfo {
        public int id;
        public int createuser;
        public String createtime;
        public int updateuser;
        public String updatetime;
        public String sharetitle;
        public String sharesecondtitle;
        public String sharetype;
        public String sharephoto;
        public String shareitem;
        public String shareurl;
        public String shareremark;
    }

    public boolean allowShare;
    public DTOShareInfo shareinfo;
    private String productlistimg;
    private String productcode;
    private String productname;
    private String compicture;
    private String contentthree;
    private String contenttwo;
    private String contentone;
    private String fee;
    private String comshortname;
    private String comname;
    private String tuiguangfei;
    private String apiurl;
    private String apitype;

    public String corner;
    public String feature_tag1;
    public String feature_tag2;
    public String feature_desc;
    //代理模式
    public String agentMode;
    //参保年龄
    public String insureage;
    //产品渠道
    public String channel;
    //红点
    public String islist_rec;
    //基本版3%代理标题
    public boolean jbzbMutiProduct;
    public String jbzbMessage;
    /**
     * Rows of DataRateInfo, each holding renewal years, a product name, a numeric rate and an area
     * name.
     */
    public List<DataRateInfo> jbzbRateList;

    public String corner_color;

    /**
     * 年化率
     */
    public static class DataRateInfo{
        /**
         * 续保年数
         */
        public String renewalYears;
        /**
         * 产品名称
         */
        public String productName;
        /**
         * 年化率
         */
        public double rate;
        /**
         * 增加额度
         */
        public String areaName;
    }

    /**
     * Each getter returns its private field unchanged; none of them computes or defaults a value.
     */
    public String getApitype() {
        return apitype;
    }

    public String getApiurl() {
        return apiurl;
    }

    public String getProductlistimg() {
        return productlistimg;
    }

    /**
     * The only setter on the class; it replaces the list image path.
     */
    public void setProductlistimg(String productlistimg) {
        this.productlistimg = productlistimg;
    }

    public String getProductcode() {
        return productcode;
    }

    public String getContentthree() {
        return contentthree;
    }

    public String getContenttwo() {
        return contenttwo;
    }

    public String getFee() {
        return fee;
    }


    public String getProductname() {
        return productname;
    }

    public String getContentone() {
        return contentone;
    }

    public String getComname() {
        return comname;
    }

    public String getComshortname() {
        return comshortname;
    }

    public String getCompicture() {
        return compicture;
    }

    public String getTuiguangfei() {
        return tuiguangfei;
    }


}

/*
 * Request body for requestPrdList: paging and search strings plus a list of keyed conditions, each
 * holding a list of codes.
 */
package com.lantania.zt.param;

import java.util.List;

/**
 * 产品中心参数
 */

public class ParamProductCenter {
    public String page;
    public String pageSize;
    public String searchname;
    /**
     * Defaults to "total", so a request that never sets listype still sends that value.
     */
    public String listype = "total";
    public String producttype;
    public List<Condition> querycondition;

    public static class Condition {
        public String key;
        public List<ValueData> value;
    }

    public static class ValueData {
        public String code;

        public ValueData(String code) {
            this.code = code;
        }
    }
}

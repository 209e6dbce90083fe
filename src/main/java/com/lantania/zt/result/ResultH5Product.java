/*
 * Response wrapper whose data object holds an H5 product's url, allowInsure flag, msg and
 * viewType.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultH5Product extends BaseResult {

    /**
     * data : {"allowInsure":"true","url":"https://www.baidu.com/"}
     */

    public H5Product data;

    /**
     * Every field is a String, so allowInsure must be compared as text such as "true", not as a
     * boolean.
     */
    public static class H5Product {
        /**
         * allowInsure : true
         * url : https://www.baidu.com/
         */

        public String allowInsure;
        public String url;
        public String msg;
        public String viewType;
    }
}

/*
 * Response wrapper for real-name details; authStatus is a String, so status values like the sample
 * 2 are compared as text.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultRealnameInfo extends BaseResult {

    /**
     * authStatus : 2
     * cardNo :
     * mobile :
     * name :
     */

    public RealNameInfo data;

    public static class RealNameInfo {
        public String authStatus;
        public String cardNo;
        public String mobile;
        public String name;
    }
}

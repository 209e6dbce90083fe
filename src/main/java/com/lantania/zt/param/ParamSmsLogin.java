/*
 * Request body for requestSmsLogin: mobile, code and wxopenid.
 */
package com.lantania.zt.param;

/**
 * 短信登录
 */

public class ParamSmsLogin {
    public String mobile;
    public String code;
    public String wxopenid;
}

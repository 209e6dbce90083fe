/*
 * Request body for requestModifyMobile: the current mobile, newmobile and code.
 */
package com.lantania.zt.param;

/**
 * 修改手机号参数
 */

public class ParamModifyMobile {
    public String mobile;
    public String newmobile;
    public String code;
}

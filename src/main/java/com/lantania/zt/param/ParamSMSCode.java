/*
 * Request body for requestMsgCode: the target mobile plus sid and randomCode.
 */
package com.lantania.zt.param;

public class ParamSMSCode {
    public String mobile;
    public String sid;
    public String randomCode;
}

/*
 * Request body for requestValidSms, pairing a mobile number with its code.
 */
package com.lantania.zt.param;

public class ParamValidSms {
    public String mobile;
    public String code;
}

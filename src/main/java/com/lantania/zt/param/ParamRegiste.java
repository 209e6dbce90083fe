/*
 * Request body for requestRegiste: mobile, password, code, shareCode and activetyId.
 */
package com.lantania.zt.param;

public class ParamRegiste {
    public String mobile;
    public String password;
    public String code;
    public String shareCode;
    public String activetyId;
}

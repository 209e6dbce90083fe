/*
 * Request body for requestFindPass: uuid, mobile, password and comfirmpassword.
 */
package com.lantania.zt.param;

/**
 * 找回密码
 */

public class ParamFindPass {
    public String uuid;
    public String mobile;
    public String password;
    public String comfirmpassword;
}

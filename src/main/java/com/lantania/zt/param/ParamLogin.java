/*
 * Request body for requestLogin, holding the mobile and password for password login.
 */
package com.lantania.zt.param;

/**
 * 密码登录
 */

public class ParamLogin {
    public String mobile;
    public String password;
}

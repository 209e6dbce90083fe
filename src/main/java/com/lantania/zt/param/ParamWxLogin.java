/*
 * Request body for requestWxLogin, carrying a single code string.
 */
package com.lantania.zt.param;

public class ParamWxLogin {
    public String code;
}

/*
 * Request body for requestChekRegiste, carrying the phone number to check.
 */
package com.lantania.zt.param;

/**
 * 校验注册
 */

public class ParamCheckRegiste {
    public String phone;
}

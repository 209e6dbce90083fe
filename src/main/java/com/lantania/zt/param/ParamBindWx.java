/*
 * Request body for requestBindWx, carrying the wxopenid value to bind.
 */
package com.lantania.zt.param;

/**
 * 绑定微信
 */

public class ParamBindWx {
    public String wxopenid;
}

/*
 * Request body for requestBindEmail, carrying the email address to set.
 */
package com.lantania.zt.param;

/**
 * 绑定邮箱
 */

public class ParamBindEmail {
    public String email;
}

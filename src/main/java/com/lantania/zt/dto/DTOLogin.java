/*
 * Login result: the session token, the share code and a numeric login code.
 */
package com.lantania.zt.dto;

public class DTOLogin {
    public String ztLoginToken;
    public String userShareCode;
    public int ztLoginCode;
}

/*
 * Request body for requestHomePrd, carrying the ztappgroup value as a string.
 */
package com.lantania.zt.param;

public class ParamHomePrd {
    public String ztappgroup;
}

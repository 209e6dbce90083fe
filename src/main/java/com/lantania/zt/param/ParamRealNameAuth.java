/*
 * Request body for requestRealNameAuth, carrying cardNo and name.
 */
package com.lantania.zt.param;

public class ParamRealNameAuth {
    public String cardNo;
    public String name;
}

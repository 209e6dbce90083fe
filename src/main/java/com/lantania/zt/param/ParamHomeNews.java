/*
 * Request body for requestHomeNews; page, pageSize and folder are all sent as strings.
 */
package com.lantania.zt.param;

public class ParamHomeNews {
    public String page;
    public String pageSize;
    public String folder;
}

/*
 * Request body for requestMsgList: mtype plus integer pageNo and pageSize.
 */
package com.lantania.zt.param;

public class ParamMsgList {
    public String mtype;
    public int pageNo;
    public int pageSize;
}

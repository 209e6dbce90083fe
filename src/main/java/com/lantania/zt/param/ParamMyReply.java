/*
 * Request body for requestMyFeedBack, holding integer pageNo and pageSize for paging.
 */
package com.lantania.zt.param;

public class ParamMyReply {
    public int pageNo;
    public int pageSize;
}

/*
 * Request body for requestUploadFeed, holding feedback content plus a contact value.
 */
package com.lantania.zt.param;

/**
 * 反馈
 */

public class ParamFanKui {
    public String content;
    public String contact;
}

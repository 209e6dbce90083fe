/*
 * Request body for requestMsgDetail, selecting one message by its integer id.
 */
package com.lantania.zt.param;

public class ParamMsgDetail {
    public int messageId;
}

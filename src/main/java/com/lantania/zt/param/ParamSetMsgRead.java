/*
 * Request body for requestMsgRead, marking one message read by integer id.
 */
package com.lantania.zt.param;

public class ParamSetMsgRead {
    public int messageId;
}

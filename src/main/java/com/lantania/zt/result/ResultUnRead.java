/*
 * Response wrapper whose data is an unread message count as int.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultUnRead extends BaseResult {
    public int data;
    //未读消息 data 0
}

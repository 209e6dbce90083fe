/*
 * Response wrapper for calls whose data is a single string.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultString extends BaseResult {
    public String data;
}

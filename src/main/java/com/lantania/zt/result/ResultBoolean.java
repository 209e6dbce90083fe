/*
 * Response wrapper carrying one boolean in data alongside the BaseResult fields.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultBoolean extends BaseResult {
    public boolean data;
}

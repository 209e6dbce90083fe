/*
 * Response wrapper whose data is a single DTORealNameInfo real-name record.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTORealNameInfo;

/**
 * 实名认证
 */
public class ResultRealNameStatus extends BaseResult {
    public DTORealNameInfo data;
}

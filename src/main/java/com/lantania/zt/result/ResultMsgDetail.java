/*
 * Response wrapper whose data is one DTOMsgDetail message detail record.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOMsgDetail;

public class ResultMsgDetail extends BaseResult {
    public DTOMsgDetail data;
}

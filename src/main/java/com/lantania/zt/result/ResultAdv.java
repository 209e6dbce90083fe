/*
 * Response wrapper whose data field carries the list of DTOAd entries.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOAd;

import java.util.List;

/**
 * 广告
 */

public class ResultAdv extends BaseResult {
    public List<DTOAd> data;
}

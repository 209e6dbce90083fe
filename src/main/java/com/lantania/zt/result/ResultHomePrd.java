/*
 * Response wrapper whose data is a list of DTOHomePrd entries for the home feed.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOHomePrd;

import java.util.List;

/**
 * 首页聚合信息流
 */
public class ResultHomePrd extends BaseResult {
    public List<DTOHomePrd> data;
}

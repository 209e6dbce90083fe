/*
 * Response wrapper whose data is the home page list of DTONewsItem entries.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTONewsItem;

import java.util.List;

/**
 * 首页资讯列表
 */
public class ResultHomeNews extends BaseResult {
    public List<DTONewsItem> data;
}

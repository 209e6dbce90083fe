/*
 * Response wrapper whose data is a list of DTOProductCenter product entries.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOProductCenter;

import java.util.List;

public class ResultProduct extends BaseResult {
    public List<DTOProductCenter> data;
}

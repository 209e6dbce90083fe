/*
 * Response wrapper whose data is a plain list of hot search words.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

import java.util.List;

public class ResultHotWords extends BaseResult {
    public List<String> data;
}

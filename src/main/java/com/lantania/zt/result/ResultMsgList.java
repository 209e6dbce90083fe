/*
 * Response wrapper whose data is a list of DTOMsg messages.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOMsg;

import java.util.List;

public class ResultMsgList extends BaseResult {
    public List<DTOMsg> data;
}

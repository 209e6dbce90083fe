/*
 * Response wrapper whose data is a single DTOWx record.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOWx;

/**
 * 第三方登录，绑定微信号
 */
public class ResultWxLogin extends BaseResult {
    public DTOWx data;
}

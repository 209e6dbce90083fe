package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

/**
 * 第三方登录，绑定微信号
 */
public class ResultBindWx extends BaseResult {
}

package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOLogin;

public class ResultLogin extends BaseResult {
    /**
     * Which of token, refresh token and cookie are set depends on the login path.
     */
    public DTOLogin data;
    //手机号验证码登录返回   token
    //微信登录返回           token refreshtoken cookie
}

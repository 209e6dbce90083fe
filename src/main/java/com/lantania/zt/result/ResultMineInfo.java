/*
 * Response wrapper whose data nests the user record one level down, under user.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOUserInfo;

/**
 * 个人信息数据
 */
public class ResultMineInfo extends BaseResult {

    public MineInfoData data;

    public static class MineInfoData {
        public DTOUserInfo user;
    }
}

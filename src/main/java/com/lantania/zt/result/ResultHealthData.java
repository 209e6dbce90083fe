/*
 * Health page payload: data groups one banner list, three menu lists, folders, and training
 * courses with their own link string; a list left unset stays null, so callers check before
 * iterating.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeFoder;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.dto.DTOTraining;

import java.util.List;

/**
 * 健康页数据 Banner A B C 卡单 文件夹
 */
public class ResultHealthData extends BaseResult {

    public HealthData data;

    public static class HealthData {
        public List<DTOBanner> banner;
        public List<DTOHomeMenu> menuA;
        public List<DTOHomeMenu> menuB;
        public List<DTOHomeMenu> menuC;
        public List<DTOHomeFoder> folders;
        /**
         * Course entries; xunliankechengurl below is a separate single string, not part of each
         * entry.
         */
        public List<DTOTraining> xunliankecheng;
        public String xunliankechengurl;
    }
}

/*
 * Home page payload: data carries two banner lists, three menu lists, folders, a policy count and
 * a group list; policyNum is a primitive int, so it reads 0 when never set.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeFoder;
import com.lantania.zt.dto.DTOHomeGroup;
import com.lantania.zt.dto.DTOHomeMenu;

import java.util.List;

/**
 * 首页数据 Banner A B C 卡单 文件夹
 */
public class ResultHomeData extends BaseResult {

    public HomeData data;

    public static class HomeData {
        // banner
        public List<DTOBanner> bannerA;
        public List<DTOBanner> bannerB;
        // menu
        public List<DTOHomeMenu> menuA;
        public List<DTOHomeMenu> menuB;
        public List<DTOHomeMenu> menuC;
        // folder
        public List<DTOHomeFoder> folders;
        // policy count
        public int policyNum;

        /**
         * Group entries of DTOHomeGroup, the same type ResultInsHomeData uses for its group list.
         */
        public List<DTOHomeGroup> group;
    }
}

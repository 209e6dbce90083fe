package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeGroup;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.dto.DTOHomePrd;
import com.lantania.zt.dto.DTOInsVideo;

import java.util.List;

/**
 * 保险首页 Banner A B C 卡单 推荐产品 保险视频
 */
public class ResultInsHomeData extends BaseResult {
    /*"data": {
        "group": [],
        "banner": [],
        "menuA": [],
        "menuB": [],
        "menuC": [],
        "productList": [],
        "videolist": []
    }*/

    public InsHomeData data;

    /**
     * Field names equal the keys in the sample above, including lowercase videolist. Keep them
     * equal when renaming a field.
     */
    public static class InsHomeData {
        // 职位
        public List<DTOHomeGroup> group;
        // 轮播图
        public List<DTOBanner> banner;
        // 菜单
        public List<DTOHomeMenu> menuA;
        public List<DTOHomeMenu> menuB;
        public List<DTOHomeMenu> menuC;
        // 推荐产品
        public List<DTOHomePrd> productList;
        // 视频集锦
        public List<DTOInsVideo> videolist;
    }
}

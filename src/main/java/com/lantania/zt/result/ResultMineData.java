/*
 * Payload for the mine page: data holds one banner list and three menu lists of the same types the
 * home page uses. The lists are plain public fields with no defaults, so one the response omits
 * stays null, while menuB arrives empty in the sample; callers should handle both null and empty
 * lists.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeMenu;

import java.util.List;

/**
 * Banner A B C
 */
public class ResultMineData extends BaseResult {

    /**
     * banner : [{"imgUrl":"https://jsonplaceholder.typicode.com/posts","type":"0"},{"imgUrl":"https://jsonplaceholder.typicode.com/posts","type":"1"},{"url":"https://jsonplaceholder.typicode.com/posts","type":"2"}]
     * menuA : [{"title":"标题A0","imgUrl":"https://jsonplaceholder.typicode.com/posts","type":"0","url":"https://jsonplaceholder.typicode.com/posts"},{"title":"标题A1","imgUrl":"https://jsonplaceholder.typicode.com/posts","type":"1","buttonName":"按钮1"},{"title":"标题A1","imgUrl":"https://jsonplaceholder.typicode.com/posts","type":"1","buttonName":"按钮4"},{"title":"标题A4","buttonName":"按钮3","type":"2"},{"title":"标题A5","buttonName":"按钮4","type":"2"}]
     * menuB : []
     * menuC : [{"title":"标题C0","type":"3","imgUrl":"https://jsonplaceholder.typicode.com/posts","url":"https://jsonplaceholder.typicode.com/posts"},{"title":"标题C1","type":"3","imgUrl":"https://jsonplaceholder.typicode.com/posts","url":"https://jsonplaceholder.typicode.com/posts"}]
     */

    public MineData data;


    /**
     * Shares DTOBanner and DTOHomeMenu with ResultHomeData and ResultHealthData, but has a single
     * banner list instead of bannerA and bannerB.
     */
    public static class MineData {
        public List<DTOBanner> banner;
        public List<DTOHomeMenu> menuA;
        public List<DTOHomeMenu> menuB;
        public List<DTOHomeMenu> menuC;
    }
}

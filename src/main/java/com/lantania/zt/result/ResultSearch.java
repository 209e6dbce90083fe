/*
 * Search response wrapper whose data splits hits into a product list of DTOHomePrd and a news list
 * of DTOSearchNews.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;
import com.lantania.zt.dto.DTOHomePrd;
import com.lantania.zt.dto.DTOSearchNews;

import java.util.List;

public class ResultSearch extends BaseResult {
    public DataSearch data;

    public static class DataSearch {
        public List<DTOHomePrd> product;
        public List<DTOSearchNews> news;
    }
}

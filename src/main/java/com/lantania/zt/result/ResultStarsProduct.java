/*
 * Response wrapper listing product groups; each group has a column_name and a product_list of
 * products with detail and product codes and names, plus an int isnew marker.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

import java.util.List;

public class ResultStarsProduct extends BaseResult {
    public List<StarsProductGroup> data;

    public static class StarsProductGroup {
        public String column_name;
        public List<StarsProduct> product_list;
    }

    public static class StarsProduct {
        public String detail_sort;
        public String detail_code;
        public String detail_name;
        public String productcode;
        public String productname;

        public int isnew;
    }
}

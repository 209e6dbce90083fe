/*
 * Request body for requestSearch, carrying the search text in searchname.
 */
package com.lantania.zt.param;

public class ParamSearch {
    public String searchname;
}

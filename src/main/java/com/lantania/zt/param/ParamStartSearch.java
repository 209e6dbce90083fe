/*
 * Request body for requestStarPrd; searchKey defaults to the literal string "searchKey".
 */
package com.lantania.zt.param;

public class ParamStartSearch {
    public String searchKey = "searchKey";
}

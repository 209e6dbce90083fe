/*
 * Plain holder of sid and img strings; it does not extend BaseResult.
 */
package com.lantania.zt.result;

public class ResultImgCode {
    public String sid;
    public String img;
}

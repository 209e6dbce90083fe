/*
 * Holds the name and idcard_number entries of a recognition response without extending BaseResult;
 * only each entry's result text is kept, and idcard_number is named to match its key.
 */
package com.lantania.zt.result;

/**
 * {
 *   "idcard_number":{
 *     "confidence":96,
 *     "key":"idcard_number",
 *     "result":""
 *   },
 *   "name":{
 *     "confidence":100,
 *     "key":"name",
 *     "result":""
 *   }
 *  }
 */
public class ResultOcr {
    public Name name;
    public IDNo idcard_number;

    public static class Name {
        public String result;
    }

    public static class IDNo {
        public String result;
    }
}

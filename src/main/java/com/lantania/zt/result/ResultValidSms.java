/*
 * Response wrapper whose data carries the uuid returned after SMS validation.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultValidSms extends BaseResult {
    public ValidSms data;

    public static class ValidSms {
        public String uuid;
    }
}

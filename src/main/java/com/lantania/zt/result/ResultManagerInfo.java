/*
 * Response wrapper for one manager record in data; id, status and staffId are primitive ints that
 * read 0 when unset, while the other fields are strings, so jobNumber is kept as text even though
 * the sample shows a number.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultManagerInfo extends BaseResult {
    public ManagerInfo data;

    public static class ManagerInfo {

        /**
         * id : 1
         * status : 0
         * staffId : 1
         * email :
         * orgId :
         * jobNumber : 1
         * phone :
         * cardId :
         * saleman :
         */

        public int id;
        public int status;
        public int staffId;
        public String email;
        public String orgId;
        public String jobNumber;
        public String phone;
        public String cardId;
        public String saleman;
    }
}

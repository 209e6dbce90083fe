/*
 * Upload response wrapper; data gives the attachment's attachId and attachUrl, with attachId kept
 * as a String though the sample shows a number.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

public class ResultUploadIcon extends BaseResult {

    /**
     * data : {"attachId":"27","attachUrl":""}
     */

    public UploadInfo data;

    public static class UploadInfo {
        /**
         * attachId : 27
         * attachUrl :
         */

        public String attachId;
        public String attachUrl;
    }
}

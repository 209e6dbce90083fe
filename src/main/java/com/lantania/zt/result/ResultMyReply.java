/*
 * Response wrapper listing feedback entries; each pairs content and createTime with reply and
 * replyTime, all kept as strings.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

import java.util.List;

/**
 * 我的反馈
 */
public class ResultMyReply extends BaseResult {

    public List<MyReply> data;

    public static class MyReply {
        /**
         * createTime :
         * reply : reply
         * content : content
         * replyTime :
         */

        public String createTime;
        public String reply;
        public String content;
        public String replyTime;
    }
}

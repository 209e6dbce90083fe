package com.lantania.zt.result;

import com.google.gson.annotations.SerializedName;
import com.lantania.tool.result.BaseResult;

/**
 * Update check result. The getter names follow the response's snake_case keys; the camelCase
 * fields are bound to those keys by @SerializedName.
 */
public class ResultAppUpdate extends BaseResult {

    /**
     * create_time :
     * inner_version : 10000
     * release_log : 这是一段日志，日志上面可能带些格式、回车，服务端要正确转义
     * name : android
     * download_url : 下载apk链接
     * description :
     * release_version : 1.0.0
     * type : android
     * force_update: 0 0:有更新时强制更新 1：升级则有更新
     */

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("create_time") private String createTime;
        /**
         * Build number used to compare versions, e.g. 10000. It is a primitive, so it reads 0 when
         * absent.
         */
        @SerializedName("inner_version") private int innerVersion;
        @SerializedName("release_log") private String releaseLog;
        private String name;
        @SerializedName("download_url") private String downloadUrl;
        private String description;
        @SerializedName("release_version") private String releaseVersion;
        private String type;
        /**
         * Kept as text, so compare it with "0" or "1", not as a number.
         */
        @SerializedName("force_update") private String forceUpdate;

        public int getInner_version() {
            return innerVersion;
        }

        public String getRelease_log() {
            return releaseLog;
        }

        public String getCreate_time() {
            return createTime;
        }

        public String getName() {
            return name;
        }

        public String getDownload_url() {
            return downloadUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getRelease_version() {
            return releaseVersion;
        }

        public String getType() {
            return type;
        }

        public String getForce_update() {
            return forceUpdate;
        }
    }

}

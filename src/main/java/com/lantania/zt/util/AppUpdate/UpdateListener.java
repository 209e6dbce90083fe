package com.lantania.zt.util.AppUpdate;

public abstract class UpdateListener {

    /***
     * @param numByte 已下载字节
     * @param totalBytes 总字节
     * @param per  进度比例
     */
    public abstract void progress(long numByte, long totalBytes, float per);


    /***
     * @param numByte 已下载字节
     * @param totalBytes 总字节
     * @param per  进度比例
     */
    public void threadProgress(long numByte, long totalBytes, float per) {
    }

    public abstract void error(int code);

}

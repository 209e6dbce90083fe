package com.lantania.tool.result;

/**
 * 标准对象 - 服务器返回数据
 */
public class BaseResult {

    /**
     * 操作成功 - 状态.
     */
    public boolean state;
    /**
     * 消息 - 服务器提示 .
     */
    public String msg;

    /**
     * 响应码 .
     */
    public String code;
}

/*
 * A full message, with sender and receiver ids, body, read flag and creation and update times.
 */
package com.lantania.zt.dto;

public class DTOMsgDetail {
    public int id;
    public int fromId;
    public int toId;
    public String title;
    public String createTime;
    public String message;
    public int isRead;
    public String updateTime;
}

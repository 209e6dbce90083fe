/*
 * One message list entry: its id, title, creation time and read flag.
 */
package com.lantania.zt.dto;

public class DTOMsg {
    public int id;
    public int isRead;
    public String title;
    public String createTime;
}

/*
 * One video list entry, with its title, cover image, video address, view count, id and creation
 * time.
 */
package com.lantania.zt.dto;

public class DTOInsVideo {
    public String title;       // 视频标题
    public String n_type;      // appId
    public String create_time; // 创建时间
    public int id;
    public String head_img;
    public int view_count;
    public String video_url;
}

package com.lantania.zt.dto;

public class DTOTraining {
    public String title;       // 视频标题
    public String n_type;      // appId
    public String create_time; // 创建时间
    public int id;             // 视频id
    public int view_count;     // 浏览次数
    public String head_img;    // 头图路径
    public String video_url;   // 视频id，调用云平台id换真实视频路径使用
    public String xunliankechengurl;   // 视频link
}

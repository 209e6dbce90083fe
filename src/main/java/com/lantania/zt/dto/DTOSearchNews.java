package com.lantania.zt.dto;

public class DTOSearchNews {


    public String title;       // 资讯标题
    public String head_img;      // 图片地址
    public String n_type;      // 资讯类型；1.专业知识 ；2.销售技巧；3.市场趋势；4.找政策；5.节气养生；6.品牌宣传；
    public String create_time; // 创建时间
    public String detailUrl;  // 链接跳转地址
    public String videoUrl;   //视频连接地址
    public int id;
    public int view_count;       // 阅读量
}

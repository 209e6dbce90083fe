package com.lantania.zt.dto;

/**
 * 资讯分类
 * type:    类型编号
 * name：   类型名称
 */
public class DTONewsCategory {
    public int type;
    public String name;

}

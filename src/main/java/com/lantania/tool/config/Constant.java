/*
 * Holds app-wide constants, with the page links built once at class load from BASE_URL.
 */
package com.lantania.tool.config;

public class Constant {

    /**
     * Never assigned in this class, so it stays false unless other code sets it.
     */
    public static boolean IS_DEBUG; //App Debug模式 true:debug false:release
    public static String BASE_URL = "http://api-test.example";
    public static final String APP_TAG = "ZTApp";
    public static final String CSERVICE_URL = "https://TENANT_ID.kefu.easemob.com/webim" +
            "/im.html?configId=YOUR_CONFIG_ID";
    public static final int INNER_VERSION = 4;// 内部构建版本号
    public static String USER_PROTOCOL;
    public static String PRIVACY_PROTOCOL;
    public static String BIND_MANAGER; // 绑定客户经理链接
    public static String INTELLIGENCE_TEST; // 智能企业投保测试链接
    public static String UNREGISTE_URL; // 注销链接
    public static String MODIFY_NICKNAME; // 修改昵称链接

    static {

        // The condition is the constant false, so the else branch always runs and overwrites the
        // value BASE_URL was initialized with.
        if (false) {
            BASE_URL = "http://api-test.example";
        } else {
            BASE_URL = "https://portal.example";
        }
        // Each link is BASE_URL followed by a hash route, so all of them follow whichever host the
        // block above chose.
        USER_PROTOCOL = BASE_URL + "/#/clause/yonghuxieyi";
        PRIVACY_PROTOCOL = BASE_URL + "/#/clause/yinsizhengce";
        BIND_MANAGER = BASE_URL + "/#/mine/serviceManager/home";
        INTELLIGENCE_TEST = BASE_URL + "/#/serve/exclusiveHome";
        UNREGISTE_URL = BASE_URL + "/#/account/cancellation";
        MODIFY_NICKNAME = BASE_URL + "/#/changeNickname";
    }

}

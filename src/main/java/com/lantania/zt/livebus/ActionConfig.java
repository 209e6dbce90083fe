/*
 * Defines string constants used as event names, so any code posting or checking an event compares
 * against the same value.
 */
package com.lantania.zt.livebus;

/**
 * 事件名常量
 */

public class ActionConfig {
    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_LOGOUT = "action_logout";
    public static final String ACTION_REGISTE = "action_registe";
    public static final String ACTION_REALNAME = "action_realname";
}

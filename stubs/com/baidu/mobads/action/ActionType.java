// Stand-in for Baidu's action names (com.baidu.mobads.action.ActionType), read by
// OkBaiDuActionSDKReflect by reflection: only the constants it reads.
package com.baidu.mobads.action;

public class ActionType {
    public static final String REGISTER = "REGISTER";
    public static final String PURCHASE = "PURCHASE";
}

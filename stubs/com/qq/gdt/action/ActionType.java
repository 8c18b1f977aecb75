// Stand-in for GDT's action names (com.qq.gdt.action.ActionType), read by OkGDTActionSDKReflect by
// reflection: only the constants it reads.
package com.qq.gdt.action;

public class ActionType {
    public static final String START_APP = "START_APP";
    public static final String REGISTER = "REGISTER";
    public static final String PURCHASE = "PURCHASE";
}

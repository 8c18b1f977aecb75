// Stand-in for GDT's action parameter keys (com.qq.gdt.action.ActionParam.Key), read by
// OkGDTActionSDKReflect by reflection: only the key it reads.
package com.qq.gdt.action;

public class ActionParam {
    public static class Key {
        public static final String PURCHASE_MONEY = "purchase_money";
    }
}

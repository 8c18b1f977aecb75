// Stand-in for Baidu's action parameter keys (com.baidu.mobads.action.ActionParam.Key), read by
// OkBaiDuActionSDKReflect by reflection: only the key it reads.
package com.baidu.mobads.action;

public class ActionParam {
    public static class Key {
        public static final String PURCHASE_MONEY = "purchase_money";
    }
}

// Stand-in for the CY CPS SDK entry (com.cy.data.CY), which OkCyCpsSdkImp reaches by reflection: only
// the members it calls; each records what it was told in `events`.
package com.cy.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cy.data.model.HdRoleParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CY {

    public static final List<String> events = new ArrayList<>();
    private static final CY INSTANCE = new CY();

    public static CY getInstance() {
        return INSTANCE;
    }

    private static synchronized void record(String event) {
        events.add(event);
    }

    public void attachBaseContext(Application application) {
        record("attachBaseContext");
    }

    public void applicationOnCreate(Application application) {
        record("applicationOnCreate");
    }

    public void start(Context context, String imei, String oaid) {
        record("start imei=" + imei + " oaid=" + oaid);
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        record("onCreate " + activity.getClass().getSimpleName());
    }

    public void onStart() {
        record("onStart");
    }

    public void onRestart() {
        record("onRestart");
    }

    public void onResume() {
        record("onResume");
    }

    public void onPause() {
        record("onPause");
    }

    public void onStop() {
        record("onStop");
    }

    public void onDestroy() {
        record("onDestroy");
    }

    public void login(Map params, Context context) {
        record("login " + new TreeMap<>(params));
    }

    public void register(Map params, Context context) {
        record("register " + new TreeMap<>(params));
    }

    public void pay(Map params, Context context) {
        record("pay " + new TreeMap<>(params));
    }

    public void createRole(HdRoleParam role) {
        record("createRole " + role);
    }

    public void enterGame(HdRoleParam role) {
        record("enterGame " + role);
    }

    public void roleUpLevel(HdRoleParam role) {
        record("roleUpLevel " + role);
    }
}

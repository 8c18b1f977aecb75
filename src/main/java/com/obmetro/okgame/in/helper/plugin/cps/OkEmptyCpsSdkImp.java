/*
 * Lets the host drive a ChannelSdk in which every callback ends after one Log.d call under the tag
 * OkEmptyCpsSdkImp, so lifecycle, account, role and payment events reach no channel SDK. No state
 * is kept, so the callbacks can run in any order and any number of times.
 */
package com.obmetro.okgame.in.helper.plugin.cps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmetro.sdk.entity.OkRoleEntity;

import taltevel.channel.ChannelSdk;
import okxx.model.PayInfo;

/**
 * Implementation of ChannelSdk that forwards nothing: every callback only writes a debug log. Each log
 * label names the event the same callback carries in OkCyCpsSdkImp.
 */
public class OkEmptyCpsSdkImp implements ChannelSdk {

    /**
     * None of the Activity-taking callbacks read their Activity, so a null Activity is only logged
     * past.
     */
    @Override
    public void init(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "init: ");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onRestart: ");
    }

    @Override
    public void onApplicationCreate(Object application) {
        // The application object is neither cast nor read, unlike the CY version, which casts it
        // to Application.
        Log.d("OkEmptyCpsSdkImp", "Application onCreate: ");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onStart: ");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onDestroy: ");
    }

    @Override
    public void login(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "login: ");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onResume: ");
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onBackPressed: ");
    }

    /**
     * Request codes, permissions and results are dropped, and only the fixed label is logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("OkEmptyCpsSdkImp", "onRequestPermissionsResult: ");
    }

    @Override
    public void register(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "register: ");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onStop: ");
    }

    @Override
    public void sendRoleCreateData(Activity activity, OkRoleEntity roleEntity) {
        // A null roleEntity throws NullPointerException from toString before anything is logged;
        // otherwise the entity's toString text follows the label.
        Log.d("OkEmptyCpsSdkImp", "sendRoleCreateData: " + roleEntity.toString());
    }

    @Override
    public void sendRoleLevelUpdateData(Activity activity, OkRoleEntity roleEntity) {
        Log.d("OkEmptyCpsSdkImp", "sendRoleLevelUpdateData: " + roleEntity.toString());
    }

    @Override
    public void attachBaseContext(Object application, Context base) {
        Log.d("OkEmptyCpsSdkImp", "Application attachBaseContext: ");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("OkEmptyCpsSdkImp", "onCreate: ");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("OkEmptyCpsSdkImp", "onPause: ");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("OkEmptyCpsSdkImp", "onNewIntent: ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OkEmptyCpsSdkImp", "onActivityResult: ");
    }

    @Override
    public void sendRoleLoginData(Activity activity, OkRoleEntity roleEntity) {
        Log.d("OkEmptyCpsSdkImp", "sendRoleLoginData: " + roleEntity.toString());
    }

    /**
     * Only payInfo is logged; context, orderId and realPrice are ignored, and no report request is
     * sent, unlike the CY version's pay.
     */
    @Override
    public void pay(Context context, PayInfo payInfo, String orderId, String realPrice) {
        // A null payInfo likewise throws NullPointerException.
        Log.d("OkEmptyCpsSdkImp", "pay: " + payInfo.toString());
    }
}

/*
 * A test activity with one button per SDK job: a click runs the job, and every callback is
 * recorded in callbacks as "job onSuccess result" or "job onFail error". Tests press buttons by
 * their label and read that list by prefix. Lifecycle, new-intent, activity-result and permission
 * events are passed to the OkCommonSdk singleton after the framework handles them. Back is the
 * exception: it goes to the SDK first.
 */
package com.obmetro.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmetro.common.OkCommonSdk;
import com.obmetro.sdk.callback.OkCallback;
import com.obmetro.sdk.entity.OkError;
import com.obmetro.sdk.entity.OkInitEntity;
import com.obmetro.sdk.entity.OkPayEntity;
import com.obmetro.sdk.entity.OkRoleEntity;
import com.obmetro.sdk.entity.response.ResponseLoginData;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: forwards its lifecycle to OkCommonSdk and calls the SDK's jobs from buttons,
 * printing each callback that comes back.
 */
public class GameActivity extends Activity {

    /**
     * Appended to by every callback, in arrival order; tests match its lines by prefix such as
     * "init ".
     */
    public final List<String> callbacks = new ArrayList<>();
    /**
     * Holds every button in creation order, so press can find one by its label.
     */
    public final List<Button> buttons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Each label is both the name press looks up and, for jobs with a callback, the job name
        // that starts its callback lines.
        add(layout, "init", v -> OkCommonSdk.getInstance().init(this, new OkInitEntity(), callback("init")));
        add(layout, "login", v -> OkCommonSdk.getInstance().login(this, callback("login")));
        add(layout, "pay", v -> OkCommonSdk.getInstance().pay(this, payEntity(), callback("pay")));
        add(layout, "roleCreate", v -> OkCommonSdk.getInstance().sendRoleCreateData(this, roleEntity()));
        add(layout, "roleLogin", v -> OkCommonSdk.getInstance().sendRoleLoginData(this, roleEntity()));
        add(layout, "roleLevel", v -> OkCommonSdk.getInstance().sendRoleLevelUpdateData(this, roleEntity()));
        add(layout, "userCenter", v -> OkCommonSdk.getInstance().openUserCenter(this));
        add(layout, "customerService", v -> OkCommonSdk.getInstance().openCustomerService(this));
        add(layout, "realNameInfo", v -> OkCommonSdk.getInstance().getRealNameInfo(this, callback("realNameInfo")));
        add(layout, "logout", v -> OkCommonSdk.getInstance().logOut(this, callback("logout")));
        // Opens the SDK's exit dialog only when the SDK says it has one; otherwise the press does
        // nothing.
        add(layout, "exit", v -> {
            if (OkCommonSdk.getInstance().hasExitGameDialog(this)) {
                OkCommonSdk.getInstance().showExitGameDialog(this);
            }
        });
        setContentView(layout);
        // Logout notices are recorded under their own job name, logoutNotice, apart from the
        // logout button's own callback.
        OkCommonSdk.getInstance().setLogoutListener(getApplicationContext(), callback("logoutNotice"));
        // The SDK's onCreate comes after the content view and the logout listener are set.
        OkCommonSdk.getInstance().onCreate(this, savedInstanceState);
    }

    private void add(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        buttons.add(button);
    }

    /** Presses the button that carries this text. */
    public void press(String text) {
        for (Button button : buttons) {
            // contentEquals compares the CharSequence label with the text. The first match wins,
            // and an unknown label throws IllegalArgumentException.
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new IllegalArgumentException(text);
    }

    public <T> OkCallback<T> callback(final String job) {
        return new OkCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // A Bundle result prints its key set before its contents; any other result prints
                // through string concatenation, so null gives "init onSuccess null".
                print(job + " onSuccess " + (result instanceof Bundle ? ((Bundle) result).keySet() + " " + result : result));
            }

            @Override
            public void onFail(OkError error) {
                print(job + " onFail " + error);
            }
        };
    }

    private void print(String line) {
        callbacks.add(line);
        System.out.println("[game] " + line);
    }

    OkPayEntity payEntity() {
        OkPayEntity entity = new OkPayEntity();
        entity.setRoleId("r1");
        entity.setRoleName("剑客");
        entity.setServerId("s1");
        entity.setServerName("一区");
        entity.setRoleLevel("10");
        entity.setVipLevel("1");
        entity.setBalance("100");
        entity.setCurrency("元宝");
        entity.setProductId("6");
        entity.setProductName("60元宝");
        entity.setProductDesc("60元宝");
        // The game order number is "g" followed by the current milliseconds, so each pay press
        // gets a new one.
        entity.setGamecno("g" + System.currentTimeMillis());
        entity.setExtraData("extra");
        return entity;
    }

    OkRoleEntity roleEntity() {
        OkRoleEntity entity = new OkRoleEntity();
        entity.setRoleId("r1");
        entity.setRoleName("剑客");
        entity.setServerId("s1");
        entity.setServerName("一区");
        entity.setRoleLevel("10");
        entity.setVipLevel("1");
        // Creation time in whole seconds since the epoch.
        entity.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        entity.setPower("1000");
        entity.setBalance("100");
        entity.setCurrency("元宝");
        return entity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        OkCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OkCommonSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OkCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OkCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OkCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handed on together with this activity.
        OkCommonSdk.getInstance().handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OkCommonSdk.getInstance().onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees back before the activity handles it, since super.onBackPressed may finish
        // the activity.
        OkCommonSdk.getInstance().onBackPressed(this);
        super.onBackPressed();
    }
}

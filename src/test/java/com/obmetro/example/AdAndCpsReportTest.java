/*
 * Each test's application subclass writes its ad SDK settings into the package meta-data before
 * BOkApplication.onCreate runs. playToExit drives GameActivity through one full session. Each test
 * then reads two things: the events list that the matching SDK class recorded, and the ad reports
 * the backend received, sorted by event type. The MSA tests change the static result or oaid of
 * MdidSdkHelper before onCreate and restore them in finally, since those statics outlive a single
 * test.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.cy.data.CY;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.obmetro.common.OkCommonSdk;
import com.obmetro.sdk.entity.OkRoleEntity;
import com.obmetro.okgame.out.BOkApplication;
import com.qq.gdt.action.GDTAction;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okxx.payweb.PayWebFragment;

/**
 * Ad conversion reports, CPS reports and the OAID: the example game played from start to exit
 * (init, a new player's phone login, a paid order, exit) with each ad SDK named in its manifest (the
 * example's own names TouTiao), and without one; the stand-ins in stubs/ record what they were told. The ad and CY stand-ins are
 * always on the test classpath, so the "SDK absent" branches (ad SDK classes missing,
 * OkEmptyCpsSdkImp) are not reached here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAndCpsReportTest extends Harness {

    /** The manifest settings a game gives for its ad SDK (AdConfig drops the first character). */
    static void settings(Application app, String... nameValues) {
        // Arguments come in name/value pairs, and an odd count throws on the last name. Example:
        // ("KS_APP_ID", "ks1001") stores "_ks1001" under KS_APP_ID.
        for (int i = 0; i < nameValues.length; i += 2) {
            // The package manager's own mutable package info is edited, so later reads of the
            // application meta-data see the change.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString(nameValues[i], "_" + nameValues[i + 1]);
        }
    }

    /** The example's manifest names TouTiao; this game's names no ad SDK. */
    public static class NoAdGame extends BOkApplication {
        @Override
        public void onCreate() {
            // Removed before super.onCreate runs, so the application's startup already finds no ad
            // SDK name.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.remove("OK_ADSDK_NAME");
            super.onCreate();
        }
    }

    public static class KuaiShouGame extends BOkApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate, as in the other games, so the settings are in place when
            // the application starts.
            settings(this, "OK_ADSDK_NAME", "OkKuaiShouActionSDK", "KS_APP_ID", "ks1001", "KS_APP_NAME", "示例游戏");
            super.onCreate();
        }
    }

    public static class UcGame extends BOkApplication {
        @Override
        public void onCreate() {
            settings(this, "OK_ADSDK_NAME", "OkUCActionSDK", "UC_AD_APP_ID", "uc1001", "UC_AD_APP_NAME", "示例游戏");
            super.onCreate();
        }
    }

    public static class GdtGame extends BOkApplication {
        @Override
        public void onCreate() {
            // The weight of 2 is what makes the GDT test expect purchase_money 1200 for the 6.00
            // order.
            settings(this, "OK_ADSDK_NAME", "OkGDTActionSDK", "GDT_USER_ACTION_SET_ID", "1110001",
                    "GDT_APP_SECRET_KEY", "gdtkey", "GDT_PAY_WEIGHTS", "2");
            super.onCreate();
        }
    }

    public static class BaiduGame extends BOkApplication {
        @Override
        public void onCreate() {
            settings(this, "OK_ADSDK_NAME", "OkBaiDuActionSDK", "BAIDU_ACTION_SET_ID", "12345", "BAIDU_SECRET_KEY", "bdkey");
            super.onCreate();
        }
    }

    /** The player id the stand-in gives the first account. */
    static final String RID = "10001";

    /** Start, init, a new player's phone login, role reports, a paid order of product 6 (6.00 元), then the game closes. */
    void playToExit() {
        // setup() runs create, start and resume on the main thread, and GameActivity forwards each
        // of them to OkCommonSdk.
        ActivityController<GameActivity> controller = onMain(() -> Robolectric.buildActivity(GameActivity.class).setup());
        GameActivity game = controller.get();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        // Waits for init's callback before logging in, so every later step runs on an initialised
        // SDK.
        assertEquals("init onSuccess null", callback(game, "init "));

        backend.setRealNameState(0);
        logInByPhone(game, "13800138000");
        String login = callback(game, "login ");
        // The login must be a new account's (isNew='1') for the register events the tests look for
        // later.
        assertTrue(login, login.contains("uid='" + RID + "', username='13800138000', isNew='1'"));
        onMain(() -> {
            game.press("roleCreate");
            game.press("roleLogin");
            game.press("roleLevel");
        });

        onMain(() -> game.press("pay"));
        FragmentActivity payPage = (FragmentActivity) page(game);
        // The pay page's PayWebFragment is found by its type rather than its position; if none is
        // found the result is null, and the next line fails.
        PayWebFragment web = onMain(() -> {
            for (Fragment f : payPage.getSupportFragmentManager().getFragments()) {
                if (f instanceof PayWebFragment) {
                    return (PayWebFragment) f;
                }
            }
            return null;
        });
        // Feeds the page's WebViewClient the URL a payment choice would load, which leads to an
        // order; the wait below ends once orderId is set.
        onMain(() -> shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "okgamepay:alipay"));
        waitFor("the order", () -> web.orderId != null);
        // The order is marked paid on the backend before the success URL is fed in, so the status
        // check that follows finds it paid.
        assertTrue(backend.markPaid(web.orderId));
        onMain(() -> shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "okgamepayover:success"));
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        // The clock moves 31 s ahead after the main looper is idle; the pay callback is read only
        // after that.
        passTime(Duration.ofSeconds(31));
        assertEquals("pay onSuccess null", callback(game, "pay "));
        // Pausing, stopping and destroying the game yield the pause, exit and unregister events
        // that some tests check last.
        onMain(() -> controller.pause().stop().destroy());
    }

    /** The SDK page the game opened next (the permission request before it, which has no component, is passed over). */
    Activity page(GameActivity game) {
        // A leading intent without a component is consumed, so the next call can peek at the one
        // behind it. The wait ends at the first intent that names a component, which
        // startedActivity then turns into the page.
        waitFor("a page", () -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(game).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return startedActivity(game);
    }

    /** What this ad SDK's stand-in was told, read on the main thread. */
    List<String> told(List<String> events) {
        // Copied on the main thread, so the caller gets a snapshot that later SDK events leave
        // unchanged.
        return onMain(() -> new ArrayList<>(events));
    }

    /** The system/adReport calls of this ad type (event type, then the report's free text), by event type: they are sent at once and arrive in any order. */
    List<String> adReports(String adType) {
        List<String> found = new ArrayList<>();
        for (Map<String, String> report : backend.adReports()) {
            if (adType.equals(report.get("adtype"))) {
                // Each entry is "eventtype extend". Because the type leads the string, entries
                // arriving as "2 ...", "0 ...", "1 ..." sort to activation, register and payment.
                found.add(report.get("eventtype") + " " + report.get("extend"));
            }
        }
        Collections.sort(found);
        return found;
    }

    static void assertHas(List<String> told, String... events) {
        for (String event : events) {
            assertTrue(event + " not in " + told, told.contains(event));
        }
    }

    /** Waits until the three reports of this ad type arrived: activation "0", register "1", payment "2". */
    List<String> threeReports(String adType) {
        // Waits for at least three, then asserts exactly three, so a duplicate report fails the
        // test instead of being ignored.
        waitFor(adType + " reports", () -> adReports(adType).size() >= 3);
        List<String> reports = adReports(adType);
        assertEquals(reports.toString(), 3, reports.size());
        // Each report must start with its event name, the SDK version and the player id RID.
        assertTrue(reports.get(0), reports.get(0).startsWith("0 激活事件: SDK版本：v4.5, userId=" + RID));
        assertTrue(reports.get(1), reports.get(1).startsWith("1 注册事件: SDK版本：v4.5, userId=" + RID));
        assertTrue(reports.get(2), reports.get(2).startsWith("2 付费事件: SDK版本：v4.5, userId=" + RID));
        return reports;
    }

    @Test
    public void touTiaoHearsStartPagesLoginAndPayment() {
        playToExit();
        List<String> told = told(AppLog.events);
        // The first AppLog event must be init with the manifest's appId; the later ones are
        // asserted only by presence.
        assertEquals("init appId=tt1001 channel=okgame_2001 uriConfig=0 enablePlay=true abEnable=false autoStart=true", told.get(0));
        assertHas(told, "setOaidObserver", "onEventV3 startApp", "onResume GameActivity", "onEventV3 active_app",
                "setUserUniqueID " + RID, "onEventRegister acmeplay true",
                "onEventPurchase null null null 1 null null true 6", "onPause GameActivity");
        List<String> reports = threeReports("jrtt");
        assertTrue(reports.get(0), reports.get(0).contains("ttOaid=bytedance-oaid-1"));
        // The payment report must end with the value 6 that was sent to the SDK.
        assertTrue(reports.get(2), reports.get(2).endsWith("value=6);"));
    }

    @Test
    @Config(application = KuaiShouGame.class)
    public void kuaiShouHearsStartPagesLoginPaymentAndExit() {
        playToExit();
        List<String> told = told(TurboAgent.events);
        // The first four TurboAgent events are asserted in order: the OAID listener is registered
        // before init, and activation and the first page resume follow.
        assertEquals(Arrays.asList("registerOAIDListener", "init appId=ks1001 appName=示例游戏 appChannel=2001 enableDebug=true",
                "onAppActive", "onPageResume GameActivity"), told.subList(0, 4));
        assertHas(told, "onRegister", "onPay 6.0", "onPagePause GameActivity");
        // The listener's removal must be the very last event, after destroy has ended the session.
        assertEquals("unRegisterOAIDListener", told.get(told.size() - 1));
        List<String> reports = threeReports("kuaishou");
        assertTrue(reports.get(0), reports.get(0).contains("kuaiShouOaid=kuaishou-oaid-1"));
        assertTrue(reports.get(2), reports.get(2).endsWith("TurboAgent.onPay(value=6);"));
    }

    @Test
    @Config(application = UcGame.class)
    public void ucHearsStartLoginPaymentAndExit() {
        playToExit();
        List<String> told = told(GismSDK.events);
        // For GismSDK, getOaid must come after init and before the launch event, and onExitApp
        // must be the final event.
        assertEquals(Arrays.asList("init appID=uc1001 appName=示例游戏 appChannel=2001", "getOaid", "onLaunchApp"), told.subList(0, 3));
        assertHas(told, "onEvent register success=true type=register", "onEvent pay success=true amount=6.0 channel=2001");
        assertEquals("onExitApp", told.get(told.size() - 1));
        assertTrue(threeReports("uc").get(0).contains("ucOaid=uc-oaid-1"));
    }

    @Test
    @Config(application = GdtGame.class)
    public void gdtHearsStartLoginAndPaymentInFenTimesWeight() {
        playToExit();
        List<String> told = told(GDTAction.events);
        assertEquals(Arrays.asList("init 1110001 gdtkey", "logAction START_APP"), told.subList(0, 2));
        // purchase_money here is 6.00 as 600 fen times GDT_PAY_WEIGHTS 2, giving 1200; BaiduGame
        // sets no weight and reports 600.
        assertHas(told, "setUserUniqueId " + RID, "logAction REGISTER", "logAction PURCHASE {\"purchase_money\":1200}");
        assertTrue(threeReports("gdt").get(0).contains("GDTAction.init(context, userActionSetId=1110001, appSecretKey=gdtkey);"));
    }

    @Test
    @Config(application = BaiduGame.class)
    public void baiduHearsStartPermissionsLoginAndPayment() {
        playToExit();
        List<String> told = told(BaiduAction.events);
        assertEquals("init 12345 bdkey", told.get(0));
        // The second BaiduAction event must be the permission result that GameActivity forwards
        // after grantRequestedPermissions.
        assertTrue(told.toString(), told.get(1).startsWith("onRequestPermissionsResult "));
        assertHas(told, "logAction REGISTER", "logAction PURCHASE {\"purchase_money\":600}");
        assertTrue(threeReports("baidu").get(0).contains("BaiduAction.init(context, userActionSetId=12345, appSecretKey=bdkey);"));
    }

    @Test
    @Config(application = NoAdGame.class)
    public void withoutAdSdkOnlyTheCpsSdkHearsStartLifecycleLoginRolesAndPayment() {
        playToExit();
        assertNull(BOkApplication.commonAdApi);
        // None of the ad SDK classes may have recorded anything.
        for (List<String> adSdk : Arrays.asList(AppLog.events, TurboAgent.events, GismSDK.events, GDTAction.events, BaiduAction.events)) {
            assertEquals(new ArrayList<String>(), told(adSdk));
        }
        // The CPS payment report, with adtype okplatform, is the only ad report; the total of one
        // below rules out any other.
        waitFor("the CPS payment report", () -> adReports("okplatform").size() == 1);
        assertTrue(adReports("okplatform").get(0), adReports("okplatform").get(0)
                .endsWith("创亿支付上报调用,uid=" + RID + ", orderId=" + backend.last("pay/status").get("cno") + ", realPrice=6"));
        assertEquals(1, backend.adReports().size());

        List<String> told = told(CY.events);
        // The first eight CY events follow the application and activity lifecycle, then start with
        // the MSA oaid, then register and login, both carrying the player id.
        assertEquals(Arrays.asList("attachBaseContext", "applicationOnCreate", "onCreate GameActivity", "onStart", "onResume",
                "start imei= oaid=" + MdidSdkHelper.oaid, "register {partner_uid=" + RID + "}", "login {partner_uid=" + RID + "}"),
                told.subList(0, 8));
        String role = "roleId=r1 roleName=剑客 roleLevel=10 serverId=s1 serverName=一区";
        assertHas(told, "createRole " + role, "enterGame " + role, "roleUpLevel " + role);
        // The CY pay map uses the order's cno for both extendsion and partner_order_id, with money
        // 6 and the role fields of the pay entity.
        assertHas(told, "pay {extendsion=" + backend.last("pay/status").get("cno") + ", money=6, partner_order_id="
                + backend.last("pay/status").get("cno") + ", partner_uid=" + RID + ", product_desc=60元宝, product_id=6, "
                + "product_name=60钻石, role_id=r1, role_level=10, role_name=剑客, server_id=s1}");
        // The last three CY events mirror the game's pause, stop and destroy.
        assertEquals(Arrays.asList("onPause", "onStop", "onDestroy"), told.subList(told.size() - 3, told.size()));
    }

    @Test
    public void theMsaOaidReachesActivation() {
        GameActivity game = launchGame();
        // InitSdk has already run at launch, before init is pressed, yet no activation is sent
        // until after init.
        assertEquals(Arrays.asList("InitSdk true"), told(MdidSdkHelper.events));
        assertNull("activation waits for init", backend.last("system/activate"));
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        waitFor("activation", () -> backend.last("system/activate") != null);
        // The activation request must carry the oaid that MdidSdkHelper hands out.
        assertEquals(MdidSdkHelper.oaid, backend.last("system/activate").get("oaid"));
    }

    /** A device the MSA SDK does not support: InitSdk answers so and calls nothing back. */
    public static class UnsupportedDeviceGame extends BOkApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so it is in place when InitSdk runs at startup; the test
            // restores it in finally because the field is static.
            MdidSdkHelper.result = 1008612;
            super.onCreate();
        }
    }

    /** A device the MSA SDK supports but that has no OAID: the supplier hands null. */
    public static class NoOaidGame extends BOkApplication {
        @Override
        public void onCreate() {
            MdidSdkHelper.oaid = null;
            super.onCreate();
        }
    }

    @Test
    @Config(application = UnsupportedDeviceGame.class)
    public void aDeviceTheMsaSdkDoesNotSupportStillActivates() {
        try {
            assertNull(oaidActivatedWith());
        } finally {
            // Restored even when the assertion fails, so the tests that follow see the normal
            // result.
            MdidSdkHelper.result = MdidSdkHelper.INIT_INFO_RESULT_OK;
        }
    }

    @Test
    @Config(application = NoOaidGame.class)
    public void aDeviceWithoutAnOaidActivatesWithNone() {
        try {
            assertNull(oaidActivatedWith());
        } finally {
            // Puts an oaid back, so the tests that follow don't run with null.
            MdidSdkHelper.oaid = "msa-oaid-0001";
        }
    }

    /** The OAID the activation that follows init carries. */
    private String oaidActivatedWith() {
        // Takes the same launch, init and permission steps as theMsaOaidReachesActivation, and
        // returns the activation's oaid field, which is null when none was sent.
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        waitFor("activation", () -> backend.last("system/activate") != null);
        return backend.last("system/activate").get("oaid");
    }

    @Test
    public void aRoleLevelThatIsNotANumberReachesTheCpsSdkAsZero() {
        GameActivity game = launchGame();
        OkRoleEntity role = game.roleEntity();
        role.setRoleLevel("Lv5");
        // Called directly on the main thread instead of through a button, so the role with the
        // changed level is the one that gets sent.
        onMain(() -> OkCommonSdk.getInstance().sendRoleLevelUpdateData(game, role));
        assertHas(told(CY.events), "roleUpLevel roleId=r1 roleName=剑客 roleLevel=0 serverId=s1 serverName=一区");
    }
}

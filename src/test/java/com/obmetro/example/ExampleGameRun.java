/*
 * run starts the game and presses init, then login. If the login opens an SDK activity, run logs
 * in by phone, closes the real-name page that follows and prints the login callback. sdkPage turns
 * the next started intent into a live activity, because the shadow only records startActivity
 * calls. describe names that page and its fragments. The run ends by printing every callback and
 * every request the backend saw.
 */
package com.obmetro.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import okstub.BackendStub;
import okxx.realname.RealNamePageView;

/**
 * The README's start command: the backend stand-in, then the example game under Robolectric; it
 * presses init, then login, logs in on the login page with a phone and the code the stand-in sent,
 * and prints what came back and which SDK page is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun extends Harness {

    @Test
    public void run() {
        System.out.println("[start] backend stand-in on " + backend.root());
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        String init = callback(game, "init ");
        System.out.println("[start] init came back: " + init);
        // Only init is asserted; the login steps print their outcome rather than fail on a
        // different one.
        assertTrue(init, init.startsWith("init onSuccess"));

        onMain(() -> game.press("login"));
        Activity page = sdkPage(game);
        System.out.println("[start] after login the SDK page showing is: " + describe(page));
        // A null or non-SDK page skips the phone login, so the run still reaches its printout.
        if (page instanceof BOkBaseActivity) {
            logInByPhone((BOkBaseActivity) page, "13800138000");
            Activity realName = sdkPage(game);
            System.out.println("[start] after the phone login the SDK page showing is: " + describe(realName));
            // The first fragment's view on the real-name page is cast to RealNamePageView, and
            // clicking its close button skips the optional real-name step.
            onMain(() -> ((RealNamePageView) ((FragmentActivity) realName).getSupportFragmentManager().getFragments().get(0).getView())
                    .closeButton.performClick());
            System.out.println("[start] the player closed the optional real-name page; login came back: " + callback(game, "login "));
        }
        onMain(() -> System.out.println("[start] game callbacks: " + game.callbacks));
        for (BackendStub.Call call : backend.requests()) {
            System.out.println("[start] stand-in got " + call.name);
        }
    }

    /** The SDK activity started after login (BOkBaseActivity), created and resumed; null if none within 10 s. */
    private Activity sdkPage(GameActivity game) {
        AtomicReference<Intent> started = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s. Each pass drains the started intents of both the game
        // and the application; the last intent with a component wins, and intents without one are
        // dropped.
        while (started.get() == null && System.currentTimeMillis() < end) {
            onMain(() -> {
                // null selects the application's shadow, which catches pages started from the
                // application context rather than from the game.
                for (Activity from : new Activity[]{game, null}) {
                    for (Intent intent; (intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                            : shadowOf(from).getNextStartedActivity()) != null; ) {
                        if (intent.getComponent() != null) {
                            started.set(intent);
                        }
                    }
                }
            });
            sleep();
        }
        if (started.get() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.get().getComponent().getClassName());
            // Built from the class name with the same intent, so extras such as showPageType reach
            // the new activity.
            return onMain(() -> Robolectric.buildActivity(type, started.get()).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private String describe(Activity page) {
        if (page == null) {
            return "none (the login chain opened no page)";
        }
        return onMain(() -> {
            List<String> fragments = new ArrayList<>();
            if (page instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
                    fragments.add(fragment.getClass().getName());
                }
            }
            // showPageType reads as 0 when the intent carries no such extra.
            return page.getClass().getName() + " (showPageType " + page.getIntent().getIntExtra("showPageType", 0)
                    + ") with fragments " + fragments;
        });
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okxx.accountlogin.AccountLoginFragment;
import okxx.phonebind.PhoneBindFragment;

@RunWith(RobolectricTestRunner.class)
public class RoleFloatServiceTest extends Harness {

    /** Init, then log in on the account page as a player would. */
    private GameActivity loggedIn() {
        backend.addAccount("player1", "secret123");
        backend.setRealNameState(0);
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init ");
        onMain(() -> {
            while (shadowOf(game).getNextStartedActivity() != null) { } // the permission request
        });
        onMain(() -> game.press("login"));
        waitFor("login page", () -> shadowOf(game).peekNextStartedActivity() != null);
        BOkBaseActivity page = startedActivity(game);
        onMain(() -> {
            PhoneBindFragment first = (PhoneBindFragment) page.getCachedFragmentManager().getFragments().get(0);
            first.view.accountLoginLabel.performClick();
            page.getCachedFragmentManager().executePendingTransactions();
        });
        waitFor("account page", () -> page.getCachedFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AccountLoginFragment));
        onMain(() -> {
            AccountLoginFragment f = (AccountLoginFragment) page.getCachedFragmentManager().getFragments().stream()
                    .filter(x -> x instanceof AccountLoginFragment).findFirst().get();
            f.loginView.accountInput.setText("player1");
            f.loginView.passwordInput.setText("secret123");
            f.loginView.loginButton.performClick();
        });
        String login = callback(game, "login ");
        assertTrue(login, login.startsWith("login onSuccess"));
        return game;
    }

    @Test
    public void probe() {
        GameActivity game = loggedIn();
        for (Object c : backend.requests()) System.out.println("REQ " + c);
    }
}

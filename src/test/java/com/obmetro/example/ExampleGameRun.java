package com.obmetro.example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the backend stand-in, then the example game under Robolectric; it
 * presses init and prints what came back.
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
        assertTrue(init, init.startsWith("init onSuccess"));
    }
}

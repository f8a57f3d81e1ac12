package com.valdeza.ehealth;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the backend stand-in on loopback, then the app under Robolectric from the
 * manifest's launcher activity with the real ISATApplication, until its first screen; prints that screen and
 * saves it as target/start-screen.png. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.backend();
        AppDriver.allowPermissions();
        Activity splash = AppDriver.launch();
        AppDriver.wait(3);
        Activity screen = AppDriver.follow(splash);
        AppDriver.wait(1);
        File png = new File("target/start-screen.png");
        AppDriver.savePng(screen, png);
        System.out.println("== first screen ==");
        System.out.println("activity:  " + screen.getClass().getName());
        System.out.println("fragments: " + AppDriver.visibleFragments(screen));
        System.out.println("texts:     " + AppDriver.visibleTexts(screen));
        System.out.println("picture:   " + png.getAbsolutePath());
    }
}

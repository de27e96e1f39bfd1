package com.valdaria.localism.activity;

import com.valdaria.localism.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void launcherStartsTheSplashWithItsViewsBound() throws Exception {
        WelcomeActivity splash = (WelcomeActivity) Launcher.launch();
        assertNotNull(splash.bg.getDrawable());
        assertTrue(splash.bg.isShown());
    }
}

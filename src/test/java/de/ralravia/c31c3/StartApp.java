package de.ralravia.c31c3;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

/**
 * The README's start command (not part of the test run): Robolectric plays the host, the stand-in
 * server of stubs/ runs (with -Dstandin.data=FILE and -Dstandin.schedule=FILE for one's own data),
 * the app starts at its launcher and the screens it reaches are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("standin.data") != null) {
            AppTestSupport.server().load(Path.of(System.getProperty("standin.data")));
        }
        if (System.getProperty("standin.schedule") != null) {
            AppTestSupport.server().schedule(Path.of(System.getProperty("standin.schedule")));
        }
        final Activity main = AppTestSupport.startApp();
        System.out.println(AppTestSupport.screen(main));
        assertTrue(main instanceof MainActivity);
    }
}

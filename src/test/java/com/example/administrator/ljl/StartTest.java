/*
 * Walks the first-run path. The splash hands off to the guide after two seconds of looper time,
 * and the guide's enter button opens MainActivity, which starts Login because nobody is signed in.
 * Clicking all four tabs must leave four fragments attached. A second splash then goes straight to
 * MainActivity, so the guide is shown only on the first run.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/** Splash, the guide on first run, the main screen with its four tabs, and Login opening. */
public class StartTest extends AppTest {
    @Test
    public void splashLeadsThroughTheGuideToTheMainScreenWithLoginOpen() throws Exception {
        bufferImg splash = start(bufferImg.class);
        // Advancing the paused main looper by two seconds runs the splash's delayed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guide = next(splash);
        assertEquals(Banner.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Banner banner = start(Banner.class, guide);
        click(banner, R.id.banner_jinru);
        Intent main = next(banner);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity home = start(MainActivity.class, main);
        assertEquals(Login.class.getName(), next(home).getComponent().getClassName());
        for (int tab : new int[]{R.id.id_tab_car, R.id.id_tab_test, R.id.id_tab_control, R.id.id_tab_server}) {
            click(home, tab);
        }
        // The tab fragments may be added after the clicks return, so their count is polled and not
        // asserted at once.
        waitFor(() -> home.getSupportFragmentManager().getFragments().size() == 4);

        bufferImg again = start(bufferImg.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }
}

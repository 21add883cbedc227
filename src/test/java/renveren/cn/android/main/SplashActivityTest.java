/*
 * Runs SplashActivity in Robolectric over the SplashAD stub, with one inventory ad put at
 * YOUR_POS_ID before each test. A finished splash must set result code 2 with result=splashFinish.
 * The tests cover the full countdown, no ad, the back key and the skip tap, and a dismissal while
 * paused.
 */
package renveren.cn.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.gdttbsad_v1.R;
import com.qq.e.comm.AdInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void fillInventory() {
        AdInventory.clear();
        AdInventory.add("YOUR_POS_ID", "Splash ad", "", "");
    }

    private static ActivityController<SplashActivity> start() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The stub posts its fetch to the main looper, so the ad and the first tick appear only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void assertFinishedToCaller(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(2, shadowOf(splash).getResultCode());
        assertEquals("splashFinish", shadowOf(splash).getResultIntent().getStringExtra("result"));
    }

    private static TextView skipView(SplashActivity splash) {
        return splash.findViewById(R.id.skip_view);
    }

    @Test
    public void showsTheAdCountsDownAndReturns() {
        SplashActivity splash = start().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals("Splash ad", ((TextView) container.getChildAt(0)).getText().toString());
        // The stub ticks with 5000 ms left, then 4000 down to 1000, a second apart, so the label
        // reads 5 down to 1; the idle after 1 finds 0 ms left and the stub dismisses.
        for (int second = 5; second >= 1; second--) {
            assertEquals("点击跳过 " + second, skipView(splash).getText().toString());
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFinishedToCaller(splash);
    }

    @Test
    public void withNoAdFinishesAtOnce() {
        // Cleared after fillInventory, so the stub answers onNoAD and the splash must end without
        // showing anything.
        AdInventory.clear();
        assertFinishedToCaller(start().get());
    }

    @Test
    public void backIsSwallowedAndSkipTapEndsIt() {
        SplashActivity splash = start().get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        skipView(splash).performClick();
        assertFinishedToCaller(splash);
    }

    @Test
    public void dismissalWhilePausedWaitsForResume() {
        ActivityController<SplashActivity> controller = start();
        controller.pause();
        // The tap dismisses the ad while the splash is paused; finishing is expected only after
        // resume.
        skipView(controller.get()).performClick();
        assertFalse(controller.get().isFinishing());
        controller.resume();
        assertFinishedToCaller(controller.get());
    }
}

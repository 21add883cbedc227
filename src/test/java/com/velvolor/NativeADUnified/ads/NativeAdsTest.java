/*
 * Runs the native banner and insert ads in Robolectric against ads put into the static
 * AdInventory, with icon URLs pointing at a loopback HTTP server started for each test. setUp
 * serves app_icon.png, clears the inventory and attaches a 600 by 90 px NativeAdContainer to a
 * fresh activity, and tearDown stops the server. Ad loads are posted to the main looper, so tests
 * idle it before reading views. Icon downloads arrive from another thread, so they are awaited by
 * polling.
 */
package com.velvolor.NativeADUnified.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdInventory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private HttpServer server;
    private String iconUrl;
    private Activity activity;
    private NativeAdContainer container;

    @Before
    public void setUp() throws Exception {
        // Resolved against the working directory, so the tests must run from the module root that
        // holds src/main/res.
        final byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        // Port 0 takes any free port, which is read back into iconUrl after start; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        // With no executor set, requests are handled on the thread that start creates, so a
        // download can finish while the test thread sleeps.
        server.start();
        iconUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        // The inventory is static and would otherwise keep ads added by earlier tests.
        AdInventory.clear();
        activity = Robolectric.setupActivity(Activity.class);
        container = new NativeAdContainer(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(600, 90));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Tries up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
     * anything the download posted to it runs. If no drawable came, the cast yields null and
     * getBitmap throws NullPointerException, which fails the test.
     */
    private static void assertIconShown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth()); // app_icon.png
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerShowsTheAdItsIconAndReportsClicks() throws Exception {
        AdInventory.add("banner", "Banner title", "Banner description", iconUrl);
        // The 4 views are added at once, but their text and icon only arrive once the posted load
        // runs, hence the idle below.
        NativeBannerAD.ShowBanner(activity, container, "app", "banner");
        assertEquals(4, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Banner title", NativeBannerAD.titleText.getText().toString());
        assertEquals("Banner description", NativeBannerAD.descText.getText().toString());
        assertIconShown(NativeBannerAD.iconImage);
        NativeBannerAD.adBackground.performClick();
        assertTrue(logged("NativeBannerAD", "onADClicked"));

        NativeBannerAD.ShowBanner(activity, container, "app", "banner"); // shown again: replaces, not stacks
        assertEquals(4, container.getChildCount());
    }

    @Test
    public void constructedBannerIsTheInstanceAndNoAdIsLogged() {
        // Position none has no inventory ad, so the load answers onNoAD and the views stay empty;
        // the constructor alone makes this the current instance.
        NativeBannerAD banner = new NativeBannerAD(activity, container, "app", "none");
        assertSame(banner, NativeBannerAD.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("NativeBannerAD", "onNoAD"));
        assertEquals("", NativeBannerAD.titleText.getText().toString());
        assertNull(NativeBannerAD.iconImage.getDrawable());
    }

    @Test
    public void insertShowsTheIconAndAReloadReplacesThePreviousAd() throws Exception {
        AdInventory.add("insert", "Insert title", "", iconUrl);
        NativeInsertAD.ShowInsert(activity, container, "app", "insert");
        NativeInsertAD first = NativeInsertAD.getInstance();
        assertEquals(2, container.getChildCount());
        assertIconShown(NativeInsertAD.image);

        // Held so the old ad's background can still be clicked after the reload has taken it out
        // of the container.
        View firstBackground = container.getChildAt(0);
        NativeInsertAD.ShowInsert(activity, container, "app", "insert");
        assertNotSame(first, NativeInsertAD.getInstance());
        assertEquals(2, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the old ad clears its event listener, so its click listener has nothing to
        // call, while the new ad's background at index 0 does log.
        firstBackground.performClick(); // the destroyed ad reports nothing
        assertFalse(logged("NativeInsertAD", "onADClicked"));
        container.getChildAt(0).performClick();
        assertTrue(logged("NativeInsertAD", "onADClicked"));
    }

    /**
     * No ad exists for insert here, yet each reload still makes a new instance. Trace: SetResh,
     * then 1 s gives a reload, 30 s more gives none, and 1 s more gives the next, so reloads come
     * 31 s apart.
     */
    @Test
    public void refreshReloadsAtTheFirstTickThenEvery31Seconds() {
        NativeInsertAD.ShowInsert(activity, container, "app", "insert");
        NativeInsertAD.getInstance().SetResh();
        NativeInsertAD before = NativeInsertAD.getInstance();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NativeInsertAD reloaded = NativeInsertAD.getInstance();
        assertNotSame(before, reloaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(reloaded, NativeInsertAD.getInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(reloaded, NativeInsertAD.getInstance());
    }
}

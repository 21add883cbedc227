/*
 * Drives the screens by reading Robolectric's record of started intents. open builds each screen
 * from its intent's component class, the permission answer and the splash countdown are stepped by
 * hand, and main-looper idles run the loads that the ad loaders post. Inventory ads are added just
 * before each ad is shown, under the position ids passed to the show calls. The icon server runs
 * from the native ads until the end of the method.
 */
package renveren.cn.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.gdttbsad_v1.R;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdInventory;
import com.sun.net.httpserver.HttpServer;
import com.velvolor.NativeADUnified.ads.NativeBannerAD;
import com.velvolor.NativeADUnified.ads.NativeInsertAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app in Robolectric as a user does: the manifest's launcher activity, the permission
 * request answered with both allowed, then the game screen, which shows the splash ad, a native
 * banner and a native insert with its refresh. Prints each screen that opens and what it shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // If the manifest has no launcher activity this is null, and open fails with
        // NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = open(launch);
        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // Null when the launcher requested nothing, for example with both permissions already
        // held.
        if (request != null) {
            // The shadow is granted first so later permission checks agree with the answer passed
            // below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // PERMISSION_GRANTED is 0, so a new int array needs no filling.
            int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            System.out.println("Permissions allowed: " + String.join(", ", request.requestedPermissions));
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Only an intent naming a component is a screen to open; if none follows, next is null and
        // open throws.
        while (next != null && next.getComponent() == null) { // the system's permission dialog
            next = shadowOf(launcher).getNextStartedActivity();
        }
        Activity game = open(next);

        // The game's part of the splash ad: one ad in the inventory, the splash started for a result.
        AdInventory.add("YOUR_POS_ID", "Splash ad: Trade season opens", "", "");
        // The game's shadow records this intent rather than launching it, so open builds the
        // splash from the recorded request.
        game.startActivityForResult(new Intent(game, SplashActivity.class), 1);
        Activity splash = open(shadowOf(game).getNextStartedActivityForResult().intent);
        // Runs the posted fetch, which adds the ad's title view as the container's first child.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup splashContainer = splash.findViewById(R.id.splash_container);
        System.out.println("Splash shows: " + ((TextView) splashContainer.getChildAt(0)).getText());
        TextView skip = splash.findViewById(R.id.skip_view);
        // One label per second: with the stub's 5 s ad this prints five lines, 5 down to 1, and
        // the next second dismisses it.
        while (!splash.isFinishing()) {
            System.out.println("Splash skip view: " + skip.getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("Splash returned result code " + shadowOf(splash).getResultCode()
                + ", result=" + shadowOf(splash).getResultIntent().getStringExtra("result"));

        // The game's part of the native ads: an ad a position, its icon served from this machine.
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        String iconUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        // Each ad is filed under the position id that the matching show call passes below.
        AdInventory.add("BANNER_POS_ID", "Banner: fresh goods daily", "Tap to visit the market", iconUrl);
        AdInventory.add("INSERT_POS_ID", "Insert: weekend sale", "", iconUrl);
        NativeAdContainer bannerContainer = new NativeAdContainer(game);
        game.addContentView(bannerContainer, new FrameLayout.LayoutParams(600, 90));
        NativeAdContainer insertContainer = new NativeAdContainer(game);
        game.addContentView(insertContainer, new FrameLayout.LayoutParams(400, 400));
        NativeBannerAD.ShowBanner(game, bannerContainer, "YOUR_APP_ID", "BANNER_POS_ID");
        NativeInsertAD.ShowInsert(game, insertContainer, "YOUR_APP_ID", "INSERT_POS_ID");
        // Waiting idles the looper, so by the time the icon arrives the banner's title and
        // description are filled.
        String bannerIcon = waitForIcon(NativeBannerAD.iconImage);
        System.out.println("Banner shows: \"" + NativeBannerAD.titleText.getText() + "\", \""
                + NativeBannerAD.descText.getText() + "\", icon " + bannerIcon);
        System.out.println("Insert shows: " + insertContainer.getChildCount() + " views, image "
                + waitForIcon(NativeInsertAD.image));
        NativeInsertAD shown = NativeInsertAD.getInstance();
        // As NativeAdsTest checks, the first refresh reload comes 1 s after SetResh, so a
        // one-second idle is enough to see a new instance.
        shown.SetResh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Insert refresh started: reloaded after 1 s " + (NativeInsertAD.getInstance() != shown)
                + ", " + insertContainer.getChildCount() + " views, image " + waitForIcon(NativeInsertAD.image));
        server.stop(0);
    }

    /**
     * Same polling as in NativeAdsTest, about 5 s at most, but it reports the bitmap size instead
     * of asserting; with no drawable, getBitmap throws NullPointerException.
     */
    private static String waitForIcon(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " px downloaded";
    }

    /**
     * setup takes the activity through create, start and resume with the intent attached, so
     * getIntent sees it. The first child of the content frame is printed only when it is a
     * TextView, as with UnityPlayerActivity's line. asSubclass throws ClassCastException if the
     * component is not an Activity.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View first = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        System.out.println("Screen opened: " + screen.getName()
                + (first instanceof TextView ? " showing \"" + ((TextView) first).getText() + "\"" : ""));
        return activity;
    }
}

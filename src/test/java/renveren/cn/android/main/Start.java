package renveren.cn.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.gdttbsad_v1.R;
import com.qq.e.comm.AdInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

/**
 * Starts the app in Robolectric as a user does: the manifest's launcher activity, the permission
 * request answered with both allowed, then the game screen, which shows the splash ad. Prints each
 * screen that opens and what it shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = open(launch);
        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            System.out.println("Permissions allowed: " + String.join(", ", request.requestedPermissions));
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the system's permission dialog
            next = shadowOf(launcher).getNextStartedActivity();
        }
        Activity game = open(next);

        // The game's part of the splash ad: one ad in the inventory, the splash started for a result.
        AdInventory.add("YOUR_POS_ID", "Splash ad: Trade season opens", "", "");
        game.startActivityForResult(new Intent(game, SplashActivity.class), 1);
        Activity splash = open(shadowOf(game).getNextStartedActivityForResult().intent);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup splashContainer = splash.findViewById(R.id.splash_container);
        System.out.println("Splash shows: " + ((TextView) splashContainer.getChildAt(0)).getText());
        TextView skip = splash.findViewById(R.id.skip_view);
        while (!splash.isFinishing()) {
            System.out.println("Splash skip view: " + skip.getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("Splash returned result code " + shadowOf(splash).getResultCode()
                + ", result=" + shadowOf(splash).getResultIntent().getStringExtra("result"));
    }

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

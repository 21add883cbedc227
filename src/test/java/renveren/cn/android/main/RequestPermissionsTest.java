/*
 * Checks the launcher RequestPermissions in Robolectric. With READ_PHONE_STATE and
 * WRITE_EXTERNAL_STORAGE granted, it must start UnityPlayerActivity and finish. With either
 * missing, it asks for both under code 1001 and waits. A partial answer shows a warning toast and
 * still opens the game, and an answer under another code changes nothing.
 */
package renveren.cn.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsTest {

    private static final String[] BOTH = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private static void assertOpensGame(Activity launcher) {
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /**
     * Both permissions are expected in the request even when one is already granted.
     */
    private static void assertOnlyAsked(RequestPermissions launcher) {
        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Robolectric records that dialog as a started intent, so it is popped first; the next
        // poll must then be empty, meaning no screen was opened.
        shadowOf(launcher).getNextStartedActivity(); // the system's permission dialog
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void bothGrantedOpensTheGame() {
        // Granted before setup, since the launcher checks while it is being set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        assertOpensGame(Robolectric.setupActivity(RequestPermissions.class));
    }

    @Test
    public void missingOnesAreAskedForAndAPartialAnswerStillOpensTheGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH[0]);
        RequestPermissions launcher = Robolectric.setupActivity(RequestPermissions.class);
        assertOnlyAsked(launcher);

        launcher.onRequestPermissionsResult(1001, BOTH,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals("部分权限未开启游戏无法正常启动", ShadowToast.getTextOfLatestToast());
        assertOpensGame(launcher);
    }

    @Test
    public void answerWithAnotherRequestCodeIsIgnored() {
        RequestPermissions launcher = Robolectric.setupActivity(RequestPermissions.class);
        // Granted only after setup, so the launcher has already asked; the answer under code 7
        // must leave it still asking, with no toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        launcher.onRequestPermissionsResult(7, BOTH,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertOnlyAsked(launcher);
        assertNull(ShadowToast.getLatestToast());
    }
}

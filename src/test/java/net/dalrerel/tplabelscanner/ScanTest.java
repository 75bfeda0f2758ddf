/*
 * Robolectric tests of the scan flow from the main screen. Pressing Scan asks for the camera
 * permission: a denial shows a message, and a grant starts CameraActivity for a result. A second
 * test feeds the camera's image analyzer two frames, one blank and one holding a Data Matrix of
 * the EL02 value with padded rows. It then follows the returned text back into MainActivity, which
 * opens ResultActivity with the decoded label.
 */
package net.dalrerel.tplabelscanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.camera.core.ImageAnalysis;

import net.dalrerel.tplabelscanner.data.entity.TPLabel;
import net.dalrerel.tplabelscanner.ui.activity.CameraActivity;
import net.dalrerel.tplabelscanner.ui.activity.MainActivity;
import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    @Test
    public void cameraPermissionDeniedShowsMessageGrantedOpensCamera() {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ButtonScan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the queue makes the null check after the denial depend only on what
        // onRequestPermissionsResult starts.
        shadowOf(main).clearNextStartedActivities();

        main.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.message_permission_required)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The grant comes after a denial on the same activity, so the denial must leave nothing
        // that stops a later grant from starting the camera.
        main.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        final ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
    }

    @Test
    public void frameWithADataMatrixOpensResultActivityWithTheLabel() throws Exception {
        // A back camera is registered and the permission is granted before the click, so the next
        // started activity is expected to be CameraActivity rather than a permission request.
        AppStart.addBackCamera(app);
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ButtonScan).performClick();
        final Intent cameraIntent = shadowOf(main).getNextStartedActivity();
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        final ImageAnalysis.Analyzer analyzer = AppStart.analyzer();

        // a frame without a symbol is closed, and the camera waits for the next
        final boolean[] closed = new boolean[1];
        analyzer.analyze(AppStart.frame(new byte[AppStart.WIDTH * AppStart.HEIGHT], closed));
        assertTrue(closed[0]);
        assertFalse(camera.isFinishing());

        // rows that lie further apart than the width, as many cameras give them
        final byte[] luminance = AppStart.dataMatrix(EL02);
        // Each row takes WIDTH + 64 bytes: the symbol's WIDTH bytes followed by 64 zero bytes. For
        // row y the copy starts at y * WIDTH in the source and at y * (WIDTH + 64) in the target,
        // so a reader that took the stride to equal the width would see skewed rows.
        final byte[] padded = new byte[(AppStart.WIDTH + 64) * AppStart.HEIGHT];
        for (int y = 0; y < AppStart.HEIGHT; y++)
            System.arraycopy(luminance, y * AppStart.WIDTH, padded, y * (AppStart.WIDTH + 64), AppStart.WIDTH);
        analyzer.analyze(AppStart.frame(padded, closed));
        // Finishing with RESULT_OK and the raw text under DM_VALUE is how CameraActivity hands the
        // scan back to its caller.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        final Intent result = shadowOf(camera).getResultIntent();
        assertEquals(EL02, result.getStringExtra(CameraActivity.DM_VALUE));

        // The camera's result is delivered to MainActivity by hand. MainActivity must turn the
        // text into a TPLabel and pass it to ResultActivity as a Serializable extra.
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        final Intent resultActivity = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultActivity.getComponent().getClassName());
        assertEquals(EL02, ((TPLabel) resultActivity.getSerializableExtra(ResultActivity.kBundleParamLabel)).getDmvalue());
    }
}

package net.dalrerel.tplabelscanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.LifecycleCamera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import net.dalrerel.tplabelscanner.data.entity.TPLabel;
import net.dalrerel.tplabelscanner.ui.activity.CameraActivity;
import net.dalrerel.tplabelscanner.ui.activity.MainActivity;
import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Test
    public void cameraPermissionDeniedShowsMessageGrantedOpensCamera() {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ButtonScan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities();

        main.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.message_permission_required)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        main.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        final ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
    }

    @Test
    public void frameWithADataMatrixOpensResultActivityWithTheLabel() throws Exception {
        addBackCamera();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ButtonScan).performClick();
        final Intent cameraIntent = shadowOf(main).getNextStartedActivity();
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        final ImageAnalysis.Analyzer analyzer = analyzer();

        // a frame without a symbol is closed, and the camera waits for the next
        final boolean[] closed = new boolean[1];
        analyzer.analyze(frame(new byte[WIDTH * HEIGHT], closed));
        assertTrue(closed[0]);
        assertFalse(camera.isFinishing());

        analyzer.analyze(frame(dataMatrix(EL02), closed));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        final Intent result = shadowOf(camera).getResultIntent();
        assertEquals(EL02, result.getStringExtra(CameraActivity.DM_VALUE));

        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        final Intent resultActivity = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultActivity.getComponent().getClassName());
        assertEquals(EL02, ((TPLabel) resultActivity.getSerializableExtra(ResultActivity.kBundleParamLabel)).getDmvalue());
    }

    private void addBackCamera() {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        final ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        final StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] { 0x21, 0x22, 0x23 })
            for (Size size : Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)))
                map.addOutputSize(format, size);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** The analyzer that CameraActivity set on the ImageAnalysis it bound, once CameraX has bound it. */
    private static ImageAnalysis.Analyzer analyzer() throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            final ImageAnalysis.Analyzer analyzer = boundAnalyzer();
            if (analyzer != null)
                return analyzer;
            Thread.sleep(50);
        }
        throw new AssertionError("no ImageAnalysis bound");
    }

    private static ImageAnalysis.Analyzer boundAnalyzer() throws Exception {
        final Class<?> repository = Class.forName("androidx.camera.lifecycle.LifecycleCameraRepository");
        final Method getInstance = repository.getDeclaredMethod("getInstance");
        final Method getCameras = repository.getDeclaredMethod("getLifecycleCameras");
        getInstance.setAccessible(true);
        getCameras.setAccessible(true);
        for (Object camera : (Collection<?>) getCameras.invoke(getInstance.invoke(null)))
            for (UseCase useCase : ((LifecycleCamera) camera).getUseCases())
                if (useCase instanceof ImageAnalysis) {
                    final Field analyzer = ImageAnalysis.class.getDeclaredField("mSubscribedAnalyzer");
                    analyzer.setAccessible(true);
                    return (ImageAnalysis.Analyzer) analyzer.get(useCase);
                }
        return null;
    }

    /** The luminance of a frame that shows text as a Data Matrix in its centre. */
    private static byte[] dataMatrix(String text) {
        final BitMatrix matrix = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 240, 240);
        final byte[] luminance = new byte[WIDTH * HEIGHT];
        Arrays.fill(luminance, (byte) 255);
        final int left = (WIDTH - matrix.getWidth()) / 2;
        final int top = (HEIGHT - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y))
                    luminance[(top + y) * WIDTH + left + x] = 0;
        return luminance;
    }

    private static ImageProxy frame(byte[] luminance, boolean[] closed) {
        final ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                new Class<?>[] { ImageProxy.PlaneProxy.class },
                (proxy, method, args) -> method.getName().equals("getBuffer") ? ByteBuffer.wrap(luminance) : 1);
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[] { ImageProxy.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFormat": return ImageFormat.YUV_420_888;
                        case "getWidth": return WIDTH;
                        case "getHeight": return HEIGHT;
                        case "getPlanes": return new ImageProxy.PlaneProxy[] { plane };
                        case "close": closed[0] = true;
                        default: return null;
                    }
                });
    }
}

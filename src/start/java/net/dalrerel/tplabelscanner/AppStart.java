/*
 * Starts the app under Robolectric and drives it the way a person would, saving each screen as it
 * goes. start() resolves and launches the launcher activity, then loops over the requested taps.
 * After each tap, follow() handles whatever the tap started: it grants permission requests, prints
 * intents meant for other apps, launches the app's own activities, and answers the camera screen
 * itself. show() renders the front screen; texts() and find() walk its view tree. addBackCamera(),
 * analyzer(), dataMatrix() and frame() together give CameraX a camera and hand its bound analyzer
 * a single frame that contains the label.
 */
package net.dalrerel.tplabelscanner;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.LifecycleCamera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import net.dalrerel.tplabelscanner.stubs.LookupServer;
import net.dalrerel.tplabelscanner.ui.activity.CameraActivity;
import net.dalrerel.tplabelscanner.ws.PostOfficeFinder;
import net.dalrerel.tplabelscanner.ws.PostalCodeLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: runs the stand-in of the lookup services and
 * points the lookups at it, resolves the manifest's launcher activity through the package
 * manager, starts it, prints the texts on its screen and writes its picture to target/start.png.
 * With -Dstart.taps=Text,Text it then taps, one after another, the views that show those texts, as
 * a person would, and follows the app's own screens that the taps open; each screen is printed
 * and written to target/start-N.png, and any other intent is printed. The device has a back
 * camera, the person allows what the app asks for, and the camera sees a Data Matrix of
 * -Dstart.label when that is set. There is no browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Size of the synthetic camera frame; 640×480 is also one of the output sizes given to the
     * camera, and frame() derives its row stride from WIDTH so that rows are contiguous.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    @Test
    public void start() throws Exception {
        // The lookup URL properties are set before any activity starts, so every lookup the app
        // makes during this run goes to this server.
        final LookupServer lookups = LookupServer.start();
        System.setProperty(PostalCodeLookup.URL_PROPERTY, lookups.url());
        System.setProperty(PostOfficeFinder.URL_PROPERTY, lookups.url());
        final Application app = RuntimeEnvironment.getApplication();
        // Declaring the custom tabs connection action unbindable makes binding to a custom tabs
        // service fail.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // The camera is registered before the launcher starts, so CameraX finds it when the camera
        // screen is opened later.
        addBackCamera(app);

        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // If the manifest declares no launcher activity, info is null and the next line throws a
        // NullPointerException.
        final ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Activity activity = start(info.activityInfo.name, launcher);
        show(activity, "target/start.png");

        final String taps = System.getProperty("start.taps", "");
        int n = 0;
        // An empty property gives no taps; otherwise "A, B" taps A and then B, with each text
        // trimmed and each one looked up on the screen the previous tap led to.
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            final View view = find(screen(activity), text.trim());
            if (view == null)
                throw new AssertionError("Nessuna vista mostra \"" + text + "\"");
            System.out.println("== Tocco: " + text.trim());
            view.performClick();
            // The returned activity becomes the screen for the next tap, and n numbers the
            // pictures from 1.
            activity = follow(activity);
            show(activity, "target/start-" + (++n) + ".png");
        }
        lookups.stop();
    }

    /** The screen that the activity's last start leads to. */
    private static Activity follow(Activity activity) throws Exception {
        // Idling first runs the work the click posted, so any start it makes has been recorded
        // before it is read.
        idle();
        // getNextStartedActivity removes the intent it returns, so each start is handled once and
        // a later call sees only newer starts.
        final Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null)
            return activity;
        // The request is answered with every permission granted, and the result goes straight to
        // the activity; the recursion then follows whatever the activity starts in response, such
        // as the camera screen.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
            final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            System.out.println("Permesso concesso: " + Arrays.toString(request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            final int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return follow(activity);
        }
        // Intents without a component, or aimed at another package, are only printed; for a
        // chooser, EXTRA_INTENT holds the wrapped intent, which is printed after the arrow.
        if (started.getComponent() == null || !activity.getPackageName().equals(started.getComponent().getPackageName())) {
            final Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("Intent avviato: " + started.getAction() + " " + started.getDataString()
                    + (inner == null ? "" : " -> " + inner.getAction() + " " + inner.getDataString()));
            return activity;
        }
        // The app's own target activity is built from the same intent, so its extras reach it as
        // they would on a device.
        final Activity next = start(started.getComponent().getClassName(), started);
        final String label = System.getProperty("start.label");
        // With a label set, the camera screen reads one frame and its result is delivered to the
        // caller as if it had finished; the caller then stays the current screen. Without a label,
        // the camera screen itself is returned.
        if (next instanceof CameraActivity && label != null) {
            // The closed flag is created here but never read.
            analyzer().analyze(frame(dataMatrix(label), new boolean[1]));
            System.out.println("La fotocamera legge: " + label);
            shadowOf(activity).receiveResult(started, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
            return follow(activity);
        }
        return next;
    }

    /**
     * setup() drives the activity through create, start and resume; asSubclass throws
     * ClassCastException when the named class is not an Activity.
     */
    private static Activity start(String className, Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper up to the current time, without
        // advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The front of the screen: the dialog that shows, else the activity's window. */
    private static View screen(Activity activity) {
        // Only the most recent dialog is considered; once it is dismissed, the activity's window
        // is the front again.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    private static void show(Activity activity, String png) throws Exception {
        idle();
        // the person waits while the app asks to
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        final View view = screen(activity);
        System.out.println("== Schermata: " + activity.getClass().getSimpleName());
        texts(view).forEach(System.out::println);
        // The bitmap takes the view's laid-out size; a view with zero width or height makes
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Immagine: " + png);
    }

    /** The texts that the visible text views under view show, in order. */
    static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        // The visibility check applies at every level, so a hidden parent hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Depth-first pre-order, so a row's title comes before its value, as in the parents' child
        // order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The nearest clickable view that holds a text view showing the text. */
    static View find(View view, String text) {
        // The text must match exactly, with no trimming, and visibility is not checked here,
        // unlike in texts().
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            // Climbs until a clickable ancestor is found; the decor view's parent is not a View,
            // so the walk stops there and may return a view that is not clickable.
            while (!clickable.isClickable() && clickable.getParent() instanceof View)
                clickable = (View) clickable.getParent();
            return clickable;
        }
        // Children are searched in order and the first match wins; null means no text view shows
        // the text, which start() turns into an AssertionError.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The device's back camera, as Robolectric's camera service shows it to CameraX. */
    static void addBackCamera(Application app) {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        final ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // A back lens at the full hardware level, with the sensor turned 90 degrees, as most
        // phones report.
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        final StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // Each of the three formats gets the same four sizes, twelve entries in all, including
        // WIDTH×HEIGHT.
        for (int format : new int[] { 0x21, 0x22, 0x23 })
            for (Size size : Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)))
                map.addOutputSize(format, size);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // The camera is registered under id "0" with the camera service obtained from the
        // application.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** The analyzer that the app set on the ImageAnalysis it bound, once CameraX has bound it. */
    static ImageAnalysis.Analyzer analyzer() throws Exception {
        // Reads CameraX's private lifecycle-camera repository and ImageAnalysis's subscribed
        // analyzer field through reflection, since binding is reachable only from there.
        final Class<?> repository = Class.forName("androidx.camera.lifecycle.LifecycleCameraRepository");
        final Method getInstance = repository.getDeclaredMethod("getInstance");
        final Method getCameras = repository.getDeclaredMethod("getLifecycleCameras");
        final Field analyzer = ImageAnalysis.class.getDeclaredField("mSubscribedAnalyzer");
        getInstance.setAccessible(true);
        getCameras.setAccessible(true);
        analyzer.setAccessible(true);
        // Polls up to 200 times, 50 ms apart (about 10 s), idling each time because binding
        // finishes in posted tasks; the first ImageAnalysis whose analyzer is set is returned.
        for (int i = 0; i < 200; i++) {
            idle();
            for (Object camera : (Collection<?>) getCameras.invoke(getInstance.invoke(null)))
                for (UseCase useCase : ((LifecycleCamera) camera).getUseCases())
                    if (useCase instanceof ImageAnalysis && analyzer.get(useCase) != null)
                        return (ImageAnalysis.Analyzer) analyzer.get(useCase);
            Thread.sleep(50);
        }
        throw new AssertionError("CameraX bound no ImageAnalysis");
    }

    /** The luminance of a frame that shows text as a Data Matrix in its centre. */
    static byte[] dataMatrix(String text) {
        // The symbol is asked for at 240×240; when it comes back that size, left = (640 − 240) / 2
        // = 200 and top = (480 − 240) / 2 = 120.
        final BitMatrix matrix = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 240, 240);
        final byte[] luminance = new byte[WIDTH * HEIGHT];
        // White background; set modules are written as 0, so the code is black on white in a
        // row-major plane of stride WIDTH.
        Arrays.fill(luminance, (byte) 255);
        final int left = (WIDTH - matrix.getWidth()) / 2;
        final int top = (HEIGHT - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y))
                    luminance[(top + y) * WIDTH + left + x] = 0;
        return luminance;
    }

    /**
     * A camera frame in YUV_420_888 whose Y plane is the luminance, HEIGHT rows of equal stride;
     * closed[0] tells it was closed.
     */
    static ImageProxy frame(byte[] luminance, boolean[] closed) {
        // The plane wraps the same array on each getBuffer call; its row stride is 307200 / 480 =
        // 640, and every other method, such as the pixel stride, answers 1.
        final ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                new Class<?>[] { ImageProxy.PlaneProxy.class },
                (proxy, method, args) -> method.getName().equals("getBuffer") ? ByteBuffer.wrap(luminance)
                        : method.getName().equals("getRowStride") ? luminance.length / HEIGHT : 1);
        // getPlanes returns only the Y plane, so the analyzer is expected to read luminance from
        // the first plane.
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[] { ImageProxy.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFormat": return ImageFormat.YUV_420_888;
                        case "getWidth": return WIDTH;
                        case "getHeight": return HEIGHT;
                        case "getPlanes": return new ImageProxy.PlaneProxy[] { plane };
                        // close sets the flag and falls through to the default, returning null for
                        // the void method; any other method also returns null.
                        case "close": closed[0] = true;
                        default: return null;
                    }
                });
    }
}

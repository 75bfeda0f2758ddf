package net.dalrerel.tplabelscanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: resolves the manifest's launcher activity through
 * the package manager, starts it, prints the texts on its screen and writes its picture to
 * target/start.png. With -Dstart.taps=Text,Text it then taps, one after another, the views that
 * show those texts, as a person would, following the app's own screens that the taps open; each
 * screen is printed and written to target/start-N.png, and any other intent is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        final ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Activity activity = start(info.activityInfo.name, launcher);
        show(activity, "target/start.png");

        final String taps = System.getProperty("start.taps", "");
        int n = 0;
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            final View view = find(screen(activity), text.trim());
            if (view == null)
                throw new AssertionError("Nessuna vista mostra \"" + text + "\"");
            System.out.println("== Tocco: " + text.trim());
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            final Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && context.getPackageName().equals(started.getComponent().getPackageName())) {
                activity = start(started.getComponent().getClassName(), started);
            } else if (started != null) {
                System.out.println("Intent avviato: " + started + " " + started.getExtras());
            }
            show(activity, "target/start-" + (++n) + ".png");
        }
    }

    private static Activity start(String className, Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The front of the screen: the dialog that shows, else the activity's window. */
    private static View screen(Activity activity) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    private static void show(Activity activity, String png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final View view = screen(activity);
        System.out.println("== Schermata: " + activity.getClass().getSimpleName());
        texts(view).forEach(System.out::println);
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Immagine: " + png);
    }

    /** The texts that the visible text views under view show, in order. */
    static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The nearest clickable view that holds a text view showing the text. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View)
                clickable = (View) clickable.getParent();
            return clickable;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}

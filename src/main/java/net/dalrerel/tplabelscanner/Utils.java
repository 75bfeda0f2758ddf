/*
 * Static helpers built around one stored context, one shared progress dialog and one shared
 * snackbar, plus logging to Crashlytics and events to Analytics. setContext must run first,
 * because toDPixels and getBooleanValue use the context without checking it. The dialog and
 * snackbar references are kept across calls, so each show either reuses the existing widget or
 * builds a new one, and each is cleared when it is dismissed.
 */
package net.dalrerel.tplabelscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.EventListener;

public class Utils {
	/**
	 * Set only once by setContext; any later call leaves it unchanged.
	 */
	private static Context context;
	private static ProgressDialog pd;
	private static Snackbar snackBar;

	/**
	 * Converte pixels su densità indipendenti
	 * 
	 * @param pixels
	 *            La misura in pixel
	 * @return La misura in dp
	 */
	public static int toDPixels(float pixels) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Dividing by density and adding 0.5 before the int cast rounds to the nearest dp, for
		// example 45 px at density 2.0 gives 22.5 + 0.5, which becomes 23.
		return (int) (pixels / scale + 0.5f);
	}

	/** Mostra una barra di progresso */
	public static void showProgressBar(AppCompatActivity myActivity) {
		if (myActivity == null)
			return;

		// A single dialog is shared; it is reused until hideProgressBar clears it. A dialog built
		// for another activity, which may be gone, is dismissed and built again for this one.
		if (pd != null && pd.getOwnerActivity() != myActivity)
			hideProgressBar();

		if (pd == null) {
			pd = new ProgressDialog(myActivity);
			pd.setOwnerActivity(myActivity);
			pd.setIndeterminate(true);
			// The user cannot cancel the dialog with Back, so only hideProgressBar ends it.
			pd.setCancelable(false);

			pd.setMessage(myActivity.getString(R.string.message_please_wait));
		}

		// A dialog that is already shared is shown again rather than rebuilt.
		pd.show();
	}

	public static void hideProgressBar() {
		if (pd != null) {
			try {
				// Dismissing can throw IllegalArgumentException, for example when the window is no
				// longer attached, so the error is logged and the flow continues.
				pd.dismiss();
			} catch (IllegalArgumentException e) {
				logException(e);
			} finally {
				// The reference is cleared even when dismiss fails, so the next showProgressBar
				// builds a fresh dialog.
				pd = null;
			}
		}
	}

	public static boolean getBooleanValue(String key) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A key that is absent reads as false.
		return p.getBoolean(key, false);
	}

	public static void showMessage(Activity myActivity, int resId) {
		if (myActivity == null)
			return;

		// While a snackbar is showing, a new message only replaces its text and the activity
		// passed in is ignored. onDismiss clears the reference, so the next call builds and shows
		// a new snackbar.
		if (snackBar == null) {
			snackBar = Snackbar
					.with(myActivity)
					.text(resId)
					.colorResource(R.color.grigio_chiaro)
					.textColorResource(android.R.color.black)
					.actionColorResource(R.color.azzurro)
					.swipeToDismiss(false)
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					.eventListener(new EventListener() {
						@Override
						public void onShow(Snackbar snackbar) {

						}

						@Override
						public void onShowByReplace(Snackbar snackbar) {

						}

						@Override
						public void onShown(Snackbar snackbar) {

						}

						@Override
						public void onDismiss(Snackbar snackbar) {
							snackBar = null;
						}

						@Override
						public void onDismissByReplace(Snackbar snackbar) {

						}

						@Override
						public void onDismissed(Snackbar snackbar) {

						}
					});

			snackBar.show(myActivity);
		} else {
			snackBar.text(resId);
		}
	}

	/** Restituisce l'User agent dell'applicazione */
	public static String getUserAgent() {
		String ua = "";

		if (context == null)
			return ua;

		// The result reads as app name/version (Android release), for example Name/2.22.0
		// (firebase-link) (Android 13).
		ua = context.getString(R.string.app_name);
		ua += "/" + getAppVersion();
		ua += " (Android " + Build.VERSION.RELEASE + ")";
		return ua;
	}

	public static void setContext(Context context) {
		if (null == Utils.context) {
			Utils.context = context;
		}
	}

	public static void logError(String tag, String message) {
		FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
		// The level prefix (E/ here, I/ in log) and the tag are joined into one Crashlytics log
		// line.
		fc.log("E/" + tag + ": " + message);
	}

	public static void log(String tag, String message) {
		FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
		fc.log("I/" + tag + ": " + message);
	}

	public static void logException(Exception e) {
		// Exceptions raised before setContext runs are not recorded.
		if (context == null)
			return;

		FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
		fc.recordException(e);
	}

	public static String getAppVersion() {
		return BuildConfig.VERSION_NAME;
	}

	public static void sendEvent(Context ctx, String eventName, String parameterKey, String parameterValue) {
		// Each event carries exactly one string parameter.
		Bundle bundle = new Bundle();
		bundle.putString(parameterKey, parameterValue);
		FirebaseAnalytics.getInstance(ctx)
				.logEvent(eventName, bundle);
	}
}

/*
 * Static helpers shared by the app's screens: sizing icons by screen class and density, formatting
 * the current time with seconds, holding one process-wide screen wake lock, requesting camera and
 * storage permissions, giving toast-plus-vibration feedback, launching video and app-store
 * intents, checking connectivity, and showing the rate and expiry dialogs. The wake lock is the
 * only mutable state the methods share, so acquireWakeLock and releaseWakeLock work as a pair
 * through it. The intent launchers catch ActivityNotFoundException instead of passing it to the
 * caller. The dialogs hand button handling to small listener classes, giving them a preferences
 * editor where a choice must be stored.
 */
package kr.teltevex.mirror;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class AppDialogs {
	/**
	 * Null until the first acquireWakeLock call; later calls reuse it, and releaseWakeLock frees
	 * it.
	 */
	private static PowerManager.WakeLock wakeLock;
	
	/***************************************************
	 * **************** Expiry date ******************
	 ***************************************************/
	private static GregorianCalendar expiryCalendar = new GregorianCalendar(2019, Calendar.SEPTEMBER, 15);

	/**
	 * Used as the wake lock's tag.
	 */
	private static String appName = "Example Studio";
	public static int maxZoomLevel = 5;

	/**
	 * Returns a pixel size: a dp value picked by screen class and orientation, multiplied by
	 * display density.
	 */
	public static int getIconSize(Context context, boolean landscape) {
		final float density = context.getResources().getDisplayMetrics().density;

		final boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		final boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		float iconSize;
		// Exactly one flag set means a large or extra-large screen, which gets 64dp in either
		// orientation; other screens get 48dp in landscape or 56dp in portrait.
		if ((!isLarge && isXLarge) || (isLarge && !isXLarge)) {
			iconSize = 64.0f;
		} else {
			iconSize = landscape ? 48.0f : 56.0f;
		}

		// Example: a normal phone in landscape at density 2.0 gives 48 × 2.0 = 96 pixels,
		// truncated to int.
		return (int) (iconSize * density);
	}

	/**
	 * Builds the system's localized date-time string, then adds seconds by splicing them into the
	 * minutes field.
	 */
	private static String formatTimestamp(Context context, long timestamp) {
		try {

			String dateTime = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
			CharSequence minute = DateFormat.format(":mm", timestamp);
			// Example: with ":07" as the minutes fragment, "3:07 PM" becomes "3:07:42 PM"; every
			// occurrence of that fragment in the string is replaced.
			return dateTime.replace(minute, DateFormat.format(":mm:ss", timestamp));

		} catch (NullPointerException npe) {
			npe.printStackTrace();
			// A NullPointerException while formatting yields "-" instead of a time.
			return "-";
		}
	}

	/**
	 * Does nothing if no lock was ever created or it is no longer held, so repeated calls are
	 * harmless.
	 */
	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	public static void requestCameraPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The request below is made whether or not a rationale would be shown.
			ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);

			// Request code 1 lets the activity's permission callback tell this result apart from
			// the storage request's code 2.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	public static void acquireWakeLock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		try {
			// A lock that is already held is kept, so repeated calls never stack a second lock.
			if (wakeLock == null || !wakeLock.isHeld()) {

				// Keeps the screen on at full brightness; a SecurityException here is logged and
				// no lock is taken.
				wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, appName);
				wakeLock.acquire();
			}
		} catch (SecurityException se) {

			se.printStackTrace();
		}
	}

	public static void showToastAndVibrate(Context context, String message) {

		try {

			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			// API 26 and later use a 150 ms one-shot effect at default amplitude; older versions
			// use the plain duration overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
			}

		} catch (RuntimeException re) {

			// A failure from the toast or vibrator service is logged and swallowed, so the caller
			// continues.
			re.printStackTrace();
		}
	}

	public static String getCurrentTime(Context context) {

		return formatTimestamp(context, System.currentTimeMillis());
	}

	public static void requestStoragePermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// Write and read storage are asked for together under request code 2.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 2);
		}
	}

	public static void openYoutubeVideo(Context context, String id) {
		try {

			// Amazon devices get the web watch URL; other devices get the vnd.youtube scheme with
			// the id repeated as an extra.
			if (Build.MANUFACTURER.equals("Amazon")) {
				// Amazon
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
			} else {
				// Google
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
				intent.putExtra("VIDEO_ID", id);
				context.startActivity(intent);
			}

		} catch (ActivityNotFoundException anf) {
			// If no app handles the intent, nothing opens.
			anf.printStackTrace();
		}
	}

	public static void openStorePage(Context context, String store) {
		try {

			// The quoted studio name serves as the search term for each store query.
			String search = "\"Example Studio\"";

			// Store names are matched exactly and case-sensitively; a null store throws
			// NullPointerException, which is not caught.
			if (store.equals("Amazon")) {
				// Amazon
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=" + search)));

			} else if (store.equals("Onestore")) {
				// ONE store
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/search/" + search)));

			} else if (store.equals("Google")) {
				// Google
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + search)));

			} else {
				// Any unrecognized store value opens the web developer page.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000")));
			}

		} catch (ActivityNotFoundException anf) {
			// When the store app cannot handle its scheme, the same web developer page is tried
			// instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000")));
			anf.printStackTrace();
		}
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo currentNetworkInfo;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// A missing connectivity service is treated as no network.
			currentNetworkInfo = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;

			if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {

				// Only a connected Wi-Fi or mobile network gives true; other connected types fall
				// through to false.
				if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
				if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}

		} catch (SecurityException se) {

			se.printStackTrace();
		}

		return false;
	}

	public static void showRateDialog(Context context) {
		// One editor is created here and shared by the button listeners that store the user's
		// choice.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		AlertDialog.Builder about = new AlertDialog.Builder(context);
		about.setTitle(R.string.rate_title);
		about.setIcon(R.drawable.ic_star);
		about.setMessage(context.getString(R.string.rate_msg));
		about.setCancelable(true);
		about.setPositiveButton(R.string.ok, new RateYesListener(context, editor));
		about.setNegativeButton(R.string.rate_nothanks, new EditorSkipListener(editor));
		// "Later" only dismisses and writes nothing.
		about.setNeutralButton(R.string.rate_later, new DismissListener());
		about.show();
	}

	public static void showExpiryDialog(Context context) {

		// Expired one year after the expiry date
		long current = System.currentTimeMillis();
		// 31,536,000,000 ms is 365 × 24 × 60 × 60 × 1000, one 365-day year; the dialog shows only
		// once the current time is past expiry plus that year.
		if ((expiryCalendar.getTimeInMillis() + 31536000000L) < current) {

			new AlertDialog.Builder(context).setTitle("Notification").setIcon(R.mipmap.icon).setMessage(R.string.expire_error)
					.setPositiveButton(R.string.ok, new ExpiryOkListener(context)).setNegativeButton(R.string.rate_later, new EmptyClickListener()).show();
		}
	}
}

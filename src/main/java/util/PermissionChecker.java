/*
 * Each permission group has three calls that are meant to go in order: check with has..., decide
 * with shouldShow... whether to explain first, then ask with request... and its fixed request
 * code. Calendar access needs both read and write, checked and requested together. Notifications
 * are checked and requested only from API 33 on, and below that they always count as granted.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app asks for. The request codes are those
 * GettingPermissionActivity.onRequestPermissionsResult routes: 1001 calendar, 1002 contacts,
 * 1003 notifications.
 */
public final class PermissionChecker {
	/**
	 * Read comes first and write second; the calendar methods index the array in that order.
	 */
	private static final String[] CALENDAR = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };

	private PermissionChecker() {
	}

	private static boolean granted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasCalendarPermissions(Context context) {
		// Both must be granted; holding only read still gives false.
		return granted(context, CALENDAR[0]) && granted(context, CALENDAR[1]);
	}

	public static boolean shouldShowCalendarRationale(Activity activity) {
		// True when either permission wants an explanation, so one denied permission is enough to
		// show it.
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, CALENDAR[0])
				|| ActivityCompat.shouldShowRequestPermissionRationale(activity, CALENDAR[1]);
	}

	public static void requestCalendarPermissions(Activity activity) {
		ActivityCompat.requestPermissions(activity, CALENDAR, 1001);
	}

	public static boolean hasContactsPermission(Context context) {
		return granted(context, Manifest.permission.READ_CONTACTS);
	}

	public static boolean shouldShowContactsRationale(Activity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
	}

	public static void requestContactsPermission(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS }, 1002);
	}

	/**
	 * Notifications need no runtime permission before API 33.
	 */
	public static boolean hasNotificationPermission(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted(context, Manifest.permission.POST_NOTIFICATIONS);
	}

	public static boolean shouldShowNotificationRationale(Activity activity) {
		// Below API 33 there is no notification permission to explain, so this is false there.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
	}

	public static void requestNotificationPermission(Activity activity) {
		// On older versions nothing is requested, so no result with code 1003 ever arrives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1003);
		}
	}
}

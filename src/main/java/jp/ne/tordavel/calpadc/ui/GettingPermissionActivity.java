/*
 * Walks the user through runtime permissions one at a time: calendar access first, which is
 * required, then contacts and notifications, which may be skipped. checkAndRequestPermissions
 * deals with a single missing permission per call, either showing a rationale dialog or asking the
 * system, and then returns. The dialog buttons and onRequestPermissionsResult call it again, so
 * the flow advances one step per answer. The skip flags keep an optional permission from being
 * asked for again within this instance. When nothing is left to ask, MainActivity starts in a
 * fresh task and this activity finishes; a refused calendar permission ends in an exit dialog
 * instead.
 */
package jp.ne.tordavel.calpadc.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import util.PermissionChecker;

import jp.ne.tordavel.prirotor.R;

/**
 * 必要な権限を全て要求・確認するアクティビティ。
 * 権限の確認が終わったら、MainActivityを再起動して通常の処理に戻る。
 */
public class GettingPermissionActivity extends Activity{

	/** 権限要求中フラグ：カレンダー権限 */
	private boolean calendarRequested = false;
	/** 権限要求中フラグ：連絡帳権限 */
	private boolean contactsRequested = false;
	/** 権限要求中フラグ：通知権限 */
	private boolean notificationRequested = false;
	/** 権限スキップフラグ：連絡帳権限 */
	private boolean contactsSkipped = false;
	/** 権限スキップフラグ：通知権限 */
	private boolean notificationSkipped = false;

	/** 要求する権限リスト */
	public static final String[] PERMISSIONS = {
		Manifest.permission.WRITE_CALENDAR,  // necessary
		Manifest.permission.READ_CONTACTS,   // optional
	};

	/** 権限要求のフロー。カレンダー(必須)、連絡帳(任意)、通知(任意)の順に確認する */
	private void checkAndRequestPermissions() {
		Log.d("PriroTor_Permission", "checkAndRequestPermissions() started");

		// 1. カレンダー権限をチェック（必須）
		Log.d("PriroTor_Permission", "Checking calendar permissions");
		// Each branch returns right after starting a dialog or a request, so only one prompt is
		// open at a time. The answer re-enters this method, which re-checks the real permission
		// state from the top.
		if (!PermissionChecker.hasCalendarPermissions(this)) {
			Log.d("PriroTor_Permission", "Calendar permissions not granted");
			// When the system reports that a rationale should be shown, the explanation dialog
			// comes first, and its Allow button then issues the request.
			if (PermissionChecker.shouldShowCalendarRationale(this)) {
				Log.d("PriroTor_Permission", "Showing calendar permission rationale");
				showCalendarRationale();
			} else {
				Log.d("PriroTor_Permission", "Requesting calendar permissions directly");
				requestCalendarPermission();
			}
			return;
		}
		Log.d("PriroTor_Permission", "Calendar permissions already granted");

		// 2. 連絡帳権限をチェック（任意）
		Log.d("PriroTor_Permission", "Checking contacts permission, skipped=" + contactsSkipped);
		// A skipped optional permission counts as done here, even though it is still not granted.
		if (!PermissionChecker.hasContactsPermission(this) && !contactsSkipped) {
			// 連絡帳権限がなく、かつスキップされていない場合
			Log.d("PriroTor_Permission", "Contacts permission not granted and not skipped");
			if (PermissionChecker.shouldShowContactsRationale(this)) {
				Log.d("PriroTor_Permission", "Showing contacts permission rationale");
				showContactsRationale();
			} else {
				Log.d("PriroTor_Permission", "Requesting contacts permission directly");
				requestContactsPermission();
			}
			return;
		}
		Log.d("PriroTor_Permission", "Contacts permission granted or skipped");

		// 3. 通知権限をチェック（任意）
		Log.d("PriroTor_Permission", "Checking notification permission, skipped=" + notificationSkipped);
		if (!PermissionChecker.hasNotificationPermission(this) && !notificationSkipped) {
			// 通知権限がなく、かつスキップされていない場合
			Log.d("PriroTor_Permission", "Notification permission not granted and not skipped");
			if (PermissionChecker.shouldShowNotificationRationale(this)) {
				Log.d("PriroTor_Permission", "Showing notification permission rationale");
				showNotificationRationale();
			} else {
				Log.d("PriroTor_Permission", "Requesting notification permission directly");
				requestNotificationPermission();
			}
			return;
		}
		Log.d("PriroTor_Permission", "Notification permission granted or skipped");

		// 4. すべて完了
		Log.d("PriroTor_Permission", "All permissions granted, restarting main activity");
		// Reached only once calendar access is granted and both optional permissions are either
		// granted or skipped.
		startMainActivity();
	}

	/** カレンダー権限の結果処理 */
	private void handleCalendarResult(int[] grantResults) {
		boolean granted = true;
		// Treated as granted only if every entry is PERMISSION_GRANTED. An empty array leaves
		// granted true, so the flow re-checks from the top, where hasCalendarPermissions decides
		// whether to prompt again.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}

		if (granted) {
			Log.d("PriroTor_Permission", "Calendar permissions granted");
			// 次の権限をチェック
			checkAndRequestPermissions();
		} else {
			Log.w("PriroTor_Permission", "Calendar permissions denied");
			showPermissionDenied();
		}
	}

	/** 連絡帳権限の結果処理 */
	private void handleContactsResult(int[] grantResults) {
		// Unlike the calendar handler, this treats an empty result array as a refusal and marks
		// contacts as skipped.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d("PriroTor_Permission", "Contacts permission granted");
		} else {
			Log.w("PriroTor_Permission", "Contacts permission denied, treating as optional");
			contactsSkipped = true;
		}
		// 次の権限をチェック（スキップされていても続行）
		checkAndRequestPermissions();
	}

	/** 通知権限の結果処理 */
	private void handleNotificationResult(int[] grantResults) {
		// Either answer ends in startMainActivity, because notifications are the last step in the
		// sequence.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d("PriroTor_Permission", "Notification permission granted");
		} else {
			Log.w("PriroTor_Permission", "Notification permission denied, treating as optional");
			notificationSkipped = true;
		}
		// 最後の権限なので、許可/拒否に関係なくMainActivityに戻る
		startMainActivity();
	}

	/** カレンダー権限を要求 */
	private void requestCalendarPermission() {
		Log.d("PriroTor_Permission", "Requesting calendar permissions");
		calendarRequested = true;
		PermissionChecker.requestCalendarPermissions(this);
	}

	/** 連絡帳権限を要求 */
	private void requestContactsPermission() {
		Log.d("PriroTor_Permission", "Requesting contacts permission");
		contactsRequested = true;
		PermissionChecker.requestContactsPermission(this);
	}

	/** 通知権限を要求 */
	private void requestNotificationPermission() {
		Log.d("PriroTor_Permission", "Requesting notification permission");
		notificationRequested = true;
		PermissionChecker.requestNotificationPermission(this);
	}

	/** MainAcivityを起動してこのアクティビティを終了 */
	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// With NEW_TASK, CLEAR_TASK empties the task before MainActivity starts, so Back does not
		// return to this screen; finish also ends this activity explicitly.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/** カレンダー権限の説明ダイアログ */
	private void showCalendarRationale() {
		// The dialog is non-cancelable, so the user must choose Allow or Cancel. Cancel goes
		// straight to the exit dialog because calendar access is required.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.calendar_permission_required_title))
				.setMessage(getString(R.string.calendar_permission_required_message))
				.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestCalendarPermission();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPermissionDenied();
					}
				})
				.setCancelable(false)
				.show();
	}

	/** 連絡帳権限の説明ダイアログ */
	private void showContactsRationale() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.contacts_permission_title))
				.setMessage(getString(R.string.contacts_permission_message))
				.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestContactsPermission();
					}
				})
				.setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Skip marks contacts as done and moves on to the notification step.
						contactsSkipped = true;
						checkAndRequestPermissions(); // 次の権限をチェック
					}
				})
				.setCancelable(false)
				.show();
	}

	/** 通知権限の説明ダイアログ */
	private void showNotificationRationale() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.notification_permission_title))
				.setMessage(getString(R.string.notification_permission_message))
				.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestNotificationPermission();
					}
				})
				.setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Skip on the final step ends the flow and opens MainActivity.
						notificationSkipped = true;
						startMainActivity(); // 最後なのでMainActivityに戻る
					}
				})
				.setCancelable(false)
				.show();
	}

	/** 権限拒否時の終了ダイアログ */
	private void showPermissionDenied() {
		// Exiting only finishes this activity; MainActivity is not started.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.permission_denied_title))
				.setMessage(getString(R.string.permission_denied_message))
				.setPositiveButton(getString(R.string.exit_app), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("PriroTor_Permission", "GettingPermissionActivity started");

		// 権限チェックを開始
		Log.d("PriroTor_Permission", "About to call checkAndRequestPermissions()");
		// An exception from the first pass is logged and swallowed, and the activity stays open.
		try {
			checkAndRequestPermissions();
			Log.d("PriroTor_Permission", "checkAndRequestPermissions() completed successfully");
		} catch (Exception e) {
			Log.e("PriroTor_Permission", "Exception in checkAndRequestPermissions()", e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d("PriroTor_Permission", "Permission result received: requestCode=" + requestCode);

		// Request codes 1001, 1002 and 1003 route to the calendar, contacts and notification
		// handlers; any other code is ignored.
		switch (requestCode) {
			// カレンダー権限
			case 1001:
				handleCalendarResult(grantResults);
				break;

			// 連絡帳権限
			case 1002:
				handleContactsResult(grantResults);
				break;

			// 通知権限
			case 1003:
				handleNotificationResult(grantResults);
				break;

			default:
				break;
		}
	}
}

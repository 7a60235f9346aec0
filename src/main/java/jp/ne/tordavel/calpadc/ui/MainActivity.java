/*
 * Routes the app launch to a screen. When calendar permissions are missing, it opens the
 * permission screen. Otherwise it reinitializes the core managers and starts the view activity
 * picked by the default-view preference, passing the current time as the "beginTime" extra. Either
 * way this activity finishes itself, so it never stays under the opened screen. Any exception is
 * logged with its stack trace and thrown again.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import jp.ne.tordavel.calpadc.base.PrirotorActivity;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;

import util.PermissionChecker;

public class MainActivity extends PrirotorActivity {
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		Log.d("PriroTor_Debug", "[MainActivity] onMfwCreate() started");

		try {
			super.onMfwCreate(savedInstanceState);
			Log.d("PriroTor_Debug", "[MainActivity] super.onMfwCreate() completed");

			// VANILLA_ICE_CREAM is API 35, so the no-title feature is requested only on older
			// releases. The request has to come before any content is set, and this activity never
			// sets content.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			
			Log.d("PriroTor_Debug", "[MainActivity] Getting PrirotorPreference");
			PrirotorPreference prirotorPreference = getCoreComponent().getPreference();
			Log.d("PriroTor_Debug", "[MainActivity] PrirotorPreference obtained");

			// permissionのcheck
			Log.d("PriroTor_Debug", "[MainActivity] Checking runtime permissions");
			// Without calendar access the routing stops here. The early return skips the manager
			// reinitialization and the view launch, so those run only once permission is
			// confirmed.
			if (!PermissionChecker.hasCalendarPermissions(this)) {
				Log.d("PriroTor_Debug", "[MainActivity] Calendar permissions not granted, starting GettingPermissionActivity");
				Intent intent = new Intent(this, GettingPermissionActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			Log.d("PriroTor_Debug", "[MainActivity] Calendar permissions granted");

			Log.d("PriroTor_Debug", "[MainActivity] All permissions granted, reinitializing managers");
			getCoreComponent().reinitializeManagers();
			Log.d("PriroTor_Debug", "[MainActivity] Managers reinitialized");

			String defaultView = prirotorPreference.getDefaultView();
			Log.d("PriroTor_Debug", "[MainActivity] Default view: " + defaultView);

			Intent intent = new Intent();
			// The target activities read "beginTime" as the date to open on, so each view starts
			// at now.
			intent.putExtra("beginTime", System.currentTimeMillis());
			// The constant is compared against the preference value, so a null default view cannot
			// throw. It falls through to the final branch and opens MonthActivity, as any
			// unrecognized value does. A month default opens the horizontal variant when the
			// reversed flag is set.
			if ("month_view".equals(defaultView)) {
                if (getCoreComponent().getPreference().isMonthViewReversed()) {
                    intent.setClassName(this, HorizontalMonthActivity.class.getName());
			    } else {
                    intent.setClassName(this, MonthActivity.class.getName());
                }
			} else if ("week_view".equals(defaultView)) {
				intent.setClassName(this, WeekActivity.class.getName());
			} else if ("day_view".equals(defaultView)) {
				intent.setClassName(this, FullDayActivity.class.getName());
			} else if ("agenda_view".equals(defaultView)) {
				intent.setClassName(this, AgendaActivity.class.getName());
			} else {
				intent.setClassName(this, MonthActivity.class.getName());
			}

			Log.d("PriroTor_Debug", "[MainActivity] Starting activity: " + intent.getComponent());
			startActivity(intent);
			// Finishing after the launch means Back from the opened view leaves the app instead of
			// rerunning this routing.
			finish();
			Log.d("PriroTor_Debug", "[MainActivity] onMfwCreate() completed successfully");
		} catch (Exception e) {
			Log.e("PriroTor_Debug", "[MainActivity] Exception in onMfwCreate()", e);
			throw e;
		}
	}

}

/*
 * Shows the preference screen from the XML resource and puts the app's version name and code in
 * the "version" summary. Clicks on "online_document" and "privacy_policy" open the matching URL
 * string resources in a viewer. The activity also listens for shared-preference changes from
 * creation until pause.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import jp.ne.tordavel.prirotor.R;

import net.cytalia.mfw.MfwPreferenceActivity;

public class SettingsActivity extends MfwPreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	@SuppressWarnings("deprecation")
	public void onMfwCreate(Bundle savedInstanceState) {
		addPreferencesFromResource(R.xml.settings);
		// onPreferenceChange returns false, which tells the framework not to save any change
		// reported to this listener.
		getPreferenceScreen().setOnPreferenceChangeListener(this);
		setupInsets(getListView());

		// バージョン設定
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			// Looks up this app's own package, so the not-found branch is only wrapped as an
			// unchecked exception and rethrown.
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		// Produces a summary such as "1.2 (12)": the version name, then the version code in
		// parentheses.
		String version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
		findPreference("version").setSummary(version);

		findPreference("online_document").setOnPreferenceClickListener(this);
		findPreference("privacy_policy").setOnPreferenceClickListener(this);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onMfwResume() {
	};

	@Override
	@SuppressWarnings("deprecation")
	public void onMfwPause() {
		// Pairs with the registration in onMfwCreate. onMfwResume registers nothing.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	};

	@Override
	public void onMfwDestroy(){

    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning true marks the click as handled. The "calendars" key also starts the system
		// calendar preference screen by explicit class name, but that path and any unknown key
		// return false.
		if ("online_document".equals(preference.getKey())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.online_document_url)));
			startActivity(intent);
			return true;
		} else if ("privacy_policy".equals(preference.getKey())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
			startActivity(intent);
			return true;
		} else if ("calendars".equals(preference.getKey())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.calendar", "com.android.calendar.CalendarPreferenceActivity");
			startActivity(intent);
		}
		return false;
	}
}

/*
 * Preference-screen counterpart of the base activity, whose lifecycle callbacks are final and
 * forward to an ActivityDelegate. It applies the dark theme before the base class builds its
 * views. On API level 35 and later it makes the status and navigation bars transparent and lets
 * content draw under them. Subclasses call setupInsets with their root view so that view is padded
 * clear of the system bars.
 */
package net.cytalia.mfw;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import lifecycle.ActivityDelegate;

import jp.ne.tordavel.prirotor.R;

import core.CoreHolder;

public abstract class MfwPreferenceActivity extends PreferenceActivity implements CoreHolder {
	private ActivityDelegate lifecycle;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
        // The theme is set before the base class builds its views.
        setTheme(R.style.MyDarkTheme);
		super.onCreate(savedInstanceState);
        
        // Edge-to-Edge設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            enableEdgeToEdge();
        }

		// Creating the delegate here means the dispatches in onResume, onPause and onDestroy all
		// depend on onCreate having run first.
		lifecycle = new ActivityDelegate(this);
		lifecycle.dispatchCreate(savedInstanceState);
	}
	
    private void enableEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            // These flags lay content out behind the status and navigation bars and keep the
            // layout stable when the bars show or hide.
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * Pads the target by the insets of the system bars and returns the insets unchanged, so
     * child views still receive them.
     */
    private static WindowInsetsCompat applyInsetPadding(View target, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        target.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    protected void setupInsets(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Below API 35 no listener is set, so the root view keeps its own padding.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, MfwPreferenceActivity::applyInsetPadding);
        }
    }

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		lifecycle.dispatchDestroy();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		lifecycle.dispatchPause();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		lifecycle.dispatchResume();
	}
}

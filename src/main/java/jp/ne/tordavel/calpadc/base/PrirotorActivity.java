/*
 * Base activity that, on VANILLA_ICE_CREAM and later, draws behind transparent system bars and
 * pads a chosen root view by the bar insets. It also watches calendar events while resumed:
 * changes reach contentObserver and are forwarded to onCalendarChanged for subclasses to override.
 * The observer is registered in onMfwResume and unregistered in onMfwPause, where widget updates
 * are also requested from the core.
 */
package jp.ne.tordavel.calpadc.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.prirotor.core.PrirotorHost;

import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;
import jp.ne.tordavel.calpadc.service.EventManager;

import net.cytalia.mfw.MfwActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrirotorActivity extends MfwActivity {
    private final Logger logger = LoggerFactory.getLogger(MfwActivity.class);




    private void applyEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setStatusBarColor (Color.TRANSPARENT);
            getWindow().setNavigationBarColor (Color.TRANSPARENT);
            // These layout flags let content extend under the status and navigation bars, which
            // setupInsets then offsets with padding.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }



    // Pads the view by the system bar insets.
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Subclasses pass their root view here. Below VANILLA_ICE_CREAM no listener is installed and
     * the view keeps its own padding.
     */
    protected void setupInsets(View root) {


       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {

               return applyWindowInsets(v, insets);
            });
        }
    }


    @Override
    public void onMfwCreate(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyEdgeToEdge();
        }
    }

    /**
     * The Handler binds to the looper of the thread that builds the activity, so onChange runs
     * there.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onCalendarChanged();
        }

    };

    public void onCalendarChanged() {
    }

    @Override
    public void onMfwDestroy() {
    }


    @Override
    public void onMfwResume() {
        // Without calendar permission nothing is observed, so onCalendarChanged does not fire
        // during this resume.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getContentResolver().registerContentObserver(ICSCalendarDataSource.getEventsUri(), true, contentObserver);
    }

    @Override
    public void onMfwPause() {
        getContentResolver().unregisterContentObserver(contentObserver);
        // Runs on every pause, so widget updates are requested whenever the activity leaves the
        // foreground.
        getCoreComponent().updateWidgets();
    }


    public PrirotorHost getCoreComponent() {
        // Depends on the application's core being a PrirotorHost; any other core makes this cast
        // throw ClassCastException.
        return (PrirotorHost)super.getCore();
    }

    public EventManager getEventManager() {
        return getCoreComponent().getEventManager();
    }

}

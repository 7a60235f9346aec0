/*
 * Creates the application-wide PrirotorCore at startup, installs it with setCore and then marks it
 * through the PrirotorCore property. Each step is logged, so a failed launch shows how far it got.
 */
package jp.ne.tordavel.calpadc.base;

import app.prirotor.core.PrirotorCore;

import net.cytalia.mfw.MfwApplication;

/**
 * Application class.
 */
public class PrirotorApplication extends MfwApplication {

    @Override
    public void onCreate() {
        android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] onCreate() started");

        try {
            super.onCreate();
            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] super.onCreate() completed");

            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] Creating PrirotorCore");
            PrirotorCore core = new PrirotorCore();
            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] PrirotorCore created successfully");

            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] Setting MfwCore");
            setCore(core);
            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] MfwCore set successfully");

            // 無料版であることを示すフラグを設定
            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] Setting free version flag");
            // Must come after setCore, since getCore returns the core that was set there.
            getCore().setProperty("PrirotorCore", 1);  // 1 = 無料版

            android.util.Log.d("PriroTor_Debug", "[PrirotorApplication] onCreate() completed successfully");
        } catch (Exception e) {
            android.util.Log.e("PriroTor_Debug", "[PrirotorApplication] Exception in onCreate()", e);
            // Rethrown after logging, so a failure still stops the application from starting.
            throw e;
        }
    }




}

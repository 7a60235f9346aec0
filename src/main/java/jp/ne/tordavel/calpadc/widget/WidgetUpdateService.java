/*
 * Redraws home-screen widget images in the background. Each RenderThread loads widget settings and
 * renders each one to a bitmap. It writes the bitmap as widget_<id>.png in the app's files
 * directory, then asks the host to update that widget. A start command renders one widget when its
 * intent carries a positive widgetId extra, and all of them otherwise. Configuration-change
 * broadcasts start a render of all widgets, while calendar changes go through the core's
 * updateWidgets. A static flag lets only one render run at a time across all threads.
 */
package jp.ne.tordavel.calpadc.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import app.widget.WidgetSetting;

import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;

import net.cytalia.mfw.MfwService;

/**
 * ウィジェットの再描画サービス.
 */
public class WidgetUpdateService extends MfwService {

  /**
   * Static, so it is shared by every RenderThread. A run that starts while another is rendering
   * returns at once, and its request is dropped rather than queued. It is tested and set under
   * the class lock.
   */
  static volatile boolean rendering = false;

  /**
   * Renders one widget or all saved ones on its own thread; widgetIds stays null for a
   * non-positive id, and renderWidgets reads null as "all".
   */
  public class RenderThread extends Thread {
    Context context;
    int[] widgetIds;

    public RenderThread(Context context, int widgetId) {
      this.context = context;
      // Both -1 and 0 leave widgetIds null.
      if (widgetId > 0) {
        widgetIds = new int[] {widgetId};
      }
    }

    private void renderWidgets() {
      List<WidgetSetting> list;
      if (widgetIds == null) {
        // The ids are filled in from the loaded settings, so widgetIds is set when this method
        // returns.
        list = WidgetSetting.loadAll(context);
        widgetIds = new int[list.size()];
        for (int i = 0; i < widgetIds.length; i++) {
          widgetIds[i] = list.get(i).getWidgetId();
        }
      } else {
        list = new ArrayList<WidgetSetting>();
        // findById's result is added as it is; the loop below skips a null entry.
        list.add(WidgetSetting.findById(context, widgetIds[0]));
      }

      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetUpdateService.this);
      for (WidgetSetting info : list) {
        if (info == null) {
          continue;
        }
        // Only the name is used when opening, but openFileOutput writes into the same files
        // directory, so dest and the stream point to one file.
        File dest = new File(getFilesDir(), "widget_" + info.getWidgetId() + ".png");

        AppWidgetProviderInfo appWidgetInfo = appWidgetManager
            .getAppWidgetInfo(info.getWidgetId());
        FileOutputStream out = null;
        try {
          // Rendered before the file is opened, so a failed render keeps the previous image.
          Bitmap bitmap = info.renderPreview(context, appWidgetInfo, null);
          if (bitmap == null) {
            log.warn("widget has been broken: " + info.getWidgetId());
            // The finally block still runs, with out still null, and the host is not asked to
            // update this widget.
            continue;
          }
          out = openFileOutput(dest.getName(), Context.MODE_PRIVATE);
          // PNG is lossless, so the quality argument has no effect.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
          // Rethrown unchecked, which ends this thread; run's finally still clears the rendering
          // flag.
          throw new RuntimeException(e);
        } finally {
          if (out != null) {
            try {
              out.flush();
              out.close();
            } catch (Exception ex) {
              // ignore
            }
          }
        }

        // Reached after the finally block has closed the stream, so the host sees a complete file.
        PrirotorHost host = PrirotorCore.fromContext(context);
        host.updateWidget(info);
      }
    }

    @Override
    public void run() {
      // Test and set under the class lock, so two threads can't both pass; the flag is cleared in
      // finally so an exception can't leave it set.
      synchronized (WidgetUpdateService.class) {
        if (rendering) {
          return;
        }
        rendering = true;
      }
      try {
        renderWidgets();
      } finally {
        rendering = false;
      }
    }
  }

  private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(getClass());

  private BroadcastReceiver configReceiver;

  private void handleStart(Intent intent) {
    // All settings are loaded only to check for none; in that case the service stops and no thread
    // starts.
    List<WidgetSetting> list = WidgetSetting.loadAll(this);
    if (list.size() == 0) {
      stopSelf();
      return;
    }

    // A null intent, as after a sticky restart, or an intent without the extra, renders every
    // widget.
    int widgetId = -1;
    if (intent != null) {
      widgetId = intent.getIntExtra("widgetId", -1);
    }
    RenderThread thread = new RenderThread(this, widgetId);
    thread.start();
  }

  private void onCalendarChanged() {
    // Calendar changes are passed to the core rather than starting a RenderThread here.
    PrirotorCore host = (PrirotorCore) getCore();
    host.updateWidgets();
  }

  /**
   * The no-argument Handler binds to the thread that builds the service, so onChange is delivered
   * there.
   */
  private ContentObserver calendarObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      onCalendarChanged();
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();

    // Redraws every widget on a configuration change, but only when the widget preference is
    // enabled.
    configReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        PrirotorHost host = PrirotorCore.fromContext(context);
        if (host.getPreference().isWidgetEnabled()) {
          RenderThread thread = new RenderThread(WidgetUpdateService.this, -1);
          thread.start();
        }
      }
    };

    IntentFilter configFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    // From Android 14, a receiver registered at runtime must say whether it is exported; this one
    // is not.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      registerReceiver(configReceiver, configFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(configReceiver, configFilter);
    }
    // true also reports changes to URIs beneath the events URI.
    getContentResolver().registerContentObserver(ICSCalendarDataSource.getEventsUri(), true,
        calendarObserver);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(configReceiver);
    getContentResolver().unregisterContentObserver(calendarObserver);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    handleStart(intent);
    // START_STICKY has the system recreate the service after it is killed, calling this again with
    // a null intent.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}

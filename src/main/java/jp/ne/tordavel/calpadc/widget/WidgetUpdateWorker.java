/*
 * Runs the widget redraw as a WorkManager job. It reads "widget_id" from the input data, where a
 * missing or non-positive id means every saved widget. For each setting it renders a bitmap,
 * writes it to widget_<id>.png in the files directory and calls host.updateWidget. A failure for
 * one widget is logged and the loop goes on. Only an exception outside that loop gives
 * Result.failure.
 */
package jp.ne.tordavel.calpadc.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import app.widget.WidgetSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ウィジェットを更新する WorkManager ワーカー.
 */
public class WidgetUpdateWorker extends Worker {

  private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(getClass());

  public WidgetUpdateWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Result doWork() {
    try {
      Context context = getApplicationContext();
      // Defaults to -1, which selects all widgets.
      int widgetId = getInputData().getInt("widget_id", -1);

      log.debug("WidgetUpdateWorker started, widgetId: {}", widgetId);

      // 更新するウィジェット設定を取得
      List<WidgetSetting> list;
      if (widgetId <= 0) {
        // すべてのウィジェットを更新
        list = WidgetSetting.loadAll(context);
      } else {
        // 指定されたウィジェットのみ更新
        list = new ArrayList<>();
        WidgetSetting setting = WidgetSetting.findById(context, widgetId);
        // A null setting is filtered out here, so an unknown id ends up on the empty-list return
        // below.
        if (setting != null) {
          list.add(setting);
        }
      }

      // Nothing to draw still counts as success, so WorkManager does not retry.
      if (list.isEmpty()) {
        log.debug("No widgets to update");
        return Result.success();
      }

      // 各ウィジェットを再描画
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      PrirotorHost host = PrirotorCore.fromContext(context);

      for (WidgetSetting setting : list) {
        if (setting == null) {
          continue;
        }

        // The per-widget catch also takes the RuntimeException from renderWidget, so the job still
        // reports success.
        try {
          renderWidget(context, appWidgetManager, host, setting);
        } catch (Exception e) {
          log.warn("Failed to render widget: " + setting.getWidgetId(), e);
        }
      }

      log.debug("WidgetUpdateWorker completed successfully");
      return Result.success();

    } catch (Exception e) {
      log.error("WidgetUpdateWorker failed", e);
      return Result.failure();
    }
  }

  /**
   * 指定されたウィジェットを再描画します.
   */
  private void renderWidget(Context context, AppWidgetManager appWidgetManager,
      PrirotorHost host, WidgetSetting setting) {
    int widgetId = setting.getWidgetId();
    log.debug("Rendering widget: id={}", widgetId);

    // ファイル保存先を取得
    File dest = new File(context.getFilesDir(), "widget_" + widgetId + ".png");

    // ウィジェット情報を取得
    AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
    // A widget with no provider info is skipped before rendering, leaving any older image file in
    // place.
    if (appWidgetInfo == null) {
      log.warn("Widget info not found for id: {}", widgetId);
      return;
    }

    // ビットマップを生成してファイルに保存
    FileOutputStream out = null;
    try {
      // Rendered before the file is opened, so a failed render keeps the previous image.
      Bitmap bitmap = setting.renderPreview(context, appWidgetInfo, null);
      if (bitmap == null) {
        log.warn("Widget render returned null bitmap: {}", widgetId);
        // The host is not updated.
        return;
      }
      out = context.openFileOutput(dest.getName(), Context.MODE_PRIVATE);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

      // ホストの updateWidget を呼び出し
      host.updateWidget(setting);

    } catch (FileNotFoundException e) {
      // Caught by doWork's per-widget catch, which logs it and moves on to the next widget.
      throw new RuntimeException("Failed to create widget image file", e);
    } finally {
      if (out != null) {
        try {
          out.flush();
          out.close();
        } catch (Exception e) {
          log.warn("Failed to close output stream", e);
        }
      }
    }
  }
}

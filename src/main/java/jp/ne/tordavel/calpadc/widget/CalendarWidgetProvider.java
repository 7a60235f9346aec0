/*
 * Keeps home screen calendar widgets current by rendering each widget's settings to a PNG in app
 * storage and pointing its RemoteViews at that image through a content URI. renderInBackground
 * starts a thread that calls renderWidget, which writes the file and then calls updateWidget to
 * refresh the views. updateAll walks the widget ids of sixteen subclasses and re-renders those
 * with stored settings. onUpdate creates default settings for widgets without any, picking the
 * kind from digits in the provider's class name, and schedules Receiver alarms. onDeleted removes
 * each deleted id's row under CalendarPadProvider's content URI.
 */
package jp.ne.tordavel.calpadc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import app.widget.WidgetActions;
import app.widget.WidgetSetting;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

import java.io.File;
import java.io.FileOutputStream;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.CalendarPadProvider;
import jp.ne.tordavel.calpadc.Receiver;
import jp.ne.tordavel.calpadc.ui.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract with no abstract members; each WidgetNNProvider subclass only gives the system a
 * separate provider class, and all behavior lives here.
 */
public abstract class CalendarWidgetProvider extends AppWidgetProvider {

    private static Logger log = LoggerFactory.getLogger(CalendarWidgetProvider.class);

    /**
     * Returns as soon as the render threads are started, not when the widgets are redrawn.
     */
    public static void updateAll(final Context context) {
        updateAllWidgets(context);
    }

    private static void updateAllWidgets(Context context){

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // AppWidgetManager returns ids per provider component, so each class is asked separately;
        // a subclass left out of this array never gets its widgets refreshed by updateAll.
        Class<?>[] classes = new Class[]{
                Widget11Provider.class,
                Widget12Provider.class,
                Widget13Provider.class,
                Widget14Provider.class,
                Widget21Provider.class,
                Widget22Provider.class,
                Widget23Provider.class,
                Widget24Provider.class,
                Widget31Provider.class,
                Widget32Provider.class,
                Widget33Provider.class,
                Widget34Provider.class,
                Widget41Provider.class,
                Widget42Provider.class,
                Widget43Provider.class,
                Widget44Provider.class
        };
        for(Class<?> c : classes){
            int ids[] = manager.getAppWidgetIds(new ComponentName(context, c));
            for (int id : ids) {
                // Each stored widget is drawn again; the render points the widget at its new image.
                WidgetSetting widget = WidgetSetting.findById(context, id);
                // Widgets without stored settings are skipped here; onUpdate is where defaults get
                // created.
                if (widget != null) {
                    renderInBackground(context, widget);
                }
            }
        }
    }

    /**
     * Builds a fresh RemoteViews each time and replaces the widget's views with it.
     */
    public static void updateWidget(int id, Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_frame);

        Uri imageUri;
        File dst = new File(context.getFilesDir(), "widget_" + id + ".png");
        // An empty file counts as missing, so a render that stopped after opening the file still
        // shows the loading image.
        if (dst.exists() && dst.length() > 0) {
            // The current time as last segment makes each update's URI differ from the one before,
            // e.g. .../widget_img/5/<millis>, while the id segment names the image.
            imageUri = Uri.parse("content://jp.ne.tordavel.prirotor/widget_img/" + id + "/" + System.currentTimeMillis());
            log.debug("Using widget image uri: {}", imageUri.toString());
        } else {
            log.warn("Widget image file not found for id: {}, using loading image", id);
            imageUri = Uri.parse("content://jp.ne.tordavel.prirotor/widget_img/" + id + "/loading");
        }
        views.setImageViewUri(R.id.image, imageUri);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent gives every widget the same PendingIntent, refreshed
        // in place by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.image, pendingIntent);
        
        manager.updateAppWidget(id, views);
    }

    /**
     * Used when a click broadcast arrives in onReceive; it starts MainActivity in a new task.
     */
    public Intent createLaunchIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, MainActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onDeleted(Context context, int[] ids) {
        super.onDeleted(context, ids);

        final ContentResolver r = context.getContentResolver();
        // One row is deleted per id, addressed by appending the id to the provider URI.
        for (int id : ids) {
            r.delete(ContentUris.withAppendedId(CalendarPadProvider.getContentUri(context), id), null, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String act = intent.getAction();

        if (act.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // The id defaults to INVALID_APPWIDGET_ID when the extra is missing, and that value is
            // passed to onDeleted as is.
            int widgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            onDeleted(context, new int[]{widgetId});
        }

        if (act.equals(WidgetActions.widgetClickedAction(context))) {
            context.startActivity(createLaunchIntent(context));
        }

    }

    /**
     * Returns new settings, or null if the manager has no info for the id or even the month
     * fallback fails. Any exception in parsing, such as a non-digit where the size should be, ends
     * in the month fallback.
     */
    private static WidgetSetting createDefaultWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (providerInfo == null) {
                log.warn("Unable to get AppWidgetProviderInfo for widget id: {}", appWidgetId);
                return null;
            }
            
            String className = providerInfo.provider.getShortClassName();
            String[] parts = className.split("\\.");
            // Expects six dotted segments, as in jp.ne.tordavel.calpadc.widget.Widget41Provider.
            // Anything shorter gets a month widget.
            if (parts.length < 6) {
                log.warn("Unexpected provider class name format: {}", className);
                return WidgetSetting.create(context, "month", appWidgetId, 0, 7);
            }
            
            // the provider's simple name, e.g. "Widget41Provider", whose two digits give the widget size
            String widgetName = parts[5];
            
            if (widgetName.length() < 8) {
                log.warn("Unexpected provider class name format: {}", widgetName);
                return WidgetSetting.create(context, "month", appWidgetId, 0, 7);
            }
            
            // Characters 6 and 7 follow the six letters of Widget: for Widget41Provider they are 4
            // and 1, so cols 4 and rows 1 select outlook; Widget11Provider gives day and every
            // other size month.
            int cols = Integer.parseInt(widgetName.substring(6, 7));
            int rows = Integer.parseInt(widgetName.substring(7, 8));
            
            String kind = "month";
            if (cols == 1 && rows == 1) {
                kind = "day";
            } else if (cols == 4 && rows == 1) {
                kind = "outlook";
            }
            
            log.info("Creating default " + cols + "x" + rows + " widget with kind: " + kind);
            return WidgetSetting.create(context, kind, appWidgetId, 0, 7);
            
        } catch (Exception e) {
            log.error("Failed to create default widget for id: " + appWidgetId, e);
            try {
                return WidgetSetting.create(context, "month", appWidgetId, 0, 7);
            } catch (Exception fallbackException) {
                log.error("Failed to create fallback widget for id: " + appWidgetId, fallbackException);
                return null;
            }
        }
    }
    
    /**
     * Runs on a render thread and returns without touching the file when the manager no longer
     * knows the id.
     */
    private static void renderWidget(Context context, AppWidgetManager appWidgetManager,
                                    PrirotorHost host, WidgetSetting widget) {
        final int id = widget.getWidgetId();
        final File dst = new File(context.getFilesDir(), "widget_" + id + ".png");

        final AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(id);
        if (info == null) {
            return;
        }
        
        FileOutputStream out = null;
        try {
            // openFileOutput writes the file dst names, inside getFilesDir, and truncates it, so a
            // null or failed render leaves it empty and updateWidget falls back to the loading
            // image.
            out = context.openFileOutput(dst.getName(), Context.MODE_PRIVATE);
            Bitmap bitmap = widget.renderPreview(context, info, null);
            if (bitmap == null) {
                log.warn("Widget render returned null for id: " + id);
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // Closing and nulling before updateWidget means the PNG is fully written before the
            // widget points at it, and finally does not close it again.
            out.close();
            out = null;
            updateWidget(id, context);
            // Reached only after a successful write; failures are logged and leave the host
            // untouched.
            host.updateWidget(widget);
            log.debug("Successfully rendered and updated widget: " + id);
        } catch (Exception e) {
            log.warn("Failed to render widget: " + id, e);
        } finally {
            // An open stream is left here only after the early return or an exception; close
            // errors are ignored so they cannot replace the first failure.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void renderInBackground(final Context context, final WidgetSetting widget) {
        // Each call starts a separate thread, so many widgets render in parallel.
        new Thread(() -> renderInBackgroundSafe(context, widget)).start();
    }
    
    /**
     * Catches what renderWidget does not, such as a failure in getInstance or fromContext, so the
     * thread ends with a log entry instead of an uncaught exception.
     */
    private static void renderInBackgroundSafe(Context context, WidgetSetting widget) {
        try {
            renderWidget(context, AppWidgetManager.getInstance(context),
                    PrirotorCore.fromContext(context), widget);
            log.debug("Successfully rendered widget asynchronously: {}", widget.getWidgetId());
        } catch (Exception e) {
            log.warn("Failed to render widget asynchronously: " + widget.getWidgetId(), e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Widgets with stored settings are not re-rendered here, only pointed at their existing
        // image again; new ones get defaults and a background render.
        for (int id : appWidgetIds) {
            WidgetSetting widget = WidgetSetting.findById(context, id);
            if (widget == null) {
                log.info("Widget configuration not found for id: {}, creating default", id);
                widget = createDefaultWidget(context, appWidgetManager, id);
                if (widget != null) {
                    renderInBackground(context, widget);
                }
            }
            // Does not wait for the background render, so a new widget first shows the loading
            // image; renderWidget calls updateWidget again once its PNG exists.
            updateWidget(id, context);
        }
        
        // Both alarms are scheduled on every onUpdate call, once for the whole batch of ids.
        Receiver.scheduleRepeatingAlarm(context);
        Receiver.scheduleDailyAlarm(context);
    }
}

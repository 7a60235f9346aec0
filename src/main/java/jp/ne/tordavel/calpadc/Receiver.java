/*
 * Receives widget, alarm and system broadcasts and turns them into widget refreshes or a launch of
 * MainActivity. Every broadcast first re-arms two alarms that send autoUpdateAction back to this
 * receiver: one repeating every five minutes and a one-shot just after the next midnight.
 * Refreshes go through handleRefresh, which asks the core to update widgets and then broadcasts
 * updateViewAction.
 */
package jp.ne.tordavel.calpadc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import app.widget.WidgetActions;

import java.util.Calendar;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

import jp.ne.tordavel.calpadc.ui.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BroadcastReceiver class for widgets.
 */
public class Receiver extends BroadcastReceiver {
    private final Logger logger = LoggerFactory.getLogger(getClass());


        /**
         * 5分ごとにリフレッシュする為のアラームをセットする
         */

        public static void scheduleRepeatingAlarm(Context context) {
            // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
            // so AlarmManager replaces the earlier repeating alarm instead of adding another. Each
            // call therefore restarts the five-minute count from now.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction(WidgetActions.autoUpdateAction(context));
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    1,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT|
                    PendingIntent.FLAG_IMMUTABLE);

            if (sender == null) {
                throw new RuntimeException("sender is null");
            }

            // ELAPSED_REALTIME_WAKEUP counts from boot and ignores wall-clock changes. The first
            // trigger and the interval are both 5 × 60 000 = 300 000 ms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, /* type */
                    SystemClock.elapsedRealtime() + (5 * DateUtils.MINUTE_IN_MILLIS), /* triggerAtMillis */
                    (5 * DateUtils.MINUTE_IN_MILLIS), /* intervalMillis */
                    sender);
        }



        /**
         * 翌日の0時0分1秒にリフレッシュするようにアラームをセットする
         */
        public static void scheduleDailyAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction(WidgetActions.autoUpdateAction(context));
            // Request code 2 keeps this PendingIntent distinct from the repeating one, so setting
            // one alarm never cancels the other.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    2,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT|
                    PendingIntent.FLAG_IMMUTABLE);


            // Example: at 15:42:07 the calendar moves to the next day and then to 00:00:01, while
            // milliseconds keep the value read from the clock.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 1);


            // RTC_WAKEUP follows wall-clock time, so the trigger is fixed in the time zone in
            // force when it is scheduled. Time and zone change broadcasts reschedule it through
            // onReceive.
            alarmManager.set(AlarmManager.RTC_WAKEUP, /* type */
                    calendar.getTimeInMillis(),
                    sender);
        }



    private void handleRefresh(Context context, Intent intent) {

        // updateWidgets runs before the view broadcast, so updateViewAction is sent only after
        // that call returns.
        PrirotorHost core = PrirotorCore.fromContext(context);
        core.updateWidgets();

        context.sendBroadcast(new Intent(WidgetActions.updateViewAction(context)));




    }



    private void openMainActivity(Context context, Intent intent) {
            Intent activityIntent = new Intent(context, MainActivity.class);
            // A receiver's context has no activity task, so NEW_TASK is required for startActivity
            // to work from here.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("onReceive: {}", action);

        //タイマーをスケジュールする
        scheduleRepeatingAlarm(context);
        scheduleDailyAlarm(context);


        // Each action is tested on its own. Boot, time, time zone, configuration and alarm
        // broadcasts all lead to the same refresh.
        if (WidgetActions.updateWidgetAction(context).equals(action)) {
            handleRefresh(context, intent);
        }


        if (WidgetActions.widgetClickedAction(context).equals(action)) {
            openMainActivity(context, intent);
        }


        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            handleRefresh(context, intent);
        }
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            handleRefresh(context, intent);
        }

        if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            handleRefresh(context, intent);
        }
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            handleRefresh(context, intent);
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {


        }

        if (WidgetActions.autoUpdateAction(context).equals(action)) {
            handleRefresh(context, intent);
        }




    }

}

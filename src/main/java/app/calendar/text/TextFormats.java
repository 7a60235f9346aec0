/*
 * Static helpers that turn counts into localized plural strings from the app's resources and
 * compare two times by calendar day.
 */
package app.calendar.text;

import android.content.Context;

import java.util.Calendar;

import jp.ne.tordavel.prirotor.R;

/**
 * 日時などの文字列フォーマットのユーティリティです
 */
public abstract class TextFormats
{
	/**
	 * @param context
	 * @param days
	 * @return
	 */
	public static String formatDays(Context context, int days)
	{
		// The count serves as both the plural selector and the format argument, so counts such as
		// 1 and 5 can pick different resource forms.
		return context.getResources().getQuantityString(R.plurals.days, days, days);
	}


	/**
	 * @param context
	 * @param hours
	 * @return
	 */
	public static String formatHours(Context context, int hours)
	{
		return context.getResources().getQuantityString(R.plurals.hours, hours, hours);
	}



	/**
	 * @param context
	 * @param minutes
	 * @return
	 */
	public static String formatMinutes(Context context, int minutes)
	{
		return context.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
	}


	/**
	 * @param context
	 * @param weeks
	 * @return
	 */
	public static String formatWeeks(Context context, int weeks)
	{
		return context.getResources().getQuantityString(R.plurals.weeks, weeks, weeks);
	}

	
	/**
	 * @param millis1
	 * @param millis2
	 * @return
	 */
	public static boolean isSameDay(long millis1, long millis2)
	{
		// One Calendar is reused to cut both times to midnight in the default time zone before
		// comparing. So 23:59 and 00:01 of the next day differ, while 00:01 and 23:59 of the same
		// day match.
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(millis1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		millis1 = calendar.getTimeInMillis();
		
		calendar.setTimeInMillis(millis2);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		millis2 = calendar.getTimeInMillis();
		
		return (millis1 == millis2);
	}
}

/*
 * Turns epoch milliseconds and second counts into display strings: relative day labels, year or
 * year/month labels, compact timestamps and clock-style durations, plus truncation to midnight.
 * The methods are static and independent, and the calendar-based ones read fields in the device's
 * default time zone. Only toStartOfDay uses shared state, a static formatter, which is why it is
 * synchronized.
 */
package thumbnail;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("ddMMyyyy");
    private static SimpleDateFormat localeDayFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());

    /**
     * Compares year, then month, then day against today. Within the same month, day d gets a
     * weekday name when currentDay-6 < d < currentDay-1; on the 20th that is the 15th to the 18th,
     * two to five days back. Other dates in this year, later ones included, drop the year; dates
     * in other years keep it.
     */
    public static String formatRelativeDate(Context context, long dateMillis) {

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        Calendar fileDate = Calendar.getInstance(TimeZone.getDefault());
        fileDate.setTimeInMillis(dateMillis);

        if (fileDate.get(Calendar.YEAR) == currentYear) {

            if (fileDate.get(Calendar.MONTH) == currentMonth) {
                if (fileDate.get(Calendar.DAY_OF_MONTH) == currentDay) {
                    return context.getString(R.string.CL_Today);
                } else if (fileDate.get(Calendar.DAY_OF_MONTH) == currentDay - 1) {
                    return context.getString(R.string.CL_Yesterday);
                } else if ((currentDay - 6 < fileDate.get(Calendar.DAY_OF_MONTH))
                        && (fileDate.get(Calendar.DAY_OF_MONTH) < currentDay - 1)) {
                    return DateFormat.format("EEEE", fileDate).toString();
                }
            }
            return DateUtils.formatDateTime(context, dateMillis,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY);
        } else {
            return DateUtils.formatDateTime(context, dateMillis,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY);
        }

    }

    public static String formatYearMonth(long dateMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(dateMillis);
        // Calendar.MONTH counts from 0, hence the +1. The month is not zero-padded, so March gives
        // 3.
        return String.valueOf(calendar.get(Calendar.YEAR)) + "/" + (calendar.get(Calendar.MONTH) + 1);
    }

    public static String formatYear(long dateMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(dateMillis);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    public static String formatCurrentTime(TimeZone timeZone, Locale locale) {

        Calendar c = Calendar.getInstance();
        // Fourteen digits, from year to second, in the given zone; the locale decides which digit
        // characters appear.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", locale);
        df.setTimeZone(timeZone);
        return df.format(c.getTime());
    }

    /**
     * Hours are not capped at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00.
     */
    public static String formatHms(int seconds) {
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
    }

    public static String formatDuration(int seconds) {
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        // Under an hour the hour field is dropped: 125 gives 02:05, while 3725 gives 01:02:05.
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }
    }

    public static synchronized long toStartOfDay(long millis) {
        Date date = new Date(millis);
        // Printing only day, month and year and parsing that back drops the time of day, which
        // gives local midnight of the same date. If parsing fails, the input is returned
        // unchanged.
        String str = localeDayFormat.format(date);
        try {
            Date startOfDay = localeDayFormat.parse(str);
            return startOfDay.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}

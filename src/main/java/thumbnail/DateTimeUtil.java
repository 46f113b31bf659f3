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

    public static String formatRelativeDate(Context context, long dateMillis) {

        // Each field comes from a separate Calendar call, so a call made near midnight can mix
        // days.
        int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);
        int CURRENT_MONTH = Calendar.getInstance().get(Calendar.MONTH);
        int CURRENT_DAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        Calendar fileNSDate = Calendar.getInstance(TimeZone.getDefault());
        fileNSDate.setTimeInMillis(dateMillis);

        if (fileNSDate.get(Calendar.YEAR) == CURRENT_YEAR) {

            if (fileNSDate.get(Calendar.MONTH) == CURRENT_MONTH) {
                if (fileNSDate.get(Calendar.DAY_OF_MONTH) == CURRENT_DAY) {
                    return context.getString(R.string.CL_Today);
                } else if (fileNSDate.get(Calendar.DAY_OF_MONTH) == CURRENT_DAY - 1) {
                    return context.getString(R.string.CL_Yesterday);
                } else if ((CURRENT_DAY - 6 < fileNSDate.get(Calendar.DAY_OF_MONTH))
                        && (fileNSDate.get(Calendar.DAY_OF_MONTH) < CURRENT_DAY - 1)) {
                    return DateFormat.format("EEEE", fileNSDate).toString();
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
        Calendar nop = Calendar.getInstance(TimeZone.getDefault());
        nop.setTimeInMillis(dateMillis);
        // Month is zero-based in Calendar, hence the +1. Example: March 2024 gives "2024/3".
        return String.valueOf(nop.get(Calendar.YEAR)) + "/" + (nop.get(Calendar.MONTH) + 1);
    }

    public static String formatYear(long dateMillis) {
        Calendar nop = Calendar.getInstance(TimeZone.getDefault());
        nop.setTimeInMillis(dateMillis);
        return String.valueOf(nop.get(Calendar.YEAR));
    }

    public static String formatCurrentTime(TimeZone timeZone, Locale locale) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", locale);
        df.setTimeZone(timeZone);
        return df.format(c.getTime());
    }

    /**
     * Seconds become a zero-padded clock. Example: 3725 gives "01:02:05".
     */
    public static String formatHms(int pos) {
        int hour = pos / 3600;
        int min = pos % 3600 / 60;
        int sec = pos % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
    }

    public static String formatDuration(int pos) {
        int hour = pos / 3600;
        int min = pos % 3600 / 60;
        int sec = pos % 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe. Formatting to day
     * precision and parsing back gives local midnight. A parse failure returns the input
     * unchanged.
     */
    public static synchronized long toStartOfDay(long millis) {
        Date date = new Date(millis);
        String str = localeDayFormat.format(date);
        try {
            Date iDate = localeDayFormat.parse(str);
            return iDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}

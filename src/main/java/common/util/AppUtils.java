package common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * App-wide helpers: dates and day bounds.
 */
public class AppUtils {

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    /** 00:00:00.000 of the day of the given time. */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** 23:59:59.999 of the day of the given time. */
    public static long endOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis() - 1;
    }
}

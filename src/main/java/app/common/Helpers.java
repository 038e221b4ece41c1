/*
 * Shifts a time by an amount of one Calendar field, reusing the given Calendar.
 */
package app.common;

import java.util.Calendar;

public class Helpers {

    public static long addToCalendar(Calendar c, long time, int field, int amount) {
        c.setTimeInMillis(time);
        c.add(field, amount);
        return c.getTimeInMillis();
    }
}

/*
 * Aggregates a named set of counts, timestamped events and timed sessions into totals, averages
 * and bucketed histograms. Totals and averages loop over the lists, while each histogram walks its
 * items in time order, moving a Calendar boundary forward one hour, day or month and saving the
 * running sum each time an item lies past that boundary. getHistogram sorts records itself, but
 * getSessionHistogram expects sessions already ordered by begin. Only sessions of type 100 count
 * toward minutes and hours, and several methods replace an end of -1 with the current time, which
 * changes the stored sessions.
 */
package app.stats.usage;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UsageStats {

    public String name;

    public List<Count> counts;

    public List<Event> records;

    public List<Session> sessions;

    public UsageStats(String name) {
        this.name = name;
        counts = new ArrayList<>();
        records = new ArrayList<>();
        sessions = new ArrayList<>();
    }

    /**
     * An empty counts list gives 0/0, which is NaN, so the guard returns 0; counts of 3 and 5 give
     * 4.0.
     */
    public float getAverageCount() {
        float avg = (float) getCountTotal() / counts.size();
        if (Float.isNaN(avg) || Float.isInfinite(avg)) {
            return 0f;
        }
        return avg;
    }

    /**
     * An average of 4 gives 15; an average of 0, including an empty list, gives Infinity, which
     * the guard turns into 0.
     */
    public float getRatePerHour() {
        float rate = 60 / getAverageCount();
        if (Float.isNaN(rate) || Float.isInfinite(rate)) {
            return 0f;
        }
        return rate;
    }

    public int getCountTotal() {
        int total = 0;
        for (Count day : counts) {
            total += day.value;
        }
        return total;
    }

    public int getRecordTotal() {
        int total = 0;
        for (Event record : records) {
            total += record.count;
        }
        return total;
    }

    /**
     * The division is done in float, so an empty list yields NaN, which the int cast turns into 0
     * rather than throwing; a total of 7 over 2 records gives 3.5, truncated to 3.
     */
    public int getAverageRecord() {
        try {
            return (int)((float) getRecordTotal() / (float) records.size());
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Sessions of 90 and 30 minutes give 2.0 hours. An end still at -1 with a non-negative begin
     * adds 0 here, because getMinutes clamps negative spans and this method does not close open
     * sessions.
     */
    public float getSessionHoursSum() {
        float sum = 0;
        for (Session s : sessions) {
            if(s.type == 100) {
                sum = sum + s.getMinutes();
            }
        }
        return sum / 60;
    }

    /**
     * Returns minutes of type-100 sessions keyed by 1-based bucket: type 2 gives weekdays 1 to 7,
     * type 3 the days of the month, type 4 months 1 to 12, and any other type gives null. Each
     * session's full length is credited to the bucket of its begin time, and any session before
     * the first boundary falls into bucket 1.
     */
    public HashMap<Integer, Integer> getSessionHistogram(int type, long date){
        HashMap<Integer, Integer> map;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // The time is reset to 01:00 on the given day first; each branch then moves the calendar
        // to the end of its first bucket.
        calendar.set(HOUR_OF_DAY, 1);
        calendar.set(MINUTE, 0);
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);

        int bound,sum;
        long boundEnd;
        if(type == 2) {
            map = new HashMap<>();

            // The Monday chosen is the one in the date's week as the default locale's first day of
            // week defines it.
            calendar.set(DAY_OF_WEEK, Calendar.MONDAY);
            calendar.set(HOUR_OF_DAY, 23);
            calendar.set(MINUTE, 59);
            calendar.set(SECOND, 59);
            calendar.set(MILLISECOND, 999);

            boundEnd = calendar.getTimeInMillis();
            sum = 0;
            bound = 1;

            for (Session r : sessions) {
                if (r.type == 100) {
                    // Closes buckets until the session's begin is at or before the boundary,
                    // writing the running sum to the first and 0 to every skipped one. With the
                    // first boundary at Monday 23:59:59.999, a Wednesday session writes bucket 1,
                    // writes 0 to bucket 2, and lands in bucket 3.
                    while (r.begin > boundEnd) {
                        map.put(bound, sum);
                        calendar.add(DAY_OF_MONTH, 1);
                        boundEnd = calendar.getTimeInMillis();
                        sum = 0;
                        bound++;
                    }

                    // An open session is closed at the current time on the shared object, so later
                    // calls see this fixed end.
                    if (r.end == -1) {
                        r.end = System.currentTimeMillis();
                    }

                    sum = sum + (int)r.getMinutes();
                }
            }

            // Writes the last open bucket's sum, then 0 for each remaining weekday up to 7.
            while (bound <= 7) {
                map.put(bound, sum);
                bound++;
                sum = 0;
            }
            return map;
        } else if (type == 3) {
            map = new HashMap<>();

            calendar.set(DAY_OF_MONTH, 1);
            calendar.set(HOUR_OF_DAY, 23);
            calendar.set(MINUTE, 59);
            calendar.set(SECOND, 59);
            calendar.set(MILLISECOND, 999);

            boundEnd = calendar.getTimeInMillis();
            sum = 0;
            bound = 1;

            for (Session r : sessions) {
                if (r.type == 100) {
                    while (r.begin > boundEnd) {
                        map.put(bound, sum);
                        calendar.add(DAY_OF_MONTH, 1);
                        boundEnd = calendar.getTimeInMillis();
                        sum = 0;
                        bound++;
                    }

                    if (r.end == -1) {
                        r.end = System.currentTimeMillis();
                    }

                    sum = sum + (int) r.getMinutes();
                }
            }

            // The limit is the day count of the month the calendar now points to, for example 30
            // for April.
            while (bound <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                map.put(bound, sum);
                bound++;
                sum = 0;
            }
            return map;
        } else if (type == 4) {
            map = new HashMap<>();

            calendar.set(MONTH, Calendar.JANUARY);
            // The first boundary is the last instant of January. Each step adds a month and then
            // resets the day to that month's maximum, because adding a month to Feb 28 gives Mar
            // 28 and the reset restores Mar 31.
            calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(DAY_OF_MONTH));
            calendar.set(HOUR_OF_DAY, 23);
            calendar.set(MINUTE, 59);
            calendar.set(SECOND, 59);
            calendar.set(MILLISECOND, 999);

            boundEnd = calendar.getTimeInMillis();
            sum = 0;
            bound = 1;

            for (Session r : sessions) {
                if (r.type == 100) {
                    while (r.begin > boundEnd) {
                        map.put(bound, sum);
                        calendar.add(MONTH, 1);
                        calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(DAY_OF_MONTH));
                        boundEnd = calendar.getTimeInMillis();
                        sum = 0;
                        bound++;
                    }

                    if (r.end == -1) {
                        r.end = System.currentTimeMillis();
                    }

                    sum = sum + (int) r.getMinutes();
                }
            }

            // In the Gregorian calendar the MONTH maximum is 11, so buckets run 1 to 12.
            while (bound <= calendar.getActualMaximum(Calendar.MONTH) + 1) {
                map.put(bound, sum);
                bound++;
                sum = 0;
            }
            return map;
        }
        return null;
    }

    /**
     * Sums event counts per bucket, like the session histogram, and also supports type 1 for hours
     * of the day. Sorting first reorders the shared records list in place by time.
     */
    public HashMap<Integer, Integer> getHistogram(int type, long date){
        HashMap<Integer, Integer> map;

        Collections.sort(records);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(HOUR_OF_DAY, 1);
        calendar.set(MINUTE, 0);
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);

        int bound;
        long boundEnd;
        int sum;
        if(type == 1) {
            map = new HashMap<>();

            // The first boundary is 01:00:00.000, so key n holds events up to n:00. An event at
            // 03:30 writes keys 1, 2 and 3 and lands in key 4.
            boundEnd = calendar.getTimeInMillis();
            bound = calendar.get(HOUR_OF_DAY);
            sum = 0;

            for (Event r : records) {
                while (r.time > boundEnd) {
                    map.put(bound, sum);
                    calendar.add(HOUR_OF_DAY, 1);
                    boundEnd = calendar.getTimeInMillis();
                    sum = 0;
                    bound++;
                }
                sum = sum + r.count;
            }

            // The last bucket is written only when non-zero; otherwise the fill loop writes 0 for
            // it and for each later key through 24.
            if (sum > 0) {
                map.put(bound++, sum);
            }

            while (bound <= 24) {
                map.put(bound++, 0);
            }
            return map;
        } else if(type == 2) {
            map = new HashMap<>();

            calendar.set(DAY_OF_WEEK, Calendar.MONDAY);
            calendar.set(HOUR_OF_DAY, 23);
            calendar.set(MINUTE, 59);
            calendar.set(SECOND, 59);
            calendar.set(MILLISECOND, 999);

            boundEnd = calendar.getTimeInMillis();
            sum = 0;
            bound = 1;

            for (Event r : records) {
                while (r.time > boundEnd) {
                    map.put(bound, sum);
                    calendar.add(DAY_OF_MONTH, 1);
                    boundEnd = calendar.getTimeInMillis();
                    sum = 0;
                    bound++;
                }
                sum = sum + r.count;
            }

            if (sum > 0) {
                map.put(bound++, sum);
            }

            while (bound <= 7) {
                map.put(bound++, 0);
            }
            return map;
        } else if (type == 3) {
            map = new HashMap<>();

            calendar.set(DAY_OF_MONTH, 1);
            calendar.set(HOUR_OF_DAY, 23);
            calendar.set(MINUTE, 59);
            calendar.set(SECOND, 59);
            calendar.set(MILLISECOND, 999);

            boundEnd = calendar.getTimeInMillis();
            sum = 0;
            bound = 1;

            for (Event r : records) {
                while (r.time > boundEnd) {
                    map.put(bound, sum);
                    calendar.add(DAY_OF_MONTH, 1);
                    boundEnd = calendar.getTimeInMillis();
                    sum = 0;
                    bound++;
                }
                sum = sum + r.count;
            }

            if (sum > 0) {
                map.put(bound, sum);
                bound++;
            }

            while (bound <= calendar.getActualMaximum(DAY_OF_MONTH)) {
                map.put(bound, 0);
                bound++;
            }
            return map;
        } else if (type == 4) {
            map = new HashMap<>();

            calendar.set(MONTH, Calendar.JANUARY);
            calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(DAY_OF_MONTH));
            calendar.set(HOUR_OF_DAY, 23);
            calendar.set(MINUTE, 59);
            calendar.set(SECOND, 59);
            calendar.set(MILLISECOND, 999);

            boundEnd = calendar.getTimeInMillis();
            sum = 0;
            bound = 1;

            for (Event r : records) {
                while (r.time > boundEnd) {
                    map.put(bound, sum);
                    calendar.add(MONTH, 1);
                    calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(DAY_OF_MONTH));
                    boundEnd = calendar.getTimeInMillis();
                    sum = 0;
                    bound++;
                }
                sum = sum + r.count;
            }

            if (sum > 0) {
                map.put(bound, sum);
                bound++;
            }

            while (bound <= calendar.getActualMaximum(MONTH) + 1) {
                map.put(bound, 0);
                bound++;
            }
            return map;
        }

        return null;
    }

    public long getTotalMinutes() {
        long total = 0;
        for (Session session : sessions) {
            if(session.type == 100) {
                if (session.end == -1) {
                    session.end = System.currentTimeMillis();
                }

                total = total + session.getMinutes();
            }
        }
        return total;
    }

    /**
     * Whole minutes per session are summed before dividing, so 150 minutes gives 2.5 hours.
     */
    public float getTotalHours() {
        long total = 0;
        for (Session session : sessions) {
            if(session.type == 100) {
                if (session.end == -1) {
                    session.end = System.currentTimeMillis();
                }

                total = total + session.getMinutes();
            }
        }
        return total / (float)60;
    }

    public static class Count {

        public int value;

        public Count(long start, int value, long end) {
            this.value = value;
        }
    }

    /**
     * Orders events by ascending time for Collections.sort; comparing with anything that is not an
     * Event returns -1.
     */
    public static class Event implements Comparable {

        public int count;

        public long time;

        public Event(long id, int count, long time) {
            this.count = count;
            this.time = time;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Event) {
                return this.time > ((Event) o).time ? 1 :
                        this.time == ((Event) o).time ? 0 : -1;
            }
            return -1;
        }
    }

    public static class Session {

        public long key;

        public int type;

        public long begin;

        public long end;

        /**
         * end starts equal to begin, so a new session reports 0 minutes until end is changed;
         * elsewhere an end of -1 marks a session that is still open.
         */
        public Session(long key, int type, long begin) {
            this.key = key;
            this.type = type;
            this.begin = begin;
            this.end = begin;
        }

        /**
         * A negative span returns 0, and toMinutes truncates, so 119999 ms gives 1 minute.
         */
        public long getMinutes() {
            long time = end - begin;
            if (time < 0) {
                return 0;
            }
            return TimeUnit.MILLISECONDS.toMinutes(time);
        }
    }
}

/*
 * Copies year, month, day and weekday from a Calendar once, at construction, with the month moved
 * to 1..12, and gives Persian names for the month and the weekday.
 */
package ir.gardetra.atabataliat.calendar;

import java.util.Calendar;

/** A Gregorian date; month is 1..12. */
public class CivilDate {
    private static final String[] MONTHS = {"ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن",
            "ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر"};
    // Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
    private static final String[] WEEKDAYS = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    private final int year, month, day, dayOfWeek;

    public CivilDate(Calendar c) {
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }

    public String getDayOfWeekName() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example, Saturday's 7 reads
        // index 6.
        return WEEKDAYS[dayOfWeek - 1];
    }

    public String getMonthName() {
        return MONTHS[month - 1];
    }
}

/*
 * A fixed solar hijri date, built inside its package as DateConverter.civilToPersian does, that
 * can name its month in Persian.
 */
package ir.gardetra.atabataliat.calendar;

/** A solar hijri date; month is 1..12 (Farvardin..Esfand). */
public class PersianDate {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final int year, month, day;

    PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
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

    public String getMonthName() {
        // Month 12 reads index 11; a month outside 1..12 throws ArrayIndexOutOfBoundsException.
        return MONTHS[month - 1];
    }
}

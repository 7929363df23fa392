/*
 * A fixed lunar hijri date, built inside its package as DateConverter.civilToIslamic does, that
 * can name its month in Persian.
 */
package ir.gardetra.atabataliat.calendar;

/** A lunar hijri date; month is 1..12 (Muharram..Dhu al-Hijjah). */
public class IslamicDate {
    private static final String[] MONTHS = {"محرم", "صفر", "ربیع‌الاول", "ربیع‌الثانی",
            "جمادی‌الاول", "جمادی‌الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذی‌القعده", "ذی‌الحجه"};

    private final int year, month, day;

    IslamicDate(int year, int month, int day) {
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
        // Month 1 reads index 0; a month outside 1..12 throws ArrayIndexOutOfBoundsException.
        return MONTHS[month - 1];
    }
}

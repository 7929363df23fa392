package ir.gardetra.atabataliat.calendar;

/**
 * Converts Gregorian dates through Julian day numbers (JDN). The solar hijri year uses the
 * break-years (jalaali) arithmetic, valid for years -61..3177; the lunar hijri date is the
 * tabular (civil) calendar with 1 Muharram 1 AH = 16 July 622 Julian = JDN 1948440 and leap
 * years 2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29 of each 30-year cycle, so it may differ from
 * the sighted calendar by a day or so.
 */
public class DateConverter {
    private static final int ISLAMIC_EPOCH = 1948440;
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public static PersianDate civilToPersian(CivilDate civil) {
        int jdn = civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
        int year = civil.getYear() - 621;
        int nowruz = nowruzJdn(year);
        if (jdn < nowruz) {
            nowruz = nowruzJdn(--year);
        }
        int k = jdn - nowruz;
        // Months 1..6 have 31 days, 7..11 have 30 and Esfand 29 or 30.
        if (k < 186) {
            return new PersianDate(year, 1 + k / 31, 1 + k % 31);
        }
        k -= 186;
        return new PersianDate(year, 7 + k / 30, 1 + k % 30);
    }

    public static IslamicDate civilToIslamic(CivilDate civil) {
        int jdn = civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
        int year = (30 * (jdn - ISLAMIC_EPOCH) + 10646) / 10631;
        int k = jdn - ISLAMIC_EPOCH - (year - 1) * 354 - (3 + 11 * year) / 30;
        // Months alternate 30 and 29 days; month m starts on day ceil(29.5 * (m - 1)).
        int month = Math.min(12, 2 * k / 59 + 1);
        return new IslamicDate(year, month, k - (59 * (month - 1) + 1) / 2 + 1);
    }

    private static int civilToJdn(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /** JDN of 1 Farvardin of the given solar hijri year (in March of year + 621). */
    private static int nowruzJdn(int year) {
        int leaps = -14, prev = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - prev;
            if (year < BREAKS[i]) {
                break;
            }
            leaps += jump / 33 * 8 + jump % 33 / 4;
            prev = BREAKS[i];
        }
        int n = year - prev;
        leaps += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leaps++;
        }
        int gy = year + 621;
        int gregorianLeaps = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        return civilToJdn(gy, 3, 20 + leaps - gregorianLeaps);
    }
}

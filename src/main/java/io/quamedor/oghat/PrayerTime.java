package io.quamedor.oghat;

/**
 * Prayer times by the Tehran (Institute of Geophysics) method: dawn at 17.7 and maghreb at 4.5
 * degrees below the horizon, sunrise and sunset at -0.833 degrees, midnight halfway between
 * sunset and the next dawn. Sun position from the low-precision almanac formulas.
 */
public class PrayerTime {
    private static final PrayerTime INSTANCE = new PrayerTime();

    private int year, month, day;
    private double lat, lng, timeZone;
    private double sobh, toloo, zohr, ghoroob, maghreb, midnight;

    public static PrayerTime getInstance() {
        return INSTANCE;
    }

    /** month is 1..12. */
    public PrayerTime setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        return this;
    }

    public PrayerTime setLatLong(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        return this;
    }

    /** Hours east of UTC. */
    public PrayerTime setTimeZone(double hours) {
        timeZone = hours;
        return this;
    }

    public void calculate() {
        int a = (14 - month) / 12, y = year + 4800 - a, m = month + 12 * a - 3;
        // Julian date at 0h UT of the day.
        double jd = day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045.5;
        zohr = transit(jd, transit(jd, 12));
        sobh = event(jd, 5, -17.7, -1);
        toloo = event(jd, 6, -0.833, -1);
        ghoroob = event(jd, 18, -0.833, 1);
        maghreb = event(jd, 18, -4.5, 1);
        midnight = ghoroob + (event(jd + 1, 5, -17.7, -1) + 24 - ghoroob) / 2;
    }

    public String getSobhAzan() {
        return format(sobh);
    }

    public String getToloo() {
        return format(toloo);
    }

    public String getZohrAzan() {
        return format(zohr);
    }

    public String getGhoroob() {
        return format(ghoroob);
    }

    public String getMaghrebAzan() {
        return format(maghreb);
    }

    public String getMidnight() {
        return format(midnight);
    }

    /** Sun declination (degrees) and equation of time (hours) at local time t of day jd. */
    private double[] sun(double jd, double t) {
        double d = jd + (t - timeZone) / 24 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - ra;
        eqt -= 24 * Math.floor(eqt / 24 + 0.5);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }

    private double transit(double jd, double t) {
        return 12 + timeZone - lng / 15 - sun(jd, t)[1];
    }

    /** Time the sun is at the given altitude before (side -1) or after (side 1) transit. */
    private double event(double jd, double t, double altitude, int side) {
        for (int i = 0; i < 3; i++) {
            double[] s = sun(jd, t);
            double p = Math.toRadians(lat), dec = Math.toRadians(s[0]);
            double cosH = (Math.sin(Math.toRadians(altitude)) - Math.sin(p) * Math.sin(dec))
                    / (Math.cos(p) * Math.cos(dec));
            double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
            t = 12 + timeZone - lng / 15 - s[1] + side * h;
        }
        return t;
    }

    /** "HH:mm", 24-hour, rounded to the nearest minute. */
    private static String format(double hours) {
        int minutes = (int) Math.round(hours * 60);
        minutes = (minutes % 1440 + 1440) % 1440;
        int h = minutes / 60, m = minutes % 60;
        return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
    }
}

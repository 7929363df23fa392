/*
 * Tests of the prayer-time screen, the azan alarm, the settings screen, the date converters and
 * the PrayerTime library. Expected times come from PrayerTime with the same coordinates and a +3.5
 * h zone, and nextAzan picks the first of sobh, zohr and maghreb after the real clock, so the
 * app's schedule is compared with an independent computation. The tests share the "Set_prefs"
 * preferences and the shadow alarm manager. nextAzanBranches also changes the JVM's default time
 * zone.
 */
package ir.gardetra.atabataliat;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import io.quamedor.oghat.PrayerTime;
import ir.gardetra.atabataliat.calendar.CivilDate;
import ir.gardetra.atabataliat.calendar.DateConverter;
import ir.gardetra.atabataliat.calendar.IslamicDate;
import ir.gardetra.atabataliat.calendar.PersianDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Prayer times, the azan alarm and the settings. Under Robolectric the app's own code reads the
 * real clock (System.currentTimeMillis is only shadowed in framework classes, and Calendar is the
 * JDK's), so "now" cannot be fixed: the screen and the alarm are checked against today's times,
 * the times themselves against the published table on a fixed date.
 */
public class TimeTest extends AppTest {
    /**
     * {latitude, longitude} in degrees.
     */
    static final float[] TEHRAN = {35.6892f, 51.389f}, MASHHAD = {36.297f, 59.6062f};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static PrayerTime times(Calendar day, float[] city) {
        // Calendar months are 0-based and PrayerTime's are 1-based, hence the +1; the zone is
        // fixed at +3.5 h, whatever the JVM default is.
        PrayerTime pt = PrayerTime.getInstance().setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)).setLatLong(city[0], city[1]).setTimeZone(3.5);
        pt.calculate();
        return pt;
    }

    /** {time in ms, id} of the next sobh (1), zohr (2) or maghreb (3) in Tehran's zone. */
    static long[] nextAzan(float[] city) {
        long now = System.currentTimeMillis();
        // Walks forward one day at a time and, within each day, tries sobh, zohr and maghreb in
        // that order. At 13:00 with zohr at 12:02 and maghreb at 17:14, it returns today's maghreb
        // with id 3; after maghreb it moves on to tomorrow's sobh with id 1. The loop has no
        // bound, but the next day's sobh always lies after now.
        for (int add = 0; ; add++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, add);
            PrayerTime pt = times(day, city);
            String[] t = {pt.getSobhAzan(), pt.getZohrAzan(), pt.getMaghrebAzan()};
            for (int id = 1; id <= 3; id++) {
                // Times are parsed as "HH:mm": characters 0–1 give the hour and those after the
                // colon the minutes, set on a calendar in the JVM's default zone.
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[id - 1].substring(0, 2)));
                day.set(Calendar.MINUTE, Integer.parseInt(t[id - 1].substring(3)));
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                if (day.getTimeInMillis() > now)
                    return new long[]{day.getTimeInMillis(), id};
            }
        }
    }

    static void assertAlarmAt(long[] next) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        // next has zero milliseconds, and a delta of 500 around next + 500 accepts any trigger
        // from next to next + 1000 ms.
        assertEquals(next[0] + 500, alarm.getTriggerAtMs(), 500); // the app drops the milliseconds
        // The PendingIntent's BACKGROUND_ID extra must name the same prayer, 1 to 3.
        assertEquals(next[1], shadowOf(alarm.operation).getSavedIntent().getIntExtra(PrayTimeReceiver.BACKGROUND_ID, 0));
    }

    static String text(Activity_Time a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void prayerTimesScreen() {
        // Each stored volume is read by the screen for the prayer it opens with.
        prefs().edit().putInt("sobVol", 2).putInt("zohrVol", 5).putInt("shabVol", 8).commit();
        Calendar today = Calendar.getInstance();
        CivilDate civil = new CivilDate(today);
        PersianDate shamsi = DateConverter.civilToPersian(civil);
        IslamicDate qamari = DateConverter.civilToIslamic(civil);
        PrayerTime pt = times(today, TEHRAN);
        // Each row lists what the six views show for bg_id 1, 2 or 3: the prayer that opened the
        // screen first, then the other times in their daily order.
        String[][] shown = {
                {pt.getSobhAzan(), pt.getToloo(), pt.getZohrAzan(), pt.getGhoroob(), pt.getMaghrebAzan(), pt.getMidnight()},
                {pt.getZohrAzan(), pt.getSobhAzan(), pt.getToloo(), pt.getGhoroob(), pt.getMaghrebAzan(), pt.getMidnight()},
                {pt.getMaghrebAzan(), pt.getSobhAzan(), pt.getToloo(), pt.getZohrAzan(), pt.getGhoroob(), pt.getMidnight()}};
        int[] views = {R.id.timeNew, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9, R.id.txt10};
        int[] backgrounds = {R.drawable.bg_sob, R.drawable.bg_zohr, R.drawable.bg_maghreb};
        int[] volumes = {2, 5, 8};
        for (int bg = 1; bg <= 3; bg++) {
            Activity_Time a = start(Activity_Time.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Time.class)
                    .putExtra("bg_id", bg).putExtra("azan_play", 1));
            assertEquals(shamsi.getDayOfMonth() + " " + shamsi.getMonthName() + " " + shamsi.getYear(), text(a, R.id.shamsi));
            assertEquals(qamari.getDayOfMonth() + " " + qamari.getMonthName() + " " + qamari.getYear(), text(a, R.id.qamari));
            assertEquals(civil.getDayOfMonth() + " " + civil.getMonthName() + " " + civil.getYear(), text(a, R.id.miladi));
            assertTrue(text(a, R.id.ofoghCity).endsWith("تهران"));
            for (int i = 0; i < views.length; i++)
                assertEquals(shown[bg - 1][i], text(a, views[i]));
            // The background is compared by the resource it was created from.
            assertEquals(backgrounds[bg - 1], shadowOf(a.rl.getBackground()).getCreatedFromResId());
            assertTrue(a.mp.isPlaying());
            // Volume v maps to 1 - ln(10 - v) / ln(10): 2 gives about 0.0969, 5 about 0.3010 and 8
            // about 0.6990.
            assertEquals(1 - Math.log(10 - volumes[bg - 1]) / Math.log(10), shadowOf(a.mp).getLeftVolume(), 1e-6);
        }
    }

    @Test
    public void azanAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no city stored, setAzanTime schedules from the default coordinates used on the next
        // line.
        PrayTimeReceiver.setAzanTime(app);
        long[] next = nextAzan(new float[]{35.721333f, 51.4925f}); // Utils' default while no city is stored
        assertAlarmAt(next);
        // All three prayers are enabled, so the fired alarm opens the screen whichever prayer it
        // is for.
        prefs().edit().putBoolean("sob", true).putBoolean("zohr", true).putBoolean("shab", true).commit();
        // Sends the alarm's PendingIntent as the system would at the trigger time.
        alarms().getScheduledAlarms().get(0).operation.send();
        idle();
        Intent opened = nextActivity();
        assertEquals(Activity_Time.class.getName(), opened.getComponent().getClassName());
        assertEquals(next[1], opened.getIntExtra("bg_id", 0));
        assertEquals(1, opened.getIntExtra("azan_play", 0));
        // Firing arms the following azan, so exactly one alarm is still scheduled.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // With zohr turned off, a broadcast for prayer 2 opens nothing.
        prefs().edit().putBoolean("zohr", false).commit();
        app.sendBroadcast(new Intent(PrayTimeReceiver.ACTION_AZAN).setClass(app, PrayTimeReceiver.class)
                .putExtra(PrayTimeReceiver.BACKGROUND_ID, 2));
        idle();
        assertNull(nextActivity());
        PrayTimeReceiver.cancelAlarm(app);
        assertEquals(0, alarms().getScheduledAlarms().size());
        // The time-change broadcast, sent without a target class, leads to the same next azan
        // being scheduled again.
        app.sendBroadcast(new Intent("android.intent.action.TIME_SET"));
        idle();
        assertAlarmAt(next);
    }

    @Test
    public void settings() {
        // Built as a controller so the activity can be paused, stopped and destroyed below, before
        // the stored values are read.
        ActivityController<Set> c = Robolectric.buildActivity(Set.class).setup();
        Set s = c.get();
        idle();
        ((Spinner) s.findViewById(R.id.spinnerCity)).setSelection(69); // مشهد
        ((Spinner) s.findViewById(R.id.spinnerDoa)).setSelection(3);
        // values[i] is the progress for bars[i].
        int[] bars = {R.id.seekBarA, R.id.seekbarSob, R.id.seekbarZohr, R.id.seekbarShab}, values = {14, 3, 6, 9};
        for (int i = 0; i < bars.length; i++)
            ((SeekBar) s.findViewById(bars[i])).setProgress(values[i]);
        // The click turns zohr off, while sob and shab end up on, as checked below.
        s.findViewById(R.id.checkbox_zohr).performClick();
        idle();
        s.findViewById(R.id.btn_set_back).performClick();
        assertTrue(s.isFinishing());
        // Running the rest of the lifecycle makes sure any saving done while leaving has happened
        // before the preferences are read.
        c.pause().stop().destroy();
        SharedPreferences p = prefs();
        assertEquals(69, p.getInt("city_spinner", 0));
        assertEquals(MASHHAD[0], p.getFloat("city_lat", 0), 0);
        assertEquals(MASHHAD[1], p.getFloat("city_lng", 0), 0);
        assertEquals(3, p.getInt("doa_spinner", 0));
        // The first bar's progress of 14 is stored as doaSize 24.
        assertEquals(24, p.getInt("doaSize", 0));
        assertEquals(3, p.getInt("sobVol", 0));
        assertEquals(6, p.getInt("zohrVol", 0));
        assertEquals(9, p.getInt("shabVol", 0));
        assertTrue(p.getBoolean("sob", false) && !p.getBoolean("zohr", true) && p.getBoolean("shab", false));
        // The alarm now follows Mashhad's times; Tehran's next time must differ by over 20
        // minutes, so the check could not pass with the old city.
        long[] mashhad = nextAzan(MASHHAD);
        assertAlarmAt(mashhad);
        long[] tehran = nextAzan(TEHRAN);
        assertTrue(Math.abs(tehran[0] - mashhad[0]) > 20 * 60000); // Mashhad is about 33 minutes ahead

        Set again = start(Set.class);
        idle();
        // A new Set shows every stored value again.
        assertEquals(69, ((Spinner) again.findViewById(R.id.spinnerCity)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerDoa)).getSelectedItemPosition());
        for (int i = 0; i < bars.length; i++)
            assertEquals(values[i], ((SeekBar) again.findViewById(bars[i])).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_sob)).isChecked());
        assertTrue(!((CheckBox) again.findViewById(R.id.checkbox_zohr)).isChecked());
    }

    static String persian(int y, int m, int d) {
        // m is 1-based while GregorianCalendar takes 0-based months, hence m - 1.
        PersianDate p = DateConverter.civilToPersian(new CivilDate(new GregorianCalendar(y, m - 1, d)));
        return p.getDayOfMonth() + " " + p.getMonthName() + " " + p.getYear();
    }

    static String islamic(int y, int m, int d) {
        IslamicDate p = DateConverter.civilToIslamic(new CivilDate(new GregorianCalendar(y, m - 1, d)));
        return p.getDayOfMonth() + " " + p.getMonthName() + " " + p.getYear();
    }

    @Test
    public void calendarConversions() {
        // Pairs of consecutive days across a year change and a month change, plus leap years in
        // both calendars, each shown as "day month-name year".
        assertEquals("29 اسفند 1402", persian(2024, 3, 19));
        assertEquals("1 فروردین 1403", persian(2024, 3, 20));
        assertEquals("30 اسفند 1403", persian(2025, 3, 20)); // 1403 is a leap year
        assertEquals("1 فروردین 1404", persian(2025, 3, 21));
        assertEquals("31 شهریور 1404", persian(2025, 9, 22));
        assertEquals("1 مهر 1404", persian(2025, 9, 23));
        assertEquals("10 دی 1404", persian(2025, 12, 31));
        assertEquals("11 دی 1404", persian(2026, 1, 1));
        assertEquals("1 رمضان 1446", islamic(2025, 3, 1));
        assertEquals("29 ذی‌الحجه 1446", islamic(2025, 6, 26));
        assertEquals("1 محرم 1447", islamic(2025, 6, 27));
        assertEquals("30 ذی‌الحجه 1445", islamic(2024, 7, 7)); // 1445 is a leap year of the cycle
        // Month 11 is December because GregorianCalendar months are 0-based; CivilDate supplies
        // the Gregorian month and weekday names.
        assertEquals("دسامبر", new CivilDate(new GregorianCalendar(2025, 11, 31)).getMonthName());
        assertEquals("چهارشنبه", new CivilDate(new GregorianCalendar(2025, 11, 31)).getDayOfWeekName());
    }

    /** Tehran on 30 Azar 1405 (2026-12-21), the Institute of Geophysics' table within 2 minutes. */
    @Test
    public void prayerTimesMatchPublishedTable() {
        PrayerTime pt = times(new GregorianCalendar(2026, 11, 21), TEHRAN);
        String[] got = {pt.getSobhAzan(), pt.getToloo(), pt.getZohrAzan(), pt.getGhoroob(), pt.getMaghrebAzan(), pt.getMidnight()};
        String[] table = {"05:39", "07:09", "12:02", "16:55", "17:14", "23:17"};
        for (int i = 0; i < table.length; i++)
            assertEquals(table[i], minutes(table[i]), minutes(got[i]), 2);
    }

    static int minutes(String hhmm) {
        // "05:39" gives 5 × 60 + 39 = 339.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /**
     * getSanyeAlarm's four branches. "now" is moved by the time zone (a zone whose local hour is
     * the wanted one, with the stored city on that zone's meridian so the sun keeps its hours).
     */
    @Test
    public void nextAzanBranches() {
        // Each case pairs a local hour with the prayer expected next; at 22, after maghreb, the
        // next azan is tomorrow's sobh.
        int[][] cases = {{2, 1}, {9, 2}, {14, 3}, {22, 1}}; // local hour, expected id
        // Index 0 is left empty so ids 1 to 3 index the preference keys directly.
        String[] key = {"", "sob", "zohr", "shab"};
        for (int[] k : cases) {
            long now = System.currentTimeMillis();
            // Minutes to add to UTC so that local time lands on hour k[0], taken modulo a day and
            // then moved into −720 to 719. At 10:30 UTC with k[0] = 2, 120 − 630 = −510, floorMod
            // gives 930, which becomes −510: a UTC−8:30 zone where it is 02:00.
            int offset = (int) Math.floorMod(k[0] * 60 - now / 60000, 1440L);
            offset = offset >= 720 ? offset - 1440 : offset;
            TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
            // offset / 4 puts the city on that zone's meridian at 4 minutes per degree, so −510
            // gives −127.5°; the −720 to 719 range keeps it within ±180°.
            prefs().edit().putFloat("city_lat", 35.7f).putFloat("city_lng", offset / 4f).commit();
            Calendar c = Calendar.getInstance();
            // Seconds since local midnight, read in the new default zone.
            int sanye = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
            // r holds {seconds until the alarm, prayer id}.
            int[] r = PrayTimeReceiver.getSanyeAlarm(G.context);
            // At 22:00 the alarm is tomorrow's sobh, so the expected value is the rest of today,
            // 86400 − sanye, plus sobFarda's seconds. Otherwise it is the prayer's seconds minus
            // now; for example, zohr at 43200 seen from 32400 leaves 10800.
            int expected = k[0] == 22 ? 86400 - sanye + Utils.getSanyeAzan("sobFarda") : Utils.getSanyeAzan(key[k[1]]) - sanye;
            assertEquals(k[1], r[1]);
            // One second of slack, since the clock may tick between the test's reading and the
            // app's.
            assertEquals(expected, r[0], 1);
        }
    }
}

/*
 * Static helpers: share the installed APK, compute a prayer time as seconds since midnight, load
 * bundled fonts, and read the device time zone offset in hours. getSanyeAzan reads the city
 * coordinates from preferences and stores the shared PrayerTime instance in pt. It then has
 * CalculatePrayTime recompute that instance for today or tomorrow, and reads one time string back
 * from it. That string is parsed with getTimeInFormat. Because pt is shared static state, each
 * calculation overwrites the values of the one before.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import io.quamedor.oghat.PrayerTime;

import ir.gardetra.atabataliat.calendar.CivilDate;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
    /**
     * Assigned in getSanyeAzan; CalculatePrayTime uses it without a null check, so it must be
     * assigned first.
     */
    static public PrayerTime pt;

    public static void sendAppItself(Activity activity) throws IOException {
        PackageManager pm = activity.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Intent sendBt = new Intent(Intent.ACTION_SEND);
            sendBt.setType("*/*");
            sendBt.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + appInfo.publicSourceDir));
            Log.v("PACKAGEDIR: ", appInfo.publicSourceDir);
            activity.startActivity(Intent.createChooser(sendBt, "Share it using"));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns the chosen time as seconds since midnight, using the stored city or the default
     * coordinates when none is saved. A key other than the four cases returns 0.
     */
    public static int getSanyeAzan(String ss) {
        SharedPreferences sp=G.context.getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
        pt=PrayerTime.getInstance();
        float lat = sp.getFloat("city_lat", 35.721333f);
        float lng = sp.getFloat("city_lng",51.4925f);
        CalculatePrayTime(lat, lng,false);
        int h = 0, m = 0, s = 0;
        switch (ss) {
            case "sobFarda":
                // Recalculates for tomorrow, which leaves pt holding tomorrow's times after this
                // call.
                CalculatePrayTime(lat, lng,true);
                h = getTimeInFormat(pt.getSobhAzan()).getHours();
                m = getTimeInFormat(pt.getSobhAzan()).getMinutes();
                s = getTimeInFormat(pt.getSobhAzan()).getSeconds();
                break;
            case "sob":
                h = getTimeInFormat(pt.getSobhAzan()).getHours();
                m = getTimeInFormat(pt.getSobhAzan()).getMinutes();
                s = getTimeInFormat(pt.getSobhAzan()).getSeconds();
                break;
            case "zohr":
                h = getTimeInFormat(pt.getZohrAzan()).getHours();
                // The parse uses a 12-hour pattern, so early-afternoon noon times come back as
                // small hours; for example "01:15" gives hour 1, which becomes 13, so the result
                // is 47700.
                h=(h<3)? h+12:h;
                m = getTimeInFormat(pt.getZohrAzan()).getMinutes();
                s = getTimeInFormat(pt.getZohrAzan()).getSeconds();
                break;
            case "shab":
                h = getTimeInFormat(pt.getMaghrebAzan()).getHours();
                m = getTimeInFormat(pt.getMaghrebAzan()).getMinutes();
                s = getTimeInFormat(pt.getMaghrebAzan()).getSeconds();
                break;

        }
        // Seconds are always 0 because the pattern has no seconds field; for example 05:10 gives
        // 18000 + 600 = 18600.
        int sanyeAzan=(h*60*60+m*60+s);


    return sanyeAzan;
    }
    /**
     * If parsing fails, the current date and time are returned, so the caller gets the current
     * time of day instead of an error.
     */
    public static Date getTimeInFormat(String Time){
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        Date d=new Date();
        try {
            d=sdf.parse(Time.toString()) ;

        } catch (ParseException e) {
        }
        return d;
    }

    private static void CalculatePrayTime(double lat, double lng, boolean addDay) {

        Calendar c = Calendar.getInstance();
        // Moving the calendar one day ahead before converting gives tomorrow's civil date.
        if(addDay==true)
            c.add(Calendar.DATE, 1);

        CivilDate civilDate=new CivilDate(c);
        pt
                .setDate(civilDate.getYear(), civilDate.getMonth(), civilDate.getDayOfMonth())
                .setLatLong(lat, lng)
                .setTimeZone(getDefaultTimeZone())
                .calculate();

    }

    /**
     * Indexes 0 to 5 pick a bundled font and any other index falls back to the font for 0; each
     * call creates a new Typeface from assets.
     */
    public static Typeface SetFont(Context c, int i) {
        Typeface tf;

        switch (i) {
            case 0:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/BMitra.ttf");
                break;
            case 1:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/BNazanin.TTF");
                break;
            case 2:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/koodak.TTF");
                break;
            case 3:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/BYekan.ttf");
                break;
            case 4:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/SZarB.ttf");
                break;
            case 5:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/BTitrBold.TTF");
                break;

            default:
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/BMitra.ttf");
                break;
        }

        return tf;
    }
    /**
     * The offset includes daylight saving at the current moment; for example 12600000 ms becomes
     * 3.5.
     */
    public static double getDefaultTimeZone() {
        return TimeZone.getDefault().getOffset(System
                .currentTimeMillis()) / 3600000.0;
    }

}

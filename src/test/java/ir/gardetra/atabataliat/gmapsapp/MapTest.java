/*
 * Drives the map screen under Robolectric by starting each activity from the intent the previous
 * screen launched, firing clicks and dialog items, and checking the markers, polylines, camera
 * target and tile overlays the map recorded. Helpers set a last known GPS fix, find a marker by
 * tag, find a button by its label, and build and broadcast an incoming SMS. Further tests cover
 * the purchase-gated offline map, SMS parsing rules, place groups, and an unzip that must not
 * write outside its folder.
 */
package ir.gardetra.atabataliat.gmapsapp;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ir.gardetra.atabataliat.Activity_item;
import ir.gardetra.atabataliat.Activity_kharid;
import ir.gardetra.atabataliat.Activity_place;
import ir.gardetra.atabataliat.AppTest;
import ir.gardetra.atabataliat.Decompress;
import ir.gardetra.atabataliat.Main;
import ir.gardetra.atabataliat.R;
import ir.gardetra.atabataliat.StoreStubs;
import stubs.BazaarUpdateStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fixed own position: setMyLocation reports it as the GPS fix, and every route assertion
     * expects it as the first polyline point.
     */
    final LatLng me = new LatLng(32.0, 44.3);

    /**
     * Sets the last known GPS fix on the shadow LocationManager, so it must run before the screen
     * that draws a route starts.
     */
    void setMyLocation() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(me.latitude);
        l.setLongitude(me.longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * Linear search comparing tag with equals, so a boxed Integer such as 43 matches a marker
     * tagged with that id; returns null when no marker matches.
     */
    static Marker marker(ActivityMap m, Object tag) {
        for (Marker k : m.map.markers)
            if (tag.equals(k.getTag()))
                return k;
        return null;
    }

    /**
     * Depth-first search for the first Button whose text equals text exactly; the loop stops once
     * a child subtree finds one, and null means none was found.
     */
    static View button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString()))
            return v;
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = button(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    @Test
    public void mapFromMainShowsPlacesAndItemRoutes() {
        Main main = start(Main.class);
        main.findViewById(R.id.map).performClick();
        ActivityMap m = start(ActivityMap.class, shadowOf(main).getNextStartedActivity());
        // One marker per place id plus one per markerTitlesGardetra title, so the expected count
        // changes whenever either list does.
        assertEquals(MakeensMarker.markerIds.size() + MakeensMarker.markerTitlesGardetra.size(), m.map.markers.size());
        assertEquals(MakeensMarker.markerTitles.get(0), marker(m, 43).getTitle());
        // the Najaf list's place 53: its page's route button opens the map with ID and ROUTE
        setMyLocation();
        Activity_item a = start(Activity_item.class, new Intent(app, Activity_item.class).putExtra("id", 30));
        tapItem(a, 53);
        button(a.findViewById(R.id.mContent), "مسیریابی").performClick();
        m = start(ActivityMap.class, shadowOf(a).getNextStartedActivity());
        LatLng place = MakeensMarker.markerLatlngs.get(MakeensMarker.markerIds.indexOf(53));
        // The place's coordinates are read at its index in markerIds, so markerIds and
        // markerLatlngs must stay parallel.
        assertEquals(place, m.map.camera.target);
        assertEquals(1, m.map.polylines.size());
        assertEquals(Arrays.asList(me, place), m.map.polylines.get(0).getPoints());
    }

    @Test
    public void groupPlaceListThenRouteFromPlace() {
        setMyLocation();
        ActivityMap m = start(ActivityMap.class);
        // The recorded listener is called directly because the map draws nothing to click; tag 43
        // is in group 1 (see groupPlaces).
        m.map.onInfoWindowClickListener.onInfoWindowClick(marker(m, 43));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MakeensMarker.markerTitlesN.size(), shadowOf(d).getItems().length);
        // Item 1 is picked, so the started Activity_place must carry markerIdsN.get(1) as its ID
        // extra.
        shadowOf(d).clickOnItem(1);
        ShadowActivity.IntentForResult open = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Activity_place.class.getName(), open.intent.getComponent().getClassName());
        assertEquals((int) MakeensMarker.markerIdsN.get(1), open.intent.getIntExtra("ID", 0));
        Activity_place p = start(Activity_place.class, open.intent);
        button(p.findViewById(R.id.mContent), "مسیریابی").performClick();
        // The place page's route button only sets a result, so no polyline exists until that
        // result reaches the map.
        assertEquals(Activity_place.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(m.map.polylines.isEmpty());
        // Robolectric does not pass the result back by itself, so it is handed to the map here.
        shadowOf(m).receiveResult(open.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // the group's members have no coordinates of their own: the route goes to the group place
        assertEquals(Arrays.asList(me, MakeensMarker.markerLatlngs.get(0)), m.map.polylines.get(0).getPoints());
    }

    @Test
    public void offlineMapNeedsPurchaseThenUnpacks() throws Exception {
        StoreStubs.install(app, StoreStubs.paid(app), new BazaarUpdateStub("x", 1));
        ActivityMap m = start(ActivityMap.class);
        // Without a purchase, the click starts Activity_kharid rather than unpacking.
        m.findViewById(R.id.btn_map_najaf).performClick();
        Intent buy = shadowOf(m).getNextStartedActivity();
        assertEquals(Activity_kharid.class.getName(), buy.getComponent().getClassName());
        start(Activity_kharid.class, buy);
        idle(); // the store reports the purchase
        // After the purchase, the same click starts the unpacking, and waitFor polls until a tile
        // is on disk and the archive file is gone.
        m.findViewById(R.id.btn_map_najaf).performClick();
        final File dir = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/map");
        final File tile = new File(dir, "12/2551/1662.png");
        waitFor(() -> tile.isFile() && !new File(dir, "najaf-karbala.zip").exists());
        // A freshly started map adds a tile overlay whose provider gives a non-null URL for tile x
        // 2551, y 1662 at zoom 12.
        assertNotNull(((UrlTileProvider) start(ActivityMap.class).map.tileOverlays.get(0).getTileProvider()).getTileUrl(2551, 1662, 12));
    }

    /** A 3GPP SMS-DELIVER pdu from +989121234567 with a GSM 7-bit text. */
    static byte[] pdu(String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The last header byte is text.length(), the count of 7-bit characters; only its low 8
        // bits are written, so text must stay under 256 characters.
        for (int x : new int[]{0, 4, 12, 0x91, 0x89, 0x19, 0x12, 0x32, 0x54, 0x76, 0, 0, 0x42, 0x10, 0x61, 0x31, 0, 0, 0x80, text.length()})
            b.write(x);
        // Packs each character's low 7 bits, least significant first: acc holds pending bits and
        // bits counts them, and each full byte is written and shifted out. For "Hi", 'H' (0x48)
        // leaves bits 7 and writes nothing; 'i' (0x69) shifted by 7 gives acc 0x34C8 with bits 14,
        // so 0xC8 is written, leaving acc 0x34 and bits 6.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
                b.write(acc & 0xff);
        }
        // Writes the leftover partial byte, 0x34 in the "Hi" example; acc is below 256 here
        // because bits is under 8.
        if (bits > 0)
            b.write(acc);
        return b.toByteArray();
    }

    static void sms(String text) {
        // The pdus extra is an array with one byte array per pdu, and idle lets the receiver run
        // before the caller asserts.
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(text)});
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        idle();
    }

    @Test
    public void locationSmsIsSavedNotifiedAndShown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        sms("Salam, see you at noon");
        // A text without the lat/lng form raises no notification.
        assertEquals(0, shadowOf(nm).size());
        sms("lat/lng: (32.6,44.03)#&#Ali");
        sms("lat/lng: (33.34,44.4)#&#Reza");
        // Only the two location messages are counted.
        assertEquals(2, app.getSharedPreferences("Set_prefs", 0).getInt("sms_count", 0));
        Notification n = shadowOf(nm).getNotification(0); // the first one opens its own location
        // The notification's saved intent opens the map with that message's marker added last and
        // the camera on it.
        ActivityMap m = start(ActivityMap.class, shadowOf(n.contentIntent).getSavedIntent());
        Marker last = m.map.markers.get(m.map.markers.size() - 1);
        assertEquals(new LatLng(32.6, 44.03), last.getPosition());
        assertEquals("Ali", last.getTitle());
        assertEquals(new LatLng(32.6, 44.03), m.map.camera.target);
    }

    @Test
    public void smsTextRules() {
        // The pair is found anywhere in the text; a space after the comma and a minus sign are
        // accepted, while non-numbers or null input give null.
        assertEquals(new LatLng(32.6, 44.03), ActivityMap.parseSms("SMS from +98912 :lat/lng: (32.6,44.03)\n"));
        assertEquals(new LatLng(-1.5, 44.0), ActivityMap.parseSms("lat/lng: (-1.5, 44.0)#&#Ali\n"));
        assertNull(ActivityMap.parseSms("lat/lng: (north,east)"));
        assertNull(ActivityMap.parseSms(null));
    }

    @Test
    public void groupPlaces() {
        // Certain place ids map to groups 1 to 3, and any other id, such as 53, maps to 0.
        assertEquals(1, ActivityMap.groupOf(43));
        assertEquals(2, ActivityMap.groupOf(157));
        assertEquals(3, ActivityMap.groupOf(236));
        assertEquals(0, ActivityMap.groupOf(53));
    }

    @Test
    public void unzipStaysInItsFolder() throws Exception {
        final File dir = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/map");
        dir.mkdirs();
        final File zip = new File(dir, "bad.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("12/1/1.png"));
            z.write(1);
            z.putNextEntry(new ZipEntry("../evil.png"));
            z.write(2);
        }
        ActivityMap m = start(ActivityMap.class);
        for (File z : new File[]{new File(dir, "none.zip"), zip}) { // a missing zip, then a rejected entry
            new Decompress(m, z.getPath(), dir.getPath() + "/").startUnZip();
            // Waits for the failure toast; the reset that follows keeps the next pass from
            // matching the previous toast.
            waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("آماده سازی نقشه آفلاین انجام نشد"));
            ShadowToast.reset();
        }
        // The entry before the rejected one is still written, and nothing appears in the parent
        // folder.
        assertTrue(new File(dir, "12/1/1.png").isFile());
        assertFalse(new File(dir.getParentFile(), "evil.png").exists());
        assertTrue(zip.exists()); // kept to unpack again
    }
}

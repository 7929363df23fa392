/*
 * Shows a Google map with markers from MakeensMarker's lists and from locations saved out of
 * received SMS texts, with offline tiles laid over it when they are on external storage. onCreate
 * builds the MapView in code and the lifecycle methods pass their calls on to it; everything that
 * touches the map waits for onMapReady. Tapping an info window opens DialogMaker for group places
 * and Activity_place for others, and a successful result centres on the place and draws a line to
 * it. The two buttons download offline map archives for premium users and send everyone else to
 * Activity_kharid.
 */
package ir.gardetra.atabataliat.gmapsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.gardetra.atabataliat.Activity_kharid;
import ir.gardetra.atabataliat.Activity_place;
import ir.gardetra.atabataliat.Download;
import ir.gardetra.atabataliat.G;
import ir.gardetra.atabataliat.R;
import ir.gardetra.atabataliat.billing.BillingHelper;

/**
 * The places of MakeensMarker on a map. Extras: "ID" centres on that place, with "ROUTE" a line is
 * drawn to it from the last known location; "sms1" shows the location of a received SMS.
 */
public class ActivityMap extends Activity implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener, View.OnClickListener {
    /**
     * Matches the form "lat/lng: (33.3,44.4)", giving the groups 33.3 and 44.4; E allows exponent
     * notation.
     */
    static final Pattern SMS = Pattern.compile("lat/lng: \\(([-\\d.E]+),\\s*([-\\d.E]+)\\)");
    MapView mapView;
    GoogleMap map;
    /**
     * Tag of the last tapped info window's marker; onActivityResult uses it to decide between
     * DialogMaker's choice and the place itself.
     */
    int lastId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        findViewById(R.id.btn_map_najaf).setOnClickListener(this);
        findViewById(R.id.btn_map_kazemein).setOnClickListener(this);
        mapView = new MapView(this);
        ((FrameLayout) findViewById(R.id.map_container)).addView(mapView);
        // A MapView built in code still needs onCreate and the later lifecycle calls passed to it,
        // or the map does not draw.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnInfoWindowClickListener(this);
        // The overlay is added only when this folder exists; otherwise only the normal map tiles
        // show.
        File tiles = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/map");
        if (tiles.isDirectory())
            map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider(tiles)));
        // The id, position and title lists run in parallel, so index i of each describes one
        // place; the id becomes the marker's tag, which onInfoWindowClick reads.
        for (int i = 0; i < MakeensMarker.markerIds.size(); i++)
            map.addMarker(new MarkerOptions().position(MakeensMarker.markerLatlngs.get(i))
                    .title(MakeensMarker.markerTitles.get(i))).setTag(MakeensMarker.markerIds.get(i));
        // descriptions hold <br> between lines
        for (int i = 0; i < MakeensMarker.markerTitlesGardetra.size(); i++)
            map.addMarker(new MarkerOptions().position(MakeensMarker.markerLatlngsGardetra.get(i))
                    .title(MakeensMarker.markerTitlesGardetra.get(i))
                    .snippet(MakeensMarker.markerDescriptGardetra.get(i).replace("<br>", "\n").trim()));
        String sms = getIntent().getStringExtra("sms1");
        SharedPreferences sp = getSharedPreferences("Set_prefs", MODE_PRIVATE);
        // Saved entries are read from 0 to sms_count - 1, as smsAutoSave writes them. The text
        // passed as sms1 is skipped here because it is added below with its own title and camera
        // move.
        for (int i = 0; i < sp.getInt("sms_count", 0); i++) {
            String text = sp.getString("sms_text" + i, "");
            LatLng p = parseSms(text);
            if (p != null && !text.equals(sms))
                map.addMarker(new MarkerOptions().position(p).title(sp.getString("sms_name" + i, "")));
        }
        // Default view over the region at zoom 7; showPlace and the SMS branch may move the camera
        // again, and the last move wins.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.1, 44.2), 7));
        // A missing ID gives 0, and placeOf(0) finds coordinates only if markerIds holds 0;
        // otherwise the camera stays put.
        showPlace(getIntent().getIntExtra("ID", 0), getIntent().getBooleanExtra("ROUTE", false));
        LatLng p = sms == null ? null : parseSms(sms);
        if (p != null) {
            // The piece after the first "#&#" (up to any next one) becomes the title; for example
            // "...#&#Home" gives "Home". Without one, a fixed label is used.
            String[] parts = sms.split("#&#");
            map.addMarker(new MarkerOptions().position(p)
                    .title(parts.length > 1 ? parts[1].trim() : "موقعیت دریافتی"));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
        }
    }

    /** Centres on the place; with route, draws a line to it from the last known location (none: a toast, no line). */
    void showPlace(int id, boolean route) {
        // Null when neither the id nor its group place has coordinates, and then the camera does
        // not move.
        LatLng p = placeOf(id);
        if (p == null)
            return;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
        if (!route)
            return;
        // The line is a straight segment from the last cached fix to the place.
        LatLng me = myLocation();
        if (me == null)
            Toast.makeText(G.context, "موقعیت شما در دسترس نیست", Toast.LENGTH_LONG).show();
        else
            map.addPolyline(new PolylineOptions().add(me, p).color(Color.BLUE));
    }

    LatLng myLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // GPS is tried first, then the network provider, and either may have no cached fix.
            // Without location permission the call throws SecurityException, a RuntimeException,
            // which is caught and gives null.
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null)
                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return l == null ? null : new LatLng(l.getLatitude(), l.getLongitude());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Tiles unpacked by the offline map download: dir/z/x/y.png. */
    static UrlTileProvider tileProvider(final File dir) {
        // Tiles are 256 pixels square; a null URL tells the map there is no tile at that spot.
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                // For example, zoom 10, x 620, y 410 reads dir/10/620/410.png.
                File f = new File(dir, zoom + "/" + x + "/" + y + ".png");
                try {
                    return f.exists() ? f.toURI().toURL() : null;
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        };
    }

    /** 1, 2, 3 for the group places that open DialogMaker's list, else 0. */
    static int groupOf(int id) {
        // For example, 157 gives 2, and any id other than 43, 157 or 236 gives 0.
        return id == 43 ? 1 : id == 157 ? 2 : id == 236 ? 3 : 0;
    }

    /** The place's coordinates; the N, K, S group members have none and take their group place's. */
    static LatLng placeOf(int id) {
        // Lists are checked in the order N, K, S, so an id in more than one takes the first match.
        // For example, an id in markerIdsK is looked up as 157.
        if (MakeensMarker.markerIdsN.contains(id))
            id = 43;
        else if (MakeensMarker.markerIdsK.contains(id))
            id = 157;
        else if (MakeensMarker.markerIdsS.contains(id))
            id = 236;
        int i = MakeensMarker.markerIds.indexOf(id);
        return i < 0 ? null : MakeensMarker.markerLatlngs.get(i);
    }

    /** The location in a text holding "lat/lng: (lat,lng)", or null. */
    static LatLng parseSms(String text) {
        // Null text is matched as empty and gives null, and find() takes the first match anywhere
        // in the text. A match such as "1.2.3" is not a number, so parseDouble throws
        // NumberFormatException.
        Matcher m = SMS.matcher(text == null ? "" : text);
        return m.find() ? new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))) : null;
    }

    /** Keeps a received location in Set_prefs; the map shows each one as a marker. */
    public static void smsAutoSave(String name, String smsText, Context context) {
        SharedPreferences sp = context.getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
        // Each entry is written at index sms_count and the count is then raised, so earlier
        // entries stay; name must not be null, because it is trimmed.
        int n = sp.getInt("sms_count", 0);
        sp.edit().putString("sms_name" + n, name.trim()).putString("sms_text" + n, smsText)
                .putInt("sms_count", n + 1).commit();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only the MakeensMarker markers from the first loop carry a tag, so the Gardetra and SMS
        // markers do nothing when tapped.
        if (!(marker.getTag() instanceof Integer))
            return;
        lastId = (Integer) marker.getTag();
        if (groupOf(lastId) > 0)
            DialogMaker.dMaker(groupOf(lastId), marker.getTitle(), this);
        else
            startActivityForResult(new Intent(this, Activity_place.class).putExtra("ID", lastId), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a group place opened its member chosen in DialogMaker
        if (requestCode == 1 && resultCode == RESULT_OK)
            showPlace(groupOf(lastId) > 0 ? DialogMaker.selectedId : lastId, true);
    }

    @Override
    public void onClick(View v) {
        // Premium state is the Set_prefs flag that BillingHelper writes after a purchase.
        if (!BillingHelper.isPremium(this)) {
            startActivity(new Intent(this, Activity_kharid.class));
            return;
        }
        boolean najaf = v.getId() == R.id.btn_map_najaf;
        // Each button chooses its own URL field from G and its own zip name; both use the /map/
        // folder.
        Download d = new Download(this, najaf ? G.map_najaf_karbal : G.map_kazemein_samera, "/map/",
                najaf ? "najaf-karbala.zip" : "kazemein-samera.zip");
        d.mapType = 1;
        d.startDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView gets resume, pause and destroy as well, with pause and destroy sent before
        // the activity's own.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}

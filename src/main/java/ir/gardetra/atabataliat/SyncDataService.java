/*
 * Fetches four JSON feeds on each service start and stores what they return. Each fetch is a
 * chained C2D builder whose listener passes the response to readJSON with a selector: 1 for news,
 * 2 for sounds, 3 for images, 4 for download links. Cases 1 to 3 write rows into SQLite files
 * under external storage, and case 4 sets static fields on G. The news case also leaves the last
 * parsed item in instance fields, and the news listener uses them to decide whether to post a
 * notification. Each builder is given the same done runnable, which counts down shared state and
 * stops the service once it has run four times.
 */
package ir.gardetra.atabataliat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncDataService extends Service {

    /**
     * Evaluated once per service instance and joined with gardetraPath to build the path of each
     * database file opened in readJSON.
     */
    public final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    String gardetraPath = "/Gardetra/Labbaik/";
    public C2D news;
    public C2D mapLink;
    public C2D sounds;
    public C2D images;
    private NotificationManager mManager;
    /**
     * Holds the news id last written to the "lastID" preference by this instance, and is the
     * fallback when that key has never been stored; it starts at 0.
     */
    int item = 0;
    /**
     * Set by readJSON case 1 on every array element, so afterwards it holds the id of the last
     * element in "notifications", which is not necessarily the largest id.
     */
    int id = 0;
    static SharedPreferences prefs;

    /**
     * These four fields, like id, keep the values of the last parsed news element and are passed
     * unchanged to setNotification.
     */
    String title = "";
    String desc = "";
    String link = "";
    String image = "";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // Each start launches its own four fetches and its own counter, and stopSelf(startId)
        // stops the service only if no later start has arrived since.
        super.onStart(intent, startId);
        // When the last of the four fetches ends, the wake lock SyncDataReceiver took is released
        // and the service stops.
        final AtomicInteger running = new AtomicInteger(4);
        Runnable done = new Runnable() {
            @Override
            public void run() {
                // The decrement is atomic, so if done runs on several threads each call still sees
                // a distinct value and exactly one call reaches zero.
                if (running.decrementAndGet() == 0) {
                    // Android can deliver a null intent when it restarts a service, and then there
                    // is no wake lock to release.
                    if (intent != null)
                        SyncDataReceiver.completeWakefulIntent(intent);
                    stopSelf(startId);
                }
            }
        };

        // Case 4 fills G's link fields and touches no database.
        mapLink = new C2D()
                .url("http://sync.example/apps/atabat/services/dynamic_link.php")
                .done(done)
                .listener(new C2D.Listener() {

                    @Override
                    public void onNewsReceive(String response) {
                        readJSON(response, 4);

                    }
                })
                .start();
        // news
        news = new C2D()
                .url("http://sync.example/apps/atabat/services/notificationsV3.php")
                .done(done)
                .listener(new C2D.Listener() {

                    @Override
                    public void onNewsReceive(String response) {
                        // This must run before the comparison below, because it is what sets id,
                        // title, desc, image and link.
                        readJSON(response, 1);
                        // notify only when the latest news id is newer than the last one shown
                        prefs = getSharedPreferences("C2D", MODE_PRIVATE);
                        // Example: if the stored lastID is 12 and the last parsed id is 15, the id
                        // is stored and a notification is shown; if the last id is 12 or lower,
                        // nothing happens. On first use the default is item, which is 0, so any
                        // positive id notifies.
                        if (id > prefs.getInt("lastID", item)) {
                            item = id;
                            SharedPreferences.Editor e;

                            e = prefs.edit();
                            e.putInt("lastID", item);
                            // commit writes synchronously, so the new lastID is on disk before the
                            // notification is posted.
                            e.commit();
                            Log.i("Wowwwwww", "koooooo");
                            setNotification(id, title, desc, image, link);
                        }
                    }
                }).start();
        // sounds
        sounds = new C2D()
                .url("http://sync.example/apps/atabat/services/songs.php")
                .done(done)
                .listener(new C2D.Listener() {

                    @Override
                    public void onNewsReceive(String response) {
                        readJSON(response, 2);

                    }
                })
                .start();

        images = new C2D()
                .url("http://sync.example/apps/atabat/services/images.php")
                .done(done)
                .network(C2D.NETWORK_ALWAYS)
                .listener(new C2D.Listener() {

                    @Override
                    public void onNewsReceive(String response) {
                        readJSON(response, 3);
                        Log.e("dev", "onNewsReceive");
                    }
                })
                .start();
    }

    /**
     * Parses the whole response before choosing a case by s, so malformed JSON never reaches any
     * database. A JSONException is only printed, and because no transaction is used, rows inserted
     * before the failing element remain.
     */
    public void readJSON(String response, int s) {

        try {
            JSONObject reader = new JSONObject(response);

            switch (s) {
                case 1: // news

                    // The G field is reassigned on every call and closed at the end of the case,
                    // so callers elsewhere cannot rely on it staying open.
                    G.databaseNews = SQLiteDatabase.openOrCreateDatabase(DIR_SDCARD
                            + gardetraPath + "/database/dd.sqlite",null);

                    // id is the primary key, so INSERT OR REPLACE overwrites a row that has the
                    // same id instead of adding a duplicate.
                    G.databaseNews.execSQL("CREATE  TABLE  IF NOT EXISTS news (id INTEGER PRIMARY KEY, title TEXT, content TEXT, image TEXT, link TEXT )");

                    JSONArray jarry = reader.getJSONArray("notifications");
                    for (int i = 0; i < jarry.length(); i++) {
                        JSONObject object = jarry.getJSONObject(i);
                        id = object.getInt("id");
                        title = object.getString("title");
                        desc = object.getString("content");
                        image = object.getString("image");
                        link = object.getString("link");
                        // Values are passed as bind arguments, so quotes inside titles or content
                        // need no escaping.
                        G.databaseNews.execSQL("INSERT OR REPLACE INTO news (id,title,content,image,link) VALUES (?,?,?,?,?)",
                                new Object[]{id, title, desc, image, link});
                    }

                    G.databaseNews.close();
                    break;

                case 2: // sounds
                     // The sounds file holds two tables with the same schema, filled from the
                     // "madahi" and "sokhanrani" arrays; each row's content column takes the JSON
                     // "url" value.
                     G.databaseSounds = SQLiteDatabase.openOrCreateDatabase(DIR_SDCARD
                            + gardetraPath + "/database/c.sqlite",null);

                    G.databaseSounds.execSQL("CREATE  TABLE  IF NOT EXISTS madahi (id INTEGER PRIMARY KEY, title TEXT, image TEXT, name TEXT, content TEXT )");

                    JSONArray sounds = reader.getJSONArray("madahi");
                    JSONObject object;

                    for (int i = 0; i < sounds.length(); i++) {
                        object = sounds.getJSONObject(i);
                        G.databaseSounds.execSQL("INSERT OR REPLACE INTO madahi (id,title,image,name,content) VALUES (?,?,?,?,?)",
                                new Object[]{object.getInt("id"), object.getString("title"), object.getString("image"), object.getString("name"), object.getString("url")});
                    }

                    // getJSONArray throws if the "sokhanrani" key is missing, so that case lands
                    // in the catch after the madahi rows have already been written.
                    G.databaseSounds.execSQL("CREATE  TABLE  IF NOT EXISTS sokhanrani (id INTEGER PRIMARY KEY, title TEXT, image TEXT, name TEXT, content TEXT )");

                    sounds = reader.getJSONArray("sokhanrani");
                    for (int i = 0; i < sounds.length(); i++) {
                        object = sounds.getJSONObject(i);
                        G.databaseSounds.execSQL("INSERT OR REPLACE INTO sokhanrani (id,title,image,name,content) VALUES (?,?,?,?,?)",
                                new Object[]{object.getInt("id"), object.getString("title"), object.getString("image"), object.getString("name"), object.getString("url")});
                    }

                    G.databaseSounds.close();
                    break;

                case 3: // images
                    // Four tables, one per array key, are filled in a fixed order, and a missing
                    // key stops the sequence at that point.
                    G.databaseImages = SQLiteDatabase.openOrCreateDatabase(DIR_SDCARD
                            + gardetraPath + "/database/e.sqlite",null);

                    G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS najaf (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");

                    JSONArray Images = reader.getJSONArray("najaf");
                    JSONObject object1;
                    for (int i = 0; i < Images.length(); i++) {
                        object1 = Images.getJSONObject(i);
                        G.databaseImages.execSQL("INSERT OR REPLACE INTO najaf (id,name,content) VALUES (?,?,?)",
                                new Object[]{object1.getInt("id"), object1.getString("name"), object1.getString("url")});
                    }

                    G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS karbala (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");

                    Images = reader.getJSONArray("karbala");
                    for (int i = 0; i < Images.length(); i++) {
                        object1 = Images.getJSONObject(i);
                        G.databaseImages.execSQL("INSERT OR REPLACE INTO karbala (id,name,content) VALUES (?,?,?)",
                                new Object[]{object1.getInt("id"), object1.getString("name"), object1.getString("url")});
                    }

                    G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS kazemein (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");

                    Images = reader.getJSONArray("kazemein");
                    for (int i = 0; i < Images.length(); i++) {
                        object1 = Images.getJSONObject(i);
                        G.databaseImages.execSQL("INSERT OR REPLACE INTO kazemein (id,name,content) VALUES (?,?,?)",
                                new Object[]{object1.getInt("id"), object1.getString("name"), object1.getString("url")});
                    }

                    G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS samera (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");

                    Images = reader.getJSONArray("samera");
                    for (int i = 0; i < Images.length(); i++) {
                        object1 = Images.getJSONObject(i);
                        G.databaseImages.execSQL("INSERT OR REPLACE INTO samera (id,name,content) VALUES (?,?,?)",
                                new Object[]{object1.getInt("id"), object1.getString("name"), object1.getString("url")});
                    }
                    G.databaseImages.close();


                break;

                case 4: // download links

                    // Each element overwrites the same three G fields, so the last element wins;
                    // an empty array leaves any earlier values in place.
                    JSONArray maps = reader.getJSONArray("download_link");
                    for (int i = 0; i < maps.length(); i++) {
                        JSONObject object2 = maps.getJSONObject(i);
                        G.map_najaf_karbal = object2.getString("map_najaf-karbal");
                        G.map_kazemein_samera = object2.getString("map_kazemein-samera");
                        G.resources = object2.getString("resources_download_link");
                    }



                    break;

                // Any other selector parses the JSON and then does nothing with it.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * pid serves as both the PendingIntent request code and the notification id, so each news id
     * gets its own entry. Posting the same id again replaces the earlier notification, and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    public void setNotification(int pid, String ftitle, String fdesc,String image,String link) {

        mManager = ( NotificationManager ) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        Intent projectIntent = new Intent(getApplicationContext(), Activity_NewsDesc.class);
        projectIntent.putExtra("id", pid);
        projectIntent.putExtra("noty", 1);
        projectIntent.putExtra("title", ftitle);
        projectIntent.putExtra("desc", fdesc);
        projectIntent.putExtra("image", image);
        projectIntent.putExtra("link", link);
        Notification.Builder nNotiBuilder = new Notification.Builder(getApplicationContext()).setSmallIcon(R.mipmap.editmeandsave).setTicker(ftitle).setWhen(System.currentTimeMillis());

        // If Activity_NewsDesc is already in the task, the activities above it are cleared, and a
        // top instance receives the intent instead of a new instance being created.
        projectIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), pid, projectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is removed once the user taps it.
        nNotiBuilder.setAutoCancel(true);

        Notification nNoti = nNotiBuilder.setContentTitle(ftitle).setContentText(fdesc).setContentIntent(pendingNotificationIntent).build();

        mManager.notify(pid, nNoti);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

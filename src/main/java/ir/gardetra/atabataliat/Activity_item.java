/*
 * Shows one branch of a content tree stored in the bundled SQLite database "A": list rows, a text
 * page with optional image and map buttons, or a prayer whose lines can play sound files from
 * external storage. onCreate opens the database and calls readDB with the "id" extra. onItemClick
 * either descends through readDB or opens a leaf as a content page or a prayer list. historyId
 * holds parent ids and is pushed by readDB and the prayer branch, then popped in pairs by
 * onBackPressed. Playback state (player, timer, current, soundOffset) is shared by play, pause,
 * stop, selectItem and onCompletion, which advances line by line.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import ir.gardetra.atabataliat.billing.BillingHelper;
import ir.gardetra.atabataliat.gmapsapp.ActivityMap;
import ir.gardetra.atabataliat.gmapsapp.MakeensMarker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One screen whose RecyclerView swaps between Adapter_item and Adapter_doa, and a ScrollView that
 * holds one built content page; mode records which of these is showing.
 */
public class Activity_item extends Activity implements View.OnClickListener,
        Adapter_item.OnItemClickListener,
        Adapter_doa.OnDoaClickListener, MediaPlayer.OnCompletionListener {
    /**
     * Opened once in onCreate and closed in onDestroy; every query in this class goes through it.
     */
    private SQLiteDatabase db;
    /**
     * Id of the parent whose children are listed; readDB pushes the old value onto historyId
     * before replacing it.
     */
    private int pid;
    private int id;
    /**
     * Set by checkSound to whether the last checked sound file is missing.
     */
    boolean invalidSound;

    /**
     * metaId of the open prayer, used as the file number of its first line; play adds the line
     * position to it, and a negative value means play starts no MediaPlayer.
     */
    private int soundOffset;
    private String title;
    private Typeface tf;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ScrollView mContent;
    /**
     * Stack of ids for back navigation; onBackPressed pops two entries at a time, so pushes must
     * come in matching pairs.
     */
    private ArrayList<Integer> historyId = new ArrayList<Integer>();
    public ArrayList<BaseItemAdapter> mItem = new ArrayList<BaseItemAdapter>();
    private TextView title_page;
    /**
     * Alphabet for convertNumber; its 32 characters let length-1 serve as a 5-bit mask.
     */
    static String key = "APOEB1QWZ9KTSL6HFMRV5NJI2XGC4YDU";
    private Adapter_item mAdapter;
    private Adapter_doa doaAdapter;
    /**
     * Set to one of contentMode, listMode or doaMode; onBackPressed branches on it.
     */
    int mode = 0;
    int contentMode = 1;
    int listMode = 2;
    int doaMode = 3;
    /**
     * Index of the prayer line being played or timed; onDoaClick, selectItem and onCompletion
     * share it.
     */
    private int current = 0;
    MediaPlayer player;
    /**
     * Sound files are looked up under this folder on external storage, in a subfolder named after
     * the file code's first character.
     */
    String gardetraPath = "/Gardetra/Labbaik/";
    private ImageView tline, bline;
    int screenWidth = 0;
    int screenHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Preferences hold the text sizes "doaSize" and "item_size", the font choice
        // "doa_spinner", and "last_read" and "item_type" for the last opened leaf.
        sp = getSharedPreferences("Set_prefs", MODE_PRIVATE);
        editor = sp.edit();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        bline = (ImageView) findViewById(R.id.bline);
        tline = (ImageView) findViewById(R.id.tline);
        home = (ImageView) findViewById(R.id.btn_home_menu);
        zoomin = (ImageView) findViewById(R.id.btn_zoom_in);
        zoomout = (ImageView) findViewById(R.id.btn_zoom_out);
        home.setOnClickListener(this);
        zoomin.setOnClickListener(this);
        zoomout.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.doa_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // Both the list and the content view start below the header at 120/1280 of the screen
        // height, e.g. 180 px on a 1920 px tall screen.
        param.topMargin = screenHeight * 120 / 1280;

        mContent = (ScrollView) findViewById(R.id.mContent);
        mContent.setVisibility(View.GONE);
        param = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
        param.topMargin = screenHeight * 120 / 1280;

        Drawable d = getResources().getDrawable(R.drawable.ic_tahzib_right);

        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header_gallry);
        LayoutParams param4 = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight / 13);
        param4.setMargins(screenWidth / 20, 10, screenWidth / 20, 0);
        rl_header.setLayoutParams(param4);
        int headerHeight = rl_header.getHeight();
        int w = d.getIntrinsicWidth();
        title_page = (TextView) findViewById(R.id.title_sound_select);
        title_page.setTypeface(Utils.SetFont(this, 5));
        LayoutParams param2 = (LayoutParams) title_page.getLayoutParams();
        param2.width = LayoutParams.MATCH_PARENT;
        // Title and rules are inset by the arrow drawable's intrinsic width, so the text stays
        // clear of the side icons.
        param2.setMargins(w + 10, 0, w + 10, 0);
        LayoutParams param3 = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        param3.setMargins(w, 5, w, 0);
        tline.setLayoutParams(param3);

        LayoutParams param5 = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        param5.setMargins(w, screenHeight / 13 - 5, w, 0);
        bline.setLayoutParams(param5);

        Bundle extras = getIntent().getExtras();
        // Both fields start at the extra "id", so the first readDB pushes that same id and
        // historyId begins as one entry, which onBackPressed treats as the root.
        pid = id = extras.getInt("id");
        title = extras.getString("title");
        db = new SQLiteAssetHelper(Activity_item.this, "A", null, 1)
                .getWritableDatabase();

        readDB(id);
        title_page.setText(title);
    }

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    int doaSize, itemSize;
    ImageView home, zoomin, zoomout;

    /**
     * Builds a content page in a vertical LinearLayout: an optional framed image, text blocks
     * split on heading lines, then map buttons. markerId must be set before the call, because it
     * decides whether the buttons are added and is read when they are clicked.
     */
    private LinearLayout convert2complex(String rawData, int metaid) {
        // Scale relative to a 640 px wide layout, e.g. 720 px wide gives 1.125, so the image frame
        // becomes 329 by 409 px.
        float xRatio = screenWidth * 2 / (float) 1280;

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        InputStream i;
        // A negative metaid means no image. Otherwise the asset path is the metaid's code under a
        // folder named by the code's first character, and a failed open leaves the frame showing
        // only its background.
        if (metaid >= 0) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;

            FrameLayout fl = new FrameLayout(this);
            ImageView iv = new ImageView(this);

            try {
                i = getAssets().open(
                        convertNumber(metaid).charAt(0) + "/"
                                + convertNumber(metaid));
                iv.setImageBitmap(BitmapFactory.decodeStream(i));
                i.close();
            } catch (IOException e) {
            }
            iv.setScaleType(ScaleType.FIT_CENTER);
            iv.setPadding((int) (40 * xRatio), (int) (97 * xRatio),
                    (int) (40 * xRatio), (int) (68 * xRatio));
            fl.addView(iv);
            ImageView iv1 = new ImageView(this);
            iv1.setImageResource(R.drawable.item_image_bg);
            iv1.setScaleType(ScaleType.FIT_XY);

            fl.addView(iv1);
            ll.addView(fl, (int) (293 * xRatio), (int) (364 * xRatio));
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = rawData.split("\n");
        for (int line = 0; line < lines.length; line++) {
            // A line starting with '#' and longer than one character becomes a centred heading two
            // sizes larger in font 5. Text gathered before it is flushed first as a right-aligned
            // block in the user's chosen font.
            if (lines[line].length() > 1 && lines[line].charAt(0) == '#') {
                // title
                if (sb.length() > 1) {
                    TextView tv = new TextView(this);
                    tv.setTypeface(Utils.SetFont(G.context, sp.getInt("doa_spinner", 3)));
                    tv.setTextSize(doaSize);
                    tv.setText(sb.toString());
                    tv.setTextColor(Color.BLACK);
                    sb = new StringBuilder();
                    tv.setGravity(Gravity.RIGHT);
                    ll.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                TextView tv = new TextView(this);
                tv.setTypeface(Utils.SetFont(G.context, 5));
                tv.setTextSize(doaSize + 2);
                tv.setText(lines[line].substring(1));
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                ll.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                sb.append(lines[line]).append('\n');
            }
        }

        if (sb.length() > 1) {
            // This assigns the field tv, not a local, so the zoom buttons in onClick can later
            // resize the last text block of the page.
            tv = new TextView(this);
            tv.setLineSpacing(0, 2);
            tv.setPadding(0, 0, 8, 0);
            tv.setTypeface(Utils.SetFont(G.context, sp.getInt("doa_spinner", 3)));
            tv.setTextSize(doaSize);
            tv.setText(sb.toString());
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.RIGHT);

            ll.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        Button iv = new Button(this);
        iv.setBackgroundResource(R.drawable.bg_place);
        iv.setText("نمایش روی نقشه");
        iv.setTextColor(Color.parseColor("#ffffff"));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_item.this, ActivityMap.class);
                i.putExtra("ID", markerId);
                startActivity(i);
            }
        });
        // Both buttons are added only when markerId appears in one of the four MakeensMarker id
        // lists. Otherwise ll2 stays empty.
        if (MakeensMarker.markerIds.indexOf(markerId) != -1
                || MakeensMarker.markerIdsN.indexOf(markerId) != -1
                || MakeensMarker.markerIdsK.indexOf(markerId) != -1
                || MakeensMarker.markerIdsS.indexOf(markerId) != -1)
            ll2.addView(iv, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        Button iv2 = new Button(this);
        iv2.setBackgroundResource(R.drawable.bg_place);
        iv2.setText("مسیریابی");
        iv2.setTextColor(Color.parseColor("#ffffff"));
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_item.this, ActivityMap.class)
                        .putExtra("ROUTE", true)
                        .putExtra("ID", markerId);
                startActivity(i);
            }
        });
        if (MakeensMarker.markerIds.indexOf(markerId) != -1
                || MakeensMarker.markerIdsN.indexOf(markerId) != -1
                || MakeensMarker.markerIdsK.indexOf(markerId) != -1
                || MakeensMarker.markerIdsS.indexOf(markerId) != -1)
            ll2.addView(iv2, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(ll2, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        return ll;
    }

    /**
     * Parses a decimal string and codes it like the int version; a non-numeric string throws
     * NumberFormatException.
     */
    static String convertNumber(String id) {
        return convertNumber(Integer.parseInt(id));
    }

    /**
     * Writes the absolute value of id in base 32, low 5 bits first, using key characters as
     * digits. For example, 33 gives the characters at index 1 and then index 1 again. The do-while
     * makes 0 produce one character.
     */
    static String convertNumber(int id) {
        if (id < 0) {
            id = -id;
        }
        String t = "";
        do {
            t += key.charAt(id & (key.length() - 1));
            id >>>= 5;
        } while (id > 0);
        return t;
    }

    Timer timer;
    TextView tv;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_out:
                // Priority goes to the prayer adapter, then the list adapter, then the page text
                // view. The & operator evaluates both sides, but neither side dereferences
                // anything. Shrinking stops once the size is below 10, so sizes can go down to 9.
                if (doaAdapter != null & doaSize >= 10) {
                    doaSize--;
                    doaAdapter.doaSize--;
                    // The new size is saved at once, so readDB and onItemClick, which reread
                    // "doaSize", keep it.
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    doaAdapter.notifyDataSetChanged();

                } else if (mAdapter != null & itemSize >= 10) {
                    itemSize--;
                    mAdapter.item_size--;
                    Log.i("item_size->" + itemSize, "koo");
                    editor.putInt("item_size", itemSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    mAdapter.notifyDataSetChanged();
                } else if (tv != null & doaSize >= 10) {
                    doaSize--;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, doaSize);
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                }
                break;
            case R.id.btn_zoom_in:
                // Growing is allowed while the size is at most 30, so the largest size reached is
                // 31.
                if (doaAdapter != null & doaSize <= 30) {
                    doaSize++;
                    doaAdapter.doaSize++;
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    doaAdapter.notifyDataSetChanged();

                } else if (mAdapter != null & itemSize <= 30) {
                    itemSize++;
                    mAdapter.item_size++;
                    Log.i("item_size->" + itemSize, "koo");
                    editor.putInt("item_size", itemSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    mAdapter.notifyDataSetChanged();
                } else if (tv != null & doaSize <= 30) {
                    doaSize++;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, doaSize);
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                }
                break;
            case R.id.btn_home_menu:
                // Stopping first releases the MediaPlayer or cancels the timer before the screen
                // closes.
                stop();
                this.finish();
                break;
        }
    }

    private void setTitle_page(int idPage) {
        // Id 25 gets a fixed title instead of a query. For any other id, a missing row would leave
        // the cursor with no current row when getString is called.
        if (idPage != 25) {
            Cursor c = db.rawQuery("select title from item where id = " + idPage, null);
            c.moveToFirst();
            title_page.setText(c.getString(0));
            c.close();
        } else {
            title_page.setText("زیارت");
        }
    }

    /**
     * Lists the children of pid. It pushes the current this.pid onto historyId before replacing
     * it, drops any prayer adapter, and builds a fresh Adapter_item whose item_size becomes the
     * zoom baseline.
     */
    private void readDB(int pid) {
        doaSize = sp.getInt("doaSize", 22);
        mode = listMode;
        historyId.add(this.pid);
        this.pid = pid;
        setTitle_page(pid);
        Cursor c = db.rawQuery(
                "select id,itemType,title,haveChild,metaid from item where pid = "
                        + this.pid, null);
        mItem.clear();
        while (c.moveToNext()) {

            BaseItemAdapter b = new BaseItemAdapter();
            b.id = c.getInt(0);
            b.itemType = (byte) c.getInt(1);
            b.title = c.getString(2);
            b.haveChild = c.getInt(3) == 0 ? false : true;
            // haveSound holds the metaid only for prayer rows (type 3) whose first sound file is
            // missing, and -1 otherwise. The adapter can use this to offer a download.
            b.haveSound = c.getInt(1) == 3 && !checkSound(c.getInt(4)) ? c.getInt(4) : -1;
            mItem.add(b);
        }
        c.close();
        doaAdapter = null;
        mAdapter = new Adapter_item(mItem);
        mAdapter.setOnItemClickListener(Activity_item.this);
        itemSize = mAdapter.item_size;
        mRecyclerView.setAdapter(mAdapter);
        // notify change
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Checks for the file coded from metaId + 2 in the sound folder and returns true when it
     * exists. A metaId of 0 or below returns false without touching invalidSound.
     */
    public boolean checkSound(int metaId) {
        if (metaId > 0) {
            String fileNumber = convertNumber(metaId + 2);
            String pDir = fileNumber.charAt(0) + "/";
            String soundDirectory = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + gardetraPath + pDir;
            File file = new File(soundDirectory + fileNumber);
            invalidSound = !file.exists();
            return !invalidSound;
        }
        return false;
    }

    private void downloadSounds(int id, int len) {
        DownloadDoa ds = new DownloadDoa(this, id, len);
        ds.startDownload();
    }

    /**
     * Reads the prayer's text only to count its lines. It then downloads using the row's haveSound
     * value, which is the metaid when the file was found missing.
     */
    @Override
    public void onDlClick(View v, int id, int postion) {

        // The prayer's line count sets how many sound files are downloaded.
        Cursor c = db
                .rawQuery(
                        "SELECT metaId,itemType,title,contentData FROM item WHERE item.id == "
                                + id, null);

        if (c.moveToFirst()) {
            Adapter_doa dat = new Adapter_doa(c.getString(3));

            Log.i(mItem.get(postion).haveSound + "///" + dat.getItemCount(), "koo");
            downloadSounds(mItem.get(postion).haveSound, dat.getItemCount());
        }
        c.close();

    }


    @Override
    public void onItemClick(View v, int position) {
        BaseItemAdapter item = mItem.get(position);

        // Items 26 and 115 open the purchase screen instead of their content unless BillingHelper
        // reports premium.
        if (!BillingHelper.isPremium(this)&&(item.id==26||item.id==115)) {
            Intent intent=new Intent(this,Activity_kharid.class);
            startActivity(intent);
        }else{
        // Rows with children go down a level. Leaves are saved as "last_read" with their type and
        // then shown according to itemType; other types change nothing on screen.
        if (item.haveChild) {
            readDB(item.id);
        } else {
            editor.putInt("last_read", item.id);
            editor.putInt("item_type", item.itemType);
            editor.commit();
            doaSize = sp.getInt("doaSize", 22);
            Cursor c;
            switch (item.itemType) {
                case 1:
                    mode = contentMode;
                    mRecyclerView.setVisibility(View.GONE);
                    mContent.setVisibility(View.VISIBLE);
                    mAdapter = null;
                    doaAdapter = null;
                    // markerId must be set before convert2complex runs, since that method decides
                    // from it whether to add the map buttons.
                    markerId = item.id;
                    c = db.rawQuery(
                            "select contentdata,metaid from item where id = "
                                    + item.id, null);
                    c.moveToFirst();
                    // A ScrollView accepts one direct child, so the previous page is removed
                    // before the new one is added.
                    if (mContent.getChildCount() > 0) {
                        mContent.removeViewAt(0);
                    }
                    mContent.addView(convert2complex(c.getString(0),
                            c.getInt(1)));
                    c.close();
                    setTitle_page(item.id);
                    break;
                case 3:
                    mode = doaMode;
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mContent.setVisibility(View.GONE);
                    setTitle_page(item.id);

                    c = db.rawQuery(
                            "select contentdata,metaId,pid from item where id = "
                                    + item.id, null);
                    c.moveToFirst();
                    doaContent = c.getString(0);
                    soundOffset = c.getInt(1);
                    // Pushing the prayer's pid pairs with the push readDB makes. For example, with
                    // history [X, X] in list Y, opening prayer Z (pid Y) gives [X, X, Y]; back
                    // pops Y and X and calls readDB(Y), which restores [X, X].
                    historyId.add(c.getInt(2));
                    c.close();
                    mAdapter = null;
                    doaAdapter = new Adapter_doa(doaContent);
                    doaAdapter.setOnDoaClickListener(Activity_item.this);
                    mRecyclerView.setAdapter(doaAdapter);
                    doaSize = sp.getInt("doaSize", 22);

                    break;
                default:
                    break;
            }
        }}
    }

    private String doaContent;

    /**
     * Tapping the line now playing with a MediaPlayer toggles pause and resume. Any other tap, or
     * a tap while only the timer is running, restarts from that line.
     */
    @Override
    public void onDoaClick(View v, int position) {
        if (current == position && player != null) {
            if (player.isPlaying()) {
                pause();
            } else {
                play();
            }
        } else {
            current = position;
            selectItem(current);
            stop();
            play(current);
        }
    }

    /**
     * Plays the file coded from soundOffset + position. If the offset is negative or the file
     * cannot be opened, player stays null and a timer stands in for the sound's length.
     */
    public void play(int position) {
        String fileNumber = convertNumber(soundOffset + position);
        String pDir = fileNumber.charAt(0) + "/";
        String soundDirectory = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + gardetraPath + pDir;
        player = null;
        if (soundOffset >= 0) {
            try {
                player = new MediaPlayer();
                File file = new File(soundDirectory + fileNumber);
                FileInputStream fis = new FileInputStream(file);
                player.setDataSource(fis.getFD());
                // The stream can be closed once setDataSource has the descriptor, before prepare.
                fis.close();
                player.setOnCompletionListener(this);
                player.prepare();
                player.start();
                selectItem(current);
            } catch (IOException e) {
                player.release();
                player = null; // clean up and be prepared for the worst
                e.printStackTrace();
            }
        }

        // without a playable sound file, advance on a timer based on the line's length
        timer = null;
        if (player == null) {
            selectItem(current);
            String item = (String) doaAdapter.getItem(position);
            // 100 ms per whitespace-separated word, so "a b c" waits 300 ms. If the split yields
            // no words, as with a line of only spaces, it falls back to 60 ms per character.
            long delay = item.split("\\s+").length * 100;

            if (delay <= 0) {
                delay = item.length() * 60;
            }

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so onCompletion is posted to the UI
                    // thread, where it touches the adapter and views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onCompletion(null);
                        }
                    });

                }
            }, delay);
        }
    }

    /**
     * Resumes a paused MediaPlayer. In timer mode pause cancelled the timer, so the line's timing
     * restarts from the beginning.
     */
    public void play() {
        if (player != null) {
            player.start();
        } else if (timer != null) {
            play(current);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        } else if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * After this, player is null, but a cancelled timer stays non-null, which lets play() restart
     * timing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        } else if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Marks pos as the highlighted line in the prayer adapter, then scrolls to current; callers
     * pass current, so the two match.
     */
    public void selectItem(int pos) {
        doaAdapter.playPos = pos;
        mRecyclerView.smoothScrollToPosition(current);
        mRecyclerView.invalidate();
        doaAdapter.notifyDataSetChanged();
    }

    // moves on to the next line when the sound or the timer finishes
    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the last line, current wraps to 0 and playback ends without starting again.
        current++;
        stop();
        if (current >= doaAdapter.getItemCount()) {
            current = 0;
            player = null;
        } else {
            play(current);
        }
    }

    @Override
    public void onBackPressed() {
        stop();
        // Closing a content page shows the list again with a fresh Adapter_item over the same
        // mItem, without querying or touching historyId.
        if (mode == contentMode) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mContent.fullScroll(ScrollView.FOCUS_UP);
            mContent.setVisibility(View.GONE);
            mAdapter = new Adapter_item(mItem);
            mAdapter.setOnItemClickListener(Activity_item.this);
            itemSize = mAdapter.item_size;
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
            mode = listMode;
            setTitle_page(pid);
        } else if (mode == listMode || mode == contentMode) {
            // When only the root entry is left, back closes the screen. Otherwise the top entry is
            // the id to show and the one under it becomes pid; both are popped, since readDB
            // pushes pid again.
            if (historyId.size() <= 1) {
                super.onBackPressed();
                this.finish();
            } else {
                int s = historyId.size() - 1;
                id = historyId.get(s);
                historyId.remove(s--);
                pid = historyId.get(s);
                historyId.remove(s);
                setTitle_page(id);
                readDB(id);
            }
        } else if (mode == doaMode) {
            // Leaving a prayer pops the pair pushed by onItemClick and readDB and lists the
            // prayer's parent again.
            int s = historyId.size() - 1;
            id = historyId.get(s);
            historyId.remove(s--);
            pid = historyId.get(s);
            historyId.remove(s);
            setTitle_page(id);
            readDB(id);
        }

    }


    /**
     * Id of the open content item, read by the map buttons in convert2complex and sent as the "ID"
     * extra.
     */
    int markerId;

    @Override
    protected void onDestroy() {
        // Playback and the database end with the screen.
        stop();
        db.close();
        super.onDestroy();
    }

}

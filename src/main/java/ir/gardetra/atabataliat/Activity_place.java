/*
 * Shows one place or text item from the asset-packaged SQLite database, either as a scrolling
 * composite view or as a list of lines that can be played aloud. With an "ID" extra that item is
 * rendered as a composite of an optional framed image, headings, a body text block and map/route
 * buttons. Without it, the saved "last_read" id and "item_type" choose between that composite and
 * an Adapter_doa list. Tapping a list row starts playback in onDoaClick, which calls play(index);
 * that uses a MediaPlayer on an external file or a Timer fallback, and onCompletion moves to the
 * next row. The zoom buttons change doaSize and save it to preferences.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import ir.gardetra.atabataliat.gmapsapp.MakeensMarker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_place extends Activity implements View.OnClickListener, Adapter_doa.OnDoaClickListener, MediaPlayer.OnCompletionListener {

    private SQLiteDatabase db;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Adapter_doa doaAdapter;

    private String title;
    /**
     * Layout selector read from preferences: 1 gives the composite view, 3 gives the playable
     * list, and any other value changes neither view's visibility.
     */
    private int item_type;
    SharedPreferences sp;

    /**
     * Item id used when no "ID" extra is passed; it defaults to 39 when the preference is absent.
     */
    private int lastRead;
    private Typeface tf;
    private ArrayList<Integer> historyId = new ArrayList<>();
    public ArrayList<BaseItemAdapter> mItem = new ArrayList<>();


    int screenWidth = 0;
    int screenHeight = 0;
    private int toGo = 0;
    /**
     * Index of the row being played or highlighted; onDoaClick, play, selectItem and onCompletion
     * all read and move it.
     */
    private int current = 0;

    Timer timer;
    MediaPlayer player;
    private String doaContent;
    private int soundOffset;
    private int markerId;
    /**
     * Alphabet used by convertNumber; each 5-bit group of a number picks one character, so the
     * string must keep exactly 32 characters to match the 0x1f mask.
     */
    static String key = "APOEB1QWZ9KTSL6HFMRV5NJI2XGC4YDU";

    SharedPreferences.Editor editor;
    ImageView home, zoomin, zoomout;
    TextView tv;
    /**
     * Body text size in sp: loaded from "doaSize" (default 22), replaced by the adapter's size in
     * list mode, and stepped by the zoom buttons.
     */
    int doaSize;

    private TextView title_page;
    private ScrollView mContent;
    private ImageView bline, tline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sp = getSharedPreferences("Set_prefs", MODE_PRIVATE);
        editor = sp.edit();

        lastRead = sp.getInt("last_read", 39);
        item_type = sp.getInt("item_type", 1);

        tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        title_page = (TextView) findViewById(R.id.title_sound_select);
        title_page.setTypeface(Utils.SetFont(this, 5));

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
        // The top margin is scaled from a 1280-pixel-high reference, e.g. 1920 * 120 / 1280 = 180
        // px; multiplying before dividing keeps the integer result from truncating early.
        param.topMargin = screenHeight * 120 / 1280;


        mContent = (ScrollView) findViewById(R.id.mContent);
        mContent.scrollTo(0, 0);
        mContent.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
        param1.topMargin = screenHeight * 120 / 1280;

        // Opens the database named "A", version 1, through SQLiteAssetHelper; onDestroy closes it.
        db = new SQLiteAssetHelper(this, "A", null, 1).getReadableDatabase();

        Cursor c;

        // The drawable's intrinsic width becomes the left and right inset of both 2-pixel divider
        // lines.
        Drawable d=getResources().getDrawable(R.drawable.ic_tahzib_right);

        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header_gallry);
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                screenHeight / 13
        );
        // The header is one thirteenth of the screen height, with side margins of one twentieth of
        // the width; a 1080x1920 screen gives a 147 px header with 54 px margins.
        param4.setMargins(screenWidth / 20, 10, screenWidth / 20, 0);
        rl_header.setLayoutParams(param4);

        int height = rl_header.getHeight();

        int w=d.getIntrinsicWidth();
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                2
        );
        param2.setMargins(w, 5, w, 0);
        tline.setLayoutParams(param2);

        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                2
        );
        // The bottom divider sits 5 px above the header's lower edge, since its top margin is the
        // header height minus 5.
        param3.setMargins(w, screenHeight / 13 - 5, w, 0);
        bline.setLayoutParams(param3);

        doaSize = sp.getInt("doaSize", 22);


        // An "ID" extra means a specific place was requested; otherwise the saved last-read item
        // is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            markerId = extras.getInt("ID");
            mContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);

            // A row with this id must exist, because the cursor position is read without checking
            // moveToFirst's result.
            c = db.rawQuery("select contentdata,metaid from item where id = " + markerId, null);
            c.moveToFirst();

            // A ScrollView holds only one direct child, so any earlier content is removed before
            // the new layout is added.
            if (mContent.getChildCount() > 0)
                mContent.removeViewAt(0);

            mContent.addView(convert2complex(c.getString(0), c.getInt(1)));
            setTitle_sound(markerId);


        } else {
            c = db.rawQuery("select contentdata,metaId from item where id = " + lastRead, null);
            switch (item_type) {
                case 1:
                    mContent.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    c.moveToFirst();
                    if (mContent.getChildCount() > 0)
                        mContent.removeViewAt(0);
                    mContent.addView(convert2complex(c.getString(0), c.getInt(1)));
                    setTitle_sound(lastRead);

                    break;


                case 3:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mContent.setVisibility(View.INVISIBLE);
                    setTitle_sound(lastRead);

                    c.moveToFirst();
                    doaContent = c.getString(0);
                    // Column 1 (metaId) serves as the base sound number in list mode; play adds
                    // the row index to it, and a negative value selects the timer path.
                    soundOffset = c.getInt(1);
                    doaAdapter = new Adapter_doa(doaContent);
                    doaAdapter.setOnDoaClickListener(this);
                    mRecyclerView.setAdapter(doaAdapter);
                    // Taking the adapter's size makes zoom steps start from the size the list
                    // actually uses.
                    doaSize = doaAdapter.doaSize;
                    break;
                default:

                    break;
            }
        }
        // One close covers the cursor from whichever branch ran.
        c.close();

    }


    /**
     * Builds a vertical layout from the item text. Lines starting with '#' become centred 17 sp
     * headings, and any text gathered before one is emitted as a 22 sp block. The last block uses
     * doaSize and the preferred font and is kept in the tv field for zooming. When metaid >= 0 a
     * framed image is placed first, and two buttons are added at the end when markerId is a known
     * marker.
     */
    private LinearLayout convert2complex(String content, int metaid) {

        float xRatio;
        // Sizes are scaled by twice the width over 1280; a 720 px wide screen gives 1.125, so the
        // 293x364 image box becomes 329x409 px.
        xRatio = screenWidth*2 / 1280f;
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);


        if (metaid >= 0) {
            screenWidth= getResources().getDisplayMetrics().widthPixels;
            FrameLayout fl = new FrameLayout(this);

            ImageView iv = new ImageView(this);
            try {
                // The asset path is "<first character of code>/<code>", using
                // convertNumber(metaid). A missing asset's IOException is ignored, so the frame is
                // still added with an empty picture.
                InputStream i = getAssets().open(convertNumber(metaid).charAt(0) + "/" + convertNumber(metaid));
                iv.setImageBitmap(BitmapFactory.decodeStream(i));

                i.close();
            } catch (IOException e) {
            }
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The padding keeps the picture inside the frame drawn by item_image_bg; each inset
            // grows with xRatio.
            iv.setPadding((int) (40 * xRatio), (int) (97 * xRatio), (int) (40 * xRatio), (int) (68 * xRatio));
            fl.addView(iv);


            ImageView iv1 = new ImageView(this);
            iv1.setImageResource(R.drawable.item_image_bg);
            iv1.setScaleType(ImageView.ScaleType.FIT_XY);
            // The background is added second, so the FrameLayout draws the frame on top of the
            // picture.
            fl.addView(iv1);
            ll.addView(fl, (int) (293 * xRatio), (int) (364 * xRatio));
        }

        StringBuilder sb = new StringBuilder();
        Typeface mitra = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        Typeface farsFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        String[] lines = content.split("\n");
        for (int line = 0; line < lines.length; line++) {

            // A line is a heading only if it has more than one character and starts with '#'; a
            // lone "#" is kept as body text.
            if (lines[line].length() > 1 && lines[line].charAt(0) == '#') {

                // A length above 1 skips a buffer that would hold only a single newline.
                if (sb.length() > 1) {
                    TextView tv = new TextView(this);
                    tv.setTypeface(mitra);
                    tv.setTextSize(22);
                    tv.setText(sb.toString());
                    tv.setTextColor(Color.BLACK);
                    sb = new StringBuilder();
                    tv.setGravity(Gravity.RIGHT);
                    ll.addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                TextView tv = new TextView(this);
                tv.setTypeface(mitra);
                tv.setTextSize(17);
                tv.setText(lines[line].substring(1));
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                ll.addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            } else {

                // The newline is appended back so each block keeps its original line breaks.
                sb.append(lines[line]).append('\n');
            }
        }
        if (sb.length() > 1) {
            // Only this final block is stored in the field that the zoom buttons resize; earlier
            // blocks keep a fixed 22 sp.
            tv = new TextView(this);
            tv.setLineSpacing(0.0f, 2.0f);
            tv.setPadding(0, 0, 8, 0);

            // The font index comes from the "doa_spinner" preference, with 0 as the default.
            tv.setTypeface(Utils.SetFont(G.context, sp.getInt("doa_spinner", 0)));
            tv.setTextSize(doaSize);
            tv.setText(sb.toString());
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.RIGHT);
            ll.addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        Button iv = new Button(this);
        iv.setBackgroundResource(R.drawable.bg_place);
        iv.setText("نمایش روی نقشه");
        iv.setTextColor(Color.parseColor("#ffffff"));
        // The first button finishes without calling setResult, so the caller receives the default
        // canceled result.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both buttons are added only when markerId is in one of the four MakeensMarker lists;
        // otherwise ll2 is added with no children.
        if ((MakeensMarker.markerIds.indexOf(markerId) != -1) || (MakeensMarker.markerIdsN.indexOf(markerId) != -1) || (MakeensMarker.markerIdsK.indexOf(markerId) != -1) || (MakeensMarker.markerIdsS.indexOf(markerId) != -1)) {
            ll2.addView(iv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }


        Button iv2 = new Button(this);
        iv2.setBackgroundResource(R.drawable.bg_place);
        iv2.setText("مسیریابی");
        iv2.setTextColor(Color.parseColor("#ffffff"));

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second button returns RESULT_OK with an empty intent, which lets the caller
                // tell it apart from the first button.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        if ((MakeensMarker.markerIds.indexOf(markerId) != -1) || (MakeensMarker.markerIdsN.indexOf(markerId) != -1) || (MakeensMarker.markerIdsK.indexOf(markerId) != -1) || (MakeensMarker.markerIdsS.indexOf(markerId) != -1)) {
            ll2.addView(iv2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        ll.addView(ll2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        return ll;
    }

    /**
     * Parses a decimal string and encodes it; a non-numeric string throws NumberFormatException.
     */
    static String convertNumber(String num) {
        return convertNumber(Integer.parseInt(num));
    }

    /**
     * Encodes the absolute value in base 32, least significant digit first, with each digit mapped
     * through key. 0 gives the single character key.charAt(0). 100 = 4 + 3*32 gives key.charAt(4)
     * followed by key.charAt(3).
     */
    static String convertNumber(int i) {
        if (i < 0) {
            i = -i;
        }
        String s = "";
        do {
            s += key.charAt(i & 0x1f);
            // The unsigned shift ends the loop even for Integer.MIN_VALUE, which stays negative
            // after negation.
            i >>>= 5;
        } while (i > 0);
        return s;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_out:
                // Zoom out steps only while the size is at least 10, so the smallest size is 9.
                // The list adapter takes precedence over the composite body text, and each new
                // size is committed to preferences.
                if ((doaAdapter != null) & (doaSize >= 10)) {
                    doaSize--;
                    doaAdapter.doaSize--;
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    doaAdapter.notifyDataSetChanged();
                }
                else if ((tv!=null)&(doaSize >= 10)) {
                    doaSize--;
                    // Passing the unit explicitly as sp matches how doaSize was first applied.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, doaSize);

                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                }
                break;


            case R.id.btn_zoom_in:
                // Zoom in steps only while the size is at most 30, so the largest size is 31.
                if ((doaAdapter != null) & (doaSize <= 30)) {
                    doaSize++;
                    doaAdapter.doaSize++;
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    doaAdapter.notifyDataSetChanged();
                }
                else if ((tv!=null)&(doaSize <= 30)) {
                    doaSize++;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, doaSize);

                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                }
                break;

            case R.id.btn_home_menu:
                // Going home stops any playback before this screen finishes.
                Intent intent = new Intent(this, Main.class);
                startActivity(intent);
                stop();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Puts the item's title in the header; id 25 leaves the header text unchanged, and any other
     * id must exist in the item table.
     */
    private void setTitle_sound(int i) {
        if (i != 25) {
            Cursor newTitle = db.rawQuery("select title from item where id = " + String.valueOf(i), null);
            newTitle.moveToFirst();
            title_page.setText(newTitle.getString(0));
            newTitle.close();
        }
    }

    /**
     * Playback is stopped before leaving, so neither the MediaPlayer nor the timer outlives the
     * screen.
     */
    public void onBackPressed() {
        stop();
        finish();
    }

    @Override
    public void onDoaClick(View v, int pos) {
        if (current == pos && player != null) {
            if (player.isPlaying())
                pause();
            else
                play();
            return;
        }
        current = pos;
        selectItem(pos);
        stop();
        play(pos);
    }

    /**
     * Plays row index by building the sound code from soundOffset + index. A MediaPlayer is tried
     * when soundOffset >= 0; if it fails or the offset is negative, a timer simulates the row's
     * duration.
     */
    public void play(int index) {
        String path = convertNumber(soundOffset + index);
        String gardetraPath = "/Gardetra/Labbaik/";
        // The file is read from external storage at /Gardetra/Labbaik/<first char>/<code>; e.g.
        // offset 100 with index 3 uses the code of 103.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + path.charAt(0) + '/' + path;


        // Resetting to null lets a failed or skipped MediaPlayer fall through to the timer branch
        // below.
        player = null;
        if (soundOffset >= 0) {
            try {
                player = new MediaPlayer();
                File f2 = new File(path);
                FileInputStream fis2 = new FileInputStream(f2);
                player.setDataSource(fis2.getFD());
                fis2.close();

                // The completion callback chains to the next row through onCompletion.
                player.setOnCompletionListener(this);
                player.prepare();
                player.start();
                selectItem(current);
            } catch (IOException e) {
                player.release();
                player = null;
                e.printStackTrace();
            }
        }
        timer = null;
        if (player == null) {
            // no sound file: advance after a delay based on the text length
            selectItem(current);
            String item = (String) doaAdapter.getItem(index);
            // The delay is 100 ms per whitespace-separated word, so a 12-word row waits 1200 ms.
            long delay = item.split("\\s+").length * 100;
            if (delay <= 0)
                delay = item.length() * 60;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // TimerTask runs on a background thread, but onCompletion
                                   // touches views, so it is posted to the UI thread.
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           onCompletion(null);
                                       }
                                   });
                               }
                           }
                    , delay);
        }
    }


    /**
     * In timer mode, resuming reschedules the current row with its full delay rather than the time
     * remaining.
     */
    public void play() {
        if (player != null) {
            player.start();
        } else if (timer != null) {
            play(current);
        }
    }

    /**
     * In timer mode, pausing cancels the timer; play() later starts that row's delay again.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        } else if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The timer field is not cleared after cancel, which lets play() tell timer mode apart from
     * having nothing to play.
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
     * Marks the highlighted row in the adapter and scrolls to current, which every caller has
     * already set to pos.
     */
    public void selectItem(int pos) {
        doaAdapter.playPos = pos;
        mRecyclerView.smoothScrollToPosition(current);
        mRecyclerView.invalidate();
        doaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        current++;
        stop();
        if (current >= doaAdapter.getItemCount()) {
            current = 0;
            player = null;
            return;
        }
        play(current);
    }

    @Override
    protected void onDestroy() {
        // Playback and the database end with the screen.
        stop();
        db.close();
        super.onDestroy();
    }

}

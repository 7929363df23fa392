/*
 * Shows one database item found by search, chosen by the intent's type and ID extras: type 1
 * builds a scrolling page of an optional asset image, text blocks and map buttons, while type 3,
 * the default, lists the item's text as Adapter_doa rows in a RecyclerView. The database is opened
 * from packaged assets in onCreate and closed in onDestroy. The zoom buttons change a doaSize
 * preference that both the adapter and the page text read. In list mode, tapping a row plays
 * numbered sound files from external storage row after row, or, when no file can play, advances
 * rows on a timer sized by word count, with onCompletion chaining each row to the next.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import android.view.Gravity;
import android.view.View;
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

/**
 * Serves as click listener for the header buttons, row-tap listener for Adapter_doa and completion
 * listener for its MediaPlayer, so all three kinds of event arrive at this one instance.
 */
public class Activity_search_show extends Activity implements android.view.View.OnClickListener,Adapter_doa.OnDoaClickListener, MediaPlayer.OnCompletionListener {
    private SQLiteDatabase db;
    TextView tv;
    private String title;
    private Typeface tf;
    private int item_type;
    private int lastRead;
    /**
     * Item id checked against the MakeensMarker id lists to decide whether the map buttons appear;
     * it is set only for type 1 and must be assigned before convert2complex runs.
     */
    private int markerId;
    /**
     * The same preferences file is read by Adapter_doa, so a size saved here through editor is
     * picked up by the next adapter that is built.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private ArrayList<Integer> historyId = new ArrayList<>();
    public ArrayList<BaseItemAdapter> mItem = new ArrayList<>();
    //  search
    ImageView home,zoomin,zoomout;
    /**
     * Screen size in pixels, used to scale layout against a 1280-pixel reference.
     */
    int screenWidth = 0 ;
    int screenHeight = 0 ;
    private TextView title_page;

    /**
     * Non-null only in type 3; onClick uses this to decide whether zooming targets the list or the
     * page text tv, and the sound methods assume it is set.
     */
    private Adapter_doa doaAdapter;
    private String doaContent;
    /**
     * Created only when a row has no playable sound; pause and stop cancel it but leave it
     * non-null, which play() uses to know it should restart the row.
     */
    Timer timer;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    MediaPlayer player;
    private ScrollView mContent;
    private ImageView tline;
    private ImageView bline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sp = getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
        editor = sp.edit();
        tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        title_page=(TextView)findViewById(R.id.title_sound_select);
        title_page.setTypeface(Utils.SetFont(this, 5));

        bline=(ImageView)findViewById(R.id.bline);
        tline=(ImageView)findViewById(R.id.tline);
        home=(ImageView)findViewById(R.id.btn_home_menu);
        zoomin=(ImageView)findViewById(R.id.btn_zoom_in);
        zoomout=(ImageView)findViewById(R.id.btn_zoom_out);
        home.setOnClickListener(this);
        zoomin.setOnClickListener(this);
        zoomout.setOnClickListener(this);


        mRecyclerView = (RecyclerView) findViewById(R.id.doa_recycler);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // Pushes the list below the header by 120/1280 of the screen height, for example 180 px on
        // a 1920-px-tall screen; mContent gets the same offset below.
        param.topMargin=(screenHeight*120)/1280;

        mContent=(ScrollView)findViewById(R.id.mContent);
        mContent.scrollTo(0, 0);
        // Stays hidden until the type switch picks which of the two content views to show.
        mContent.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams param1= (RelativeLayout.LayoutParams ) mContent.getLayoutParams();
        param1.topMargin=(screenHeight*120)/1280;

        // load and use pre-loaded database
        SQLiteAssetHelper db_helper = new SQLiteAssetHelper(this, "A", null, 1);
        // The asset-backed database named A, version 1, stays open for setTitle_sound and is
        // closed in onDestroy.
        db = db_helper.getReadableDatabase();


        Drawable d = getResources().getDrawable(R.drawable.ic_tahzib_right);
        RelativeLayout rl_header = (RelativeLayout)findViewById(R.id.rl_header_gallry);
        // The header takes a thirteenth of the screen height, for example 1280 / 13 = 98 px, with
        // side margins of a twentieth of the width.
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight/13);
        param4.setMargins(screenWidth/20, 10, screenWidth/20, 0);
        rl_header.setLayoutParams(param4);
        int hHeader = rl_header.getHeight();

        // Both rule lines are inset on each side by the intrinsic width of ic_tahzib_right; tline
        // sits 5 px from the top and bline 5 px above the header's bottom edge, at screenHeight/13
        // - 5.
        int w = d.getIntrinsicWidth();
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        param2.setMargins(w, 5, w, 0);
        tline.setLayoutParams(param2);

        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        param3.setMargins(w, screenHeight/13-5, w, 0);
        bline.setLayoutParams(param3);

        // Restores the saved text size, or 22 when none was saved; type 3 replaces it with the
        // adapter's own copy, which is read from the same key.
        doaSize=sp.getInt("doaSize",22);
        int type,id;
        // get list id
        Bundle extras=getIntent().getExtras();
        // A missing type extra falls back to 3; any value other than 1 or 3 matches no case, so no
        // content is loaded.
        type = extras.getInt("type", 3);
        id = extras.getInt("ID");

        lastRead=id;

        Log.i("search_show", "id->" + id);
        Log.i("search_show", "item_type->" + type);

        // Column 0 is the item text and column 1 is metaId, which type 1 uses as the image number
        // (negative for none) and type 3 uses as the first sound-file number.
        Cursor c = db.rawQuery("select contentdata,metaId from item where id = " + id, null);

        switch (type) {
            case 1:
                mContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
                c.moveToFirst();
                // A ScrollView holds a single direct child, so any earlier page is removed before
                // the new one is added.
                if (mContent.getChildCount() > 0)
                    mContent.removeViewAt(0);
                // Set before convert2complex because that method reads markerId when deciding on
                // the map buttons.
                markerId = id;
                mContent.addView(convert2complex(c.getString(0), c.getInt(1)));
                setTitle_sound(id);
                break;

            case 3:
                mRecyclerView.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.INVISIBLE);
                setTitle_sound(id);
                c.moveToFirst();
                doaContent = c.getString(0);
                soundOffset = c.getInt(1);
                doaAdapter = new Adapter_doa(doaContent);
                doaAdapter.setOnDoaClickListener(this);
                mRecyclerView.setAdapter(doaAdapter);
                // Keeps the activity's counter equal to the adapter's so both move together on
                // zoom.
                doaSize=doaAdapter.doaSize;

                break;
        }
        c.close();

    }

    private LinearLayout convert2complex(String content,int metaid)
    {
        // Scale from a 640-px reference width: a 1280-px-wide screen gives 2.0, so the image frame
        // becomes 586 x 728 px.
        float xRatio = screenWidth*2/1280f;
        LinearLayout ll = new LinearLayout(this), ll2;
        StringBuilder sb = new StringBuilder();
        FrameLayout fl;
        ll2 = null;
        ImageView iv;
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        if (metaid >= 0) // there is image
        {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            fl = new FrameLayout(this);
            iv = new ImageView(this);

            // Any IOException leaves the inner ImageView empty, so only the frame drawable shows.
            try {
                AssetManager assetManager = getAssets();
                InputStream i;
                 // The asset name is the encoded metaid, inside a folder named by its first
                 // character; convertNumber writes the lowest 5 bits first, so the folder follows
                 // metaid's lowest base-32 digit.
                 i = assetManager.open(convertNumber(metaid).charAt(0)+"/"+convertNumber(metaid));
                Bitmap bitmap = BitmapFactory.decodeStream(i);
                iv.setImageBitmap(bitmap);
                i.close();
            }
            catch (IOException ignored) {
            }
            // set ivGallery attr
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Insets the picture inside the frame drawable that is stacked on top of it, with the
            // padding scaled by xRatio.
            iv.setPadding((int) (40 * xRatio), (int) (97 * xRatio), (int) (40 * xRatio), (int) (68 * xRatio));
            fl.addView(iv);
            // This second ImageView is added after the picture so it draws over it, stretched to
            // the frame size.
            iv = new ImageView(this);
            iv.setImageResource(R.drawable.item_image_bg);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            fl.addView(iv);
            ll.addView(fl, (int) (293 * xRatio), (int) (364 * xRatio));
        }
        // text process
        Typeface mitra = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        Typeface conv = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        String[] lines = content.split("\n");
        TextView tv;
        int line;
        // A '#' line longer than one character becomes a centered 17sp heading, and any text
        // gathered before it is first flushed as a 22sp right-aligned block; other lines are
        // collected with their newline. For example, 'a\n#H\nb' yields block 'a', heading 'H',
        // then 'b' as the final block.
        for (line = 0; line < lines.length; line++)
            if (lines[line].length() > 1 && lines[line].charAt(0) == '#') {
                if (sb.length() > 1) {
                    tv = new TextView(this);
                    tv.setTypeface(mitra);
                    tv.setTextSize(22.0F);
                    tv.setText(sb.toString());
                    tv.setTextColor(Color.BLACK);
                    sb = new StringBuilder();
                    tv.setGravity(Gravity.RIGHT);
                    ll.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                tv = new TextView(this);
                tv.setTypeface(mitra);
                tv.setTextSize(17.0F);
                tv.setText(lines[line].substring(1));
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                ll.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else
                sb.append(lines[line]).append('\n');
        // Only the trailing block uses the user's font choice and doaSize, while earlier blocks
        // stay at a fixed 22sp; a leftover of one character or less, such as a lone newline, adds
        // no view and leaves tv unset.
        if (sb.length() > 1) {
            // kept in the field so the zoom buttons can resize it
            this.tv = new TextView(this);
            this.tv.setLineSpacing(0,2);
            this.tv.setPadding(0, 0, 8, 0);
            this.tv.setTypeface(Utils.SetFont(G.context, sp.getInt("doa_spinner", 0)));
            this.tv.setTextSize(doaSize);

            this.tv.setText(sb.toString());
            this.tv.setTextColor(Color.BLACK);
            this.tv.setGravity(Gravity.RIGHT);
            ll.addView(this.tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        Button iv1 = new Button(this);
        iv1.setBackgroundResource(R.drawable.bg_place);
        iv1.setText("نمایش روی نقشه");
        iv1.setTextColor(Color.parseColor("#ffffff"));
        // Finishes without setting a result, so the caller receives RESULT_CANCELED, unlike the
        // second button below.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        // Both buttons appear only when markerId is in one of the four MakeensMarker id lists;
        // otherwise ll2 is added with no children.
        if (MakeensMarker.markerIds.indexOf(markerId) != -1|| MakeensMarker.markerIdsN.indexOf(markerId) != -1
                || MakeensMarker.markerIdsK.indexOf(markerId) != -1 || MakeensMarker.markerIdsS.indexOf(markerId) != -1){
            ll2.addView(iv1, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        Button iv2 = new Button(this);
        iv2.setBackgroundResource(R.drawable.bg_place);
        iv2.setText("مسیریابی");
        iv2.setTextColor(Color.parseColor("#ffffff"));
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // RESULT_OK is what lets the calling activity tell this button apart from the
                // first one.
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });
        if (MakeensMarker.markerIds.indexOf(markerId) != -1|| MakeensMarker.markerIdsN.indexOf(markerId) != -1
                || MakeensMarker.markerIdsK.indexOf(markerId) != -1 || MakeensMarker.markerIdsS.indexOf(markerId) != -1){
            ll2.addView(iv2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        ll.addView(ll2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return ll;
    }

    /**
     * A 32-character digit set, indexed by 5-bit groups in convertNumber.
     */
    static String key = "APOEB1QWZ9KTSL6HFMRV5NJI2XGC4YDU";
    /**
     * Parses the decimal string first; a non-numeric string throws NumberFormatException.
     */
    static String convertNumber(String s)
    {
        return convertNumber(Integer.parseInt(s));
    }
    /**
     * Writes the magnitude of x in base 32 using key as the digits, least significant digit first
     * and always at least one character, so 0 gives key.charAt(0). For example, 33 = 1*32+1 gives
     * the index-1 character twice, and 40 = 1*32+8 gives index 8 then index 1.
     */
    static String convertNumber(int x)
    {
        String r = "";
        if(x<0)
            x = -x;
        do
        {
            r+=key.charAt(x&31);
            x>>>=5;
        } while(x>0);
        return r;
    }
    int doaSize;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_zoom_out:
                // Zoom out works while doaSize is at least 10, so the smallest size reached is 9,
                // and zoom in stops at 31; the list takes precedence when present, otherwise only
                // the page's trailing text view is resized.
                if (doaAdapter != null & doaSize>=10) {
                    doaSize--;
                    // The adapter keeps its own counter, changed alongside this one;
                    // notifyDataSetChanged then rebinds the visible rows at the new size.
                    doaAdapter.doaSize--;
                    // commit writes synchronously, so the next Adapter_doa built, or the next
                    // launch, reads the new size.
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    doaAdapter.notifyDataSetChanged();
                } else if (tv!=null & doaSize >= 10) {
                    doaSize--;
                    tv.setTextSize(doaSize);
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                }
                break;

            case R.id.btn_zoom_in:
                if (doaAdapter != null & doaSize<=30) {
                    doaSize++;
                    doaAdapter.doaSize++;
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                    mRecyclerView.invalidate();
                    doaAdapter.notifyDataSetChanged();
                } else if (tv!=null & doaSize <= 30) {
                    doaSize++;
                    tv.setTextSize(doaSize);
                    editor.putInt("doaSize", doaSize);
                    editor.commit();
                }
                break;
            case R.id.btn_home_menu:
                // Stops any sound or timer before finishing so nothing keeps playing after Main
                // opens.
                Intent intent = new Intent(this, Main.class);
                startActivity(intent);
                stop();
                finish();
                break;

        }
    }

    private void setTitle_sound(int i){
        // For id 28 no title query runs and the header title is left as it is.
        if(i!=28) {
            Cursor c = db.rawQuery("select title from item where id = " + i, null);
            c.moveToFirst();
            title_page.setText(c.getString(0));
            c.close();
        }
    }

    /**
     * Stops sound before closing; finish does the closing instead of the default back handling.
     */
    public void onBackPressed() {
        stop();
        finish();
    }

    /////////////sound///////////////////////////////////
    private int soundOffset;
    private int toGo = 0;
    /**
     * Row currently playing or last played; onCompletion advances it and wraps it to 0 after the
     * final row.
     */
    private int current = 0;
    @Override
    public void onDoaClick(View v, int pos) {
        // Tapping the playing row toggles pause and resume only while a MediaPlayer exists; in
        // timer mode, or for any other row, it highlights the tapped row, stops what was running
        // and starts that row from the beginning.
        if (current == pos && player != null)
            if (player.isPlaying())
                pause();
            else
                play();
        else {
            current = pos;
            selectItem(pos);
            stop();
            play(pos);
        }
    }

    public void play(int index) {
        // The sound file number is soundOffset plus the row index, encoded like the image names,
        // so offset 100 and row 3 give convertNumber(103), stored under a folder named by its
        // first character.
        String t = convertNumber(soundOffset + index);
        t = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Gardetra/Labbaik/" + t.charAt(0) + "/" + t;

        FileInputStream fis;
        player = null;

        // With a negative soundOffset no file is tried, player stays null and the timer path below
        // runs.
        if (soundOffset >= 0)
            try {
                player = new MediaPlayer();
                File file = new File(t);
                fis = new FileInputStream(file);
                player.setDataSource(fis.getFD());
                fis.close();
                player.setOnCompletionListener(this);
                // prepare loads the file synchronously; start then plays it, and its end calls
                // onCompletion.
                player.prepare();
                player.start();
                selectItem(current);
            } catch (IOException e) {
                player.release();
                player = null;
                e.printStackTrace();
            }
        timer = null;
        if (player == null) {
            // no sound file: advance after a delay based on the text length
            selectItem(current);
            Object o = doaAdapter.getItem(index);
            // The delay is 100 ms per whitespace-separated word, so 12 words wait 1200 ms; text
            // made only of whitespace splits into no words and falls back to 60 ms per character.
            long l = ((String) o).split("\\s+").length * 100L;
            if (l <= 0L)
                l = ((String) o).length() * 60L;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // The TimerTask runs on the timer's own thread, so completion is posted to the
                    // UI thread, where the adapter and RecyclerView may be touched.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onCompletion(null);
                        }
                    });
                }
            }, l);
        }
    }

    /**
     * Resumes a paused player, or in timer mode restarts the current row from its start, because a
     * cancelled Timer cannot be reused and play(int) builds a new one.
     */
    public void play() {
        if (player != null)
            player.start();
        else if (timer != null)
            play(current);
    }

    public void pause() {
        if (player != null)
            player.pause();
        else if (timer != null)
            timer.cancel();
    }

    /**
     * Releases the player so the next row can create its own; in timer mode it cancels the timer
     * but keeps the reference, which play() relies on.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        } else if (timer != null)
            timer.cancel();
    }

    /**
     * playPos drives the green highlight in Adapter_doa.onBindViewHolder; the scroll target is
     * current, which equals position at every call here.
     */
    public void selectItem(int position) {
        doaAdapter.playPos = position;
        mRecyclerView.smoothScrollToPosition(current);
        mRecyclerView.invalidate();
        doaAdapter.notifyDataSetChanged();
    }

    /**
     * Reached from MediaPlayer at the end of a file, or from the timer with null. It stops the
     * finished source and plays the next row; after the last row, for example row 4 of 5, current
     * wraps to 0 and playback ends with the highlight left on that last row.
     */
    public void onCompletion(MediaPlayer mp) {
        current++;
        stop();
        if (current >= doaAdapter.getItemCount()) {
            current = 0;
            player = null;
        } else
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

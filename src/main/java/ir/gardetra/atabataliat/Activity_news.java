/*
 * Lists news items by opening the dd.sqlite database under the Gardetra/Labbaik folder on external
 * storage and reading every row of the news table into the shared G.tasks_news list. That list is
 * then bound to a vertical RecyclerView through Adapter_news. The header and divider-line geometry
 * comes from the screen size and a drawable's intrinsic width. Because the list is a shared
 * static, the screen empties it on the way out through onBackPressed, which the home button also
 * calls.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class Activity_news extends Activity implements View.OnClickListener {


    private TextView title_sound;
    private Typeface tf;
    private ImageView bline, tline;
    String DIR_SDCARD = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    String gardetraPath = "/Gardetra/Labbaik/";
    int screenWidth = 0;
    int screenHeight = 0;
    SQLiteDatabase database;
    private RecyclerView mRecyclerView;
    private Adapter_news mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ScrollView mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        title_sound = (TextView) findViewById(R.id.title_sound_select);
        Typeface titr = Typeface.createFromAsset(getAssets(), "fonts/BTitrBold.TTF");
        title_sound.setTypeface(titr);
        title_sound.setText("اخبار");
        findViewById(R.id.btn_home_menu).setOnClickListener(this);
        bline = (ImageView) findViewById(R.id.bline);
        tline = (ImageView) findViewById(R.id.tline);

        mRecyclerView = (RecyclerView) findViewById(R.id.doa_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // Edits the recycler's existing params object in place so the list starts below the
        // header; 120/1280 of a 1920 px screen gives a 180 px top margin.
        param.topMargin = screenHeight * 120 / 1280;

        Drawable d = getResources().getDrawable(R.drawable.ic_tahzib_right);
        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header_gallry);
        // The header takes a thirteenth of the screen height with side margins of a twentieth of
        // the width; 720x1280 gives a 98 px header and 36 px margins.
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 13);
        param4.setMargins(screenWidth / 20, 10, screenWidth / 20, 0);
        rl_header.setLayoutParams(param4);
        int h = rl_header.getHeight();
        // The drawable's intrinsic width is used as the left and right inset of both divider
        // lines, so each line starts and ends that many pixels in from the header's sides.
        int w = d.getIntrinsicWidth();
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        param1.setMargins(w, 5, w, 0);
        tline.setLayoutParams(param1);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        // Each line is 2 px tall; the top one sits 5 px down, and the bottom one sits 5 px above
        // the header's bottom edge, at 98 - 5 = 93 px on a 1280 px screen.
        param2.setMargins(w, screenHeight / 13 - 5, w, 0);
        bline.setLayoutParams(param2);

        // openDatabase throws if no file exists at this path, which aborts onCreate before the
        // list is built.
        database = SQLiteDatabase
                .openDatabase(DIR_SDCARD + gardetraPath
                        + "/database/dd.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = database
                .rawQuery(
                        "SELECT id"
                                + "," + "title" + ","
                                + "content"+","+"image"+","+"link" + " FROM news " , null);
        G.tasks_news.clear();
        while (c.moveToNext()) {
            BaseItemAdapter task = new BaseItemAdapter();
            task.id = c.getInt(0);
            task.title = c.getString(1);
            task.contentdata = c.getString(2);
            task.image = c.getString(3);
            task.link = c.getString(4);
            // Rows replace what G.tasks_news held; leaving the list (back or home) empties it.
            G.tasks_news.add(task);
        }
        // Every row has already been copied into BaseItemAdapter objects, so the cursor and
        // database can be closed before the adapter is bound.
        c.close();
        database.close();
        mRecyclerView = (RecyclerView) findViewById(R.id.doa_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // If the news table has no rows, the adapter is given an empty list.
        mAdapter = new Adapter_news(G.tasks_news);
        mRecyclerView.setAdapter(mAdapter);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared list is emptied after the superclass starts finishing the activity, so the
        // next visit's onCreate refills it from the database.
        G.tasks_news.clear();

    }
    @Override
    public void onClick(View v) {
        // Only the home button is registered with this listener, and it behaves exactly like the
        // back key, including clearing the news list.
        switch (v.getId()) {
            case R.id.btn_home_menu:
                onBackPressed();
                break;

            default:
                break;
        }
    }


}

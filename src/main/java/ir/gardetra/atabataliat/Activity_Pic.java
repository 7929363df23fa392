/*
 * Builds a four-entry city menu for the picture gallery and opens ImageGridActivity for the one
 * chosen. onCreate first reloads the shared G lists for najaf, karbala, kazemein and samera from
 * an SQLite file on external storage. It then fills a RecyclerView with one item per city label.
 * The tapped position is passed on as city_id, and the back and home buttons both close the
 * activity.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Activity_Pic extends Activity implements View.OnClickListener, Adapter_item.OnItemClickListener{

    private Typeface tf = Typeface.createFromAsset(G.context.getAssets(), "fonts/BYekan.ttf");
    /**
     * Order defines positions 0 to 3, which reach ImageGridActivity as city_id. The loop below is
     * fixed at 4 and must match this length.
     */
    String[] city = {"نجف", "کربلا", "کاظمین", "سامرا"};

    int screenWidth = 0;
    int screenHeight = 0;
    public String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    String gardetraPath = "/Gardetra/Labbaik/";
    public SQLiteDatabase database;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Adapter_item mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.frame);
        int h = drawable.getBitmap().getHeight();
        int w = drawable.getBitmap().getWidth();

        int c_width = screenWidth - ((screenWidth / 8) * 2);
        int c_height = (h * c_width) / w;
        RecyclerView rv = (RecyclerView) findViewById(R.id.sound_recycler);
        RelativeLayout.LayoutParams mrl = (RelativeLayout.LayoutParams) rv.getLayoutParams();
        // Same 120 / 1280 height scaling as the other screens, for example 180 px on a 1920 px
        // tall display.
        mrl.topMargin = screenHeight * 120 / 1280;
        TextView tv = (TextView) findViewById(R.id.txt_title_toolbar);
        tv.setText("گالری تصاویر");
        tv.setTypeface(tf);
        ImageView btn_back = (ImageView) findViewById(R.id.btn_base_back);
        ImageView btn_home = (ImageView) findViewById(R.id.btn_base_home);
        btn_back.setOnClickListener(this);
        btn_home.setOnClickListener(this);

        // Tables load in order. An exception skips the remaining ones, and lists loaded earlier
        // keep their rows. Because readDB clears its list first, the failing table's list is left
        // empty or partly filled. The menu is still built after the toast.
        try {
            readDB("najaf", G.tasks_najaf);
            readDB("karbala", G.tasks_karbala);
            readDB("kazemein", G.tasks_kazemain);
            readDB("samera", G.tasks_samera);
        } catch (Exception e) {
            Toast.makeText(Activity_Pic.this, "مشکل در ارتباط! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            Log.e("appdev", "Exception--->" + e.toString());
        }

        // Recycler View Initializations
        mRecyclerView = (RecyclerView) findViewById(R.id.sound_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ArrayList<BaseItemAdapter> Struct_pic = new ArrayList<BaseItemAdapter>();
        for (int i = 0; i < 4; i++) {
            BaseItemAdapter task = new BaseItemAdapter();
            task.id = i;
            task.title = city[i];
            Struct_pic.add(task);
        }

        mAdapter = new Adapter_item(Struct_pic);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back and home share one case, so either button just finishes this activity.
        switch (v.getId()) {
            case R.id.btn_base_back:
            case R.id.btn_base_home:
                finish();
                break;
        }
    }


    /**
     * Clears arrayList, then reopens the database for each call and appends one BaseItemAdapter
     * per row with id, name and content. The table name is inserted into the SQL text as given,
     * and the callers pass fixed names.
     */
    public void readDB(String table,ArrayList<BaseItemAdapter> arrayList)
    {
        arrayList.clear();
        // Resolves to the external storage root followed by /Gardetra/Labbaik//database/e.sqlite.
        // Opening throws if the file is absent, and that exception reaches the catch in onCreate.
        database = SQLiteDatabase.openDatabase(DIR_SDCARD + gardetraPath + "/database/e.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = database.rawQuery("SELECT id,name,content FROM "+table, null);
        while (c.moveToNext())
        {
            BaseItemAdapter task = new BaseItemAdapter();
            task.id=c.getInt(0);
            task.name=c.getString(1);
            task.contentdata=c.getString(2);
            arrayList.add(task);
        }
        c.close();
        database.close();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is 0 to 3, in the same order as the city array.
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("city_id", position);
        startActivity(intent);
    }

    @Override
    public void onDlClick(View view, int action, int position) {
    }
}

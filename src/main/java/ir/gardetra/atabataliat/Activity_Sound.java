/*
 * Shows a two-level list of sound items: a root level of two fixed categories, then the rows of a
 * matching table in a SQLite file on external storage, whose rows open Activity_SoundPlayer.
 * Struct_Sounds is the single list the adapter renders, so every level change refills it in place
 * and calls notifyDataSetChanged. The root flag records which level is shown, and onBackPressed
 * uses it to step back to the categories before leaving the activity.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class Activity_Sound extends Activity implements View.OnClickListener, Adapter_item.OnItemClickListener {

    private Adapter_item mAdapter;

    /**
     * Static and shared: onCreate swaps in a fresh list before the adapter is built, and the
     * adapter keeps that same instance, so later code must clear and refill it rather than
     * reassign it.
     */
    public static ArrayList<BaseItemAdapter> Struct_Sounds = new ArrayList<>();

    public SQLiteDatabase database;

    /**
     * True while the category level is shown; onItemClick sets it false on any tap, including taps
     * on playable rows.
     */
    Boolean root=true;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Typeface tf = Typeface.createFromAsset(G.context.getAssets(), "fonts/BYekan.ttf");
    public String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    String gardetraPath="/Gardetra/Labbaik/";
    /**
     * Category labels; index i becomes item id i and matches the case numbers in onItemClick.
     */
    String[] sounds={"مداحی","سخنرانی"};

    int screenWidth=0;
    int screenHeight=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        screenWidth=getResources().getDisplayMetrics().widthPixels;
        screenHeight=getResources().getDisplayMetrics().heightPixels;

        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.frame);
        int h1 = bd.getBitmap().getHeight();
        int w1 = bd.getBitmap().getWidth();
        int w2 = screenWidth-((screenWidth/8)*2);
        int h2 = (h1*w2)/w1;

        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.sound_recycler);

        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Scales a 120-pixel margin from a 1280-pixel-tall reference, e.g. a 1920-pixel screen
        // gives 1920*120/1280 = 180.
        param1.topMargin=screenHeight*120/1280;

        TextView tv=(TextView)findViewById(R.id.txt_title_toolbar);
        tv.setTypeface(tf);

        ImageView btn_back=(ImageView)findViewById(R.id.btn_base_back);
        ImageView btn_home=(ImageView)findViewById(R.id.btn_base_home);

        btn_back.setOnClickListener(this);
        btn_home.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.sound_recycler);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Struct_Sounds = new ArrayList<>();
        // Builds the root level; each category is marked haveChild so a tap opens it instead of
        // playing it.
        for (int i=0;i<2;i++)
        {
            BaseItemAdapter d=new BaseItemAdapter();
            d.id=i;
            d.title=sounds[i];
            d.haveChild=true;
            Struct_Sounds.add(d);
        }


        Log.e("trace1", "size->" + Struct_Sounds.size());
        mAdapter = new Adapter_item(Struct_Sounds);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // From a table level, rebuilds the same two categories into the existing list so the
        // adapter sees the change, instead of closing the activity.
        if(!root)
        {
            Struct_Sounds.clear();
            for (int i=0;i<2;i++)
            {
                BaseItemAdapter d=new BaseItemAdapter();
                d.id=i;
                d.title=sounds[i];
                d.haveChild=true;
                Struct_Sounds.add(d);
            }
            mAdapter.notifyDataSetChanged();
            root=true;
        }
        else
        {
            // At the root, leaves the activity and empties the shared static list.
            super.onBackPressed();
            finish();
            Struct_Sounds.clear();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_base_back:
            // Both toolbar buttons close the activity directly, without stepping back through
            // levels.
            case R.id.btn_base_home:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        Log.e("trace2", "size->" + Struct_Sounds.size());
        root=false;
        BaseItemAdapter item = Struct_Sounds.get(pos);
        // Only category items have haveChild set; table rows from readDB leave it at its default,
        // so they reach gotoPlay.
        if (item.haveChild) {
            Log.e("trace3", "size->" + Struct_Sounds.size());

            switch (pos) {
                case 0:
                    try {
                        Log.e("trace4", "size->" + Struct_Sounds.size());
                        readDB("madahi",G.tasks_madahi);
                        // An empty table leaves the list empty, and the dialog is shown instead of
                        // a blank screen.
                        if(Struct_Sounds.size()==0)
                        {
                            showNULL();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "مشکل در ارتباط! دوباره تلاش کنید",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    try {
                        readDB("sokhanrani",G.tasks_sokhanrani);
                        if(Struct_Sounds.size()==0)
                        {
                            showNULL();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "مشکل در ارتباط! دوباره تلاش کنید",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        } else {
            gotoPlay(pos);
            Log.i("pos->" + pos, "koo");
        }
    }

    public void gotoPlay(int pos)
    {
        Intent intent=new Intent(this,Activity_SoundPlayer.class);
        // Passes the row's position in the list, not its database id, as sound_id.
        intent.putExtra("sound_id",pos);
        startActivity(intent);
    }

    @Override
    public void onDlClick(View v, int id, int pos) {

    }

    /**
     * Loads every row of the named table into both arrayList and the displayed list, reading
     * columns by position in the SELECT order (0 id, 1 title, 2 image, 3 name, 4 content). The
     * table name is joined straight into the SQL, so callers pass only the fixed names used in
     * onItemClick.
     */
    public void readDB(String table, ArrayList<BaseItemAdapter> arrayList) {
        arrayList.clear();
        database=SQLiteDatabase.openDatabase(DIR_SDCARD + gardetraPath+"/database/c.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = database.rawQuery("SELECT id,title,image,name,content FROM " + table, null);
        // Cleared after the open and query succeed, so if either throws, the displayed list is
        // left untouched.
        Struct_Sounds.clear();
        while (c.moveToNext()) {
            BaseItemAdapter task = new BaseItemAdapter();
            task.id = c.getInt(0);
            task.title = c.getString(1);
            task.image = c.getString(2);
            task.name = c.getString(3);
            task.contentdata = c.getString(4);

            arrayList.add(task);
            Struct_Sounds.add(task);
            Log.e("trace", "size->" + Struct_Sounds.size());
        }
        c.close();
        // Refreshes the view once, after all rows are added, rather than once per row.
        mAdapter.notifyDataSetChanged();
        database.close();
    }

    public void showNULL()
    {
        AlertDialog.Builder dialogP = new AlertDialog.Builder(Activity_Sound.this);
        // Not cancelable, so the user can only leave it through the button.
        dialogP.setCancelable(false);
        dialogP.setMessage("کاربر گرامی!\nوقتی برای مرتبه اول، وارد این بخش می شوید، باید لیست فایل ها از وب گرفته شود.\n" +
                "لطفا تا پایان عملیات دریافت اطلاعات از وب، صبور باشید.\n" +
                "باتوجه به حجم زیاد کاربران و تقاضا ها، این کار ممکن است چند دقیقه طول بکشد.");
        dialogP.setPositiveButton("خُب", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens Main on top of this activity; this activity is not finished here.
                Intent intent=new Intent(Activity_Sound.this,Main.class);
                startActivity(intent);
            }
        });
        dialogP.show();
    }
}

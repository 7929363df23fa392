/*
 * Searches the shared asset database for type-3 items whose titles contain the typed text and
 * lists them. Tapping a result opens Activity_search_show with the item's "type" and "ID". The
 * search card is sized from the screen, and a click on the surrounding backdrop closes the screen.
 * The button handler calls readDB, which rebuilds the list and its adapter on each search.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class Activity_search extends Activity {
    private SQLiteDatabase db;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Adapter_item mAdapter;
    int w;
    int h = 0;
    public ArrayList<BaseItemAdapter> mItem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        float yRatio = h / 1280f;
        float xRatio = w / 720f;
        float min = Math.min(yRatio, xRatio);
        setContentView(R.layout.activity_search);
        LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.back_pic);
        LinearLayout ll = (LinearLayout) findViewById(R.id.about_ll);
        LinearLayout header_search = (LinearLayout) findViewById(R.id.header_search);
        // The backdrop fills the screen and the card takes 6/7 of the width and 4/5 of the height;
        // a 720x1280 screen gives a 617x1024 card.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                w,
                h);
        LinearLayout1.setLayoutParams(param);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                w * 6 / 7,
                h * 4 / 5
        );
        ll.setLayoutParams(param1);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                w * 6 / 7,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        header_search.setLayoutParams(param2);

        // Clicks that reach the backdrop close the search screen.
        LinearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        final EditText ed = (EditText) findViewById(R.id.edt_search);
        ed.setTextSize(16);
        ed.setTypeface(tf);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Same asset database "A" as the other screens, opened read-only here and closed in
        // onDestroy.
        db = new SQLiteAssetHelper(this, "A", null, 1).getReadableDatabase();
        ImageButton b = (ImageButton) findViewById(R.id.btn_search);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                String text = ed.getText().toString();
                readDB(text);
            }
        });
    }

    /**
     * Matches the text anywhere in the title, because it is wrapped in '%' and passed as a bound
     * argument. Empty text therefore lists every type-3 item, and '%' or '_' typed by the user act
     * as wildcards. Each search refills mItem and builds a new adapter.
     */
    public void readDB(String text) {
        Cursor c = db.rawQuery("select id,title,itemtype from item  where  title like ? and itemtype=3;", new String[]{"%" + text + "%"});
        mItem.clear();
        while (c.moveToNext()) {
            BaseItemAdapter b = new BaseItemAdapter();
            b.id = c.getInt(0);
            b.title = c.getString(1);
            b.itemType = (byte) c.getInt(2);
            mItem.add(b);
        }
        c.close();
        // A no-results message is shown, but the empty adapter is still installed, so earlier
        // results disappear.
        if (mItem.size() <= 0) {
            Toast.makeText(this, "موردی یافت نشد", Toast.LENGTH_SHORT).show();
        }
        mAdapter = new Adapter_item(mItem);
        mAdapter.setOnItemClickListener(new Adapter_item.OnItemClickListener() {
            public void onItemClick(View view, int position) {

                Log.i("searchlog", "id->" + mItem.get(position).id);
                Log.i("searchlog", "itemtype->" + mItem.get(position).itemType);

                Intent intent = new Intent(Activity_search.this, Activity_search_show.class);
                // itemType is a byte, so it is sent as a byte extra and must be read as one.
                intent.putExtra("type", mItem.get(position).itemType);
                intent.putExtra("ID", mItem.get(position).id);
                startActivity(intent);
            }

            @Override
            public void onDlClick(View v, int id, int pos) {

            }

        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Each new result list starts at its first row.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

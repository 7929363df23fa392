/*
 * Shows a fullscreen grid of pictures for one city, chosen by the city_id extra, and opens the
 * pager on the tapped picture. The pictures come from the shared lists in G. When the chosen list
 * is empty, a toast and a blocking dialog send the user back to Main. onCreate also sizes the
 * header, its two divider lines and the grid margins from the screen size.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    int screenWidth = 0;
    int screenHeight = 0;
    int city_id;
    ArrayList<BaseItemAdapter> tasks_pics;

    /**
     * The dialog cannot be dismissed without its button, which starts Main; this activity is not
     * finished, so it stays on the back stack.
     */
    public void showNULL(){
        final AlertDialog.Builder dialogP;

        dialogP = new AlertDialog.Builder(ImageGridActivity.this);
        dialogP.setCancelable(false);
        dialogP.setMessage("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc!\n" +
                "\u0648\u0642\u062a\u06cc \u0628\u0631\u0627\u06cc \u0645\u0631\u062a\u0628\u0647 \u0627\u0648\u0644\u060c \u0648\u0627\u0631\u062f \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u06cc \u0634\u0648\u06cc\u062f\u060c \u0628\u0627\u06cc\u062f \u0644\u06cc\u0633\u062a \u0641\u0627\u06cc\u0644 \u0647\u0627 \u0627\u0632 \u0648\u0628 \u06af\u0631\u0641\u062a\u0647 \u0634\u0648\u062f.\n" +
                "\u0644\u0637\u0641\u0627 \u062a\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0639\u0645\u0644\u06cc\u0627\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0627\u0632 \u0648\u0628\u060c \u0635\u0628\u0648\u0631 \u0628\u0627\u0634\u06cc\u062f.\n" +
                "\u0628\u0627\u062a\u0648\u062c\u0647 \u0628\u0647 \u062d\u062c\u0645 \u0632\u06cc\u0627\u062f \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0648 \u062a\u0642\u0627\u0636\u0627 \u0647\u0627\u060c \u0627\u06cc\u0646 \u06a9\u0627\u0631 \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u0686\u0646\u062f \u062f\u0642\u06cc\u0642\u0647 \u0637\u0648\u0644 \u0628\u06a9\u0634\u062f.");
        dialogP.setPositiveButton("\u062e\u064f\u0628",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ImageGridActivity.this, Main.class);
                        startActivity(intent);
                    }
                });
        dialogP.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent i = getIntent();
        city_id = i.getExtras().getInt("city_id");
        // 0, 1 and 2 choose G.tasks_najaf, tasks_karbala and tasks_kazemain; any other value falls
        // through to tasks_samera.
        if (city_id == 0)
            tasks_pics = G.tasks_najaf;
        else if (city_id == 1)
            tasks_pics = G.tasks_karbala;
        else if (city_id == 2)
            tasks_pics = G.tasks_kazemain;
        else
            tasks_pics = G.tasks_samera;
        // An empty list still reaches the adapter below, so the grid stays blank behind the
        // dialog.
        if (tasks_pics.size() == 0) {
            Toast.makeText(this, "\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0627\u0631\u062a\u0628\u0627\u0637! \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
            Log.e("tester", "size1-->"+tasks_pics.size());
            showNULL();
        }

        final GridView gridview = (GridView) findViewById(R.id.grid);
        gridview.setAdapter(new ImageGridAdapter(ImageGridActivity.this, tasks_pics));

        bline = (ImageView) findViewById(R.id.bline);
        tline = (ImageView) findViewById(R.id.tline);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        float yRatio = screenHeight / 1280f;
        float xRatio = screenWidth / 720f;

        float smallRatio = Math.min(yRatio, xRatio);


        RelativeLayout.LayoutParams param;

        Drawable d = getResources().getDrawable(R.drawable.ic_tahzib_right);

        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header_gallry);


        // The header is one thirteenth of the screen height and is inset by a twentieth of the
        // width on each side; on a 1080 x 1920 screen that is 147 px high with 54 px margins.
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, screenHeight / 13);
        param4.setMargins(screenWidth / 20, 10, screenWidth / 20, 0);
        rl_header.setLayoutParams(param4);
        int h = rl_header.getHeight();


        int w = d.getIntrinsicWidth();
        Log.i("w: " + w, "koo");
        param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2);
        // Both lines are 2 px tall and are inset on each side by the intrinsic width of
        // ic_tahzib_right.
        param.setMargins(w, 5, w, 0);
        tline.setLayoutParams(param);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2);
        // The bottom line's top margin is the header height minus 5, against 5 for the top line;
        // on a 1920 px screen that is 142 px.
        param1.setMargins(w, screenHeight / 13 - 5, w, 0);
        bline.setLayoutParams(param1);

        GridView grid = (GridView) findViewById(R.id.grid);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) grid.getLayoutParams();

        // Margins scale a 1280 px reference height, so a 1920 px screen gets 180 px on top and 172
        // px below, with integer division dropping the half pixel.
        param2.topMargin = (screenHeight * 120) / 1280;
        param2.bottomMargin = (screenHeight * 115) / 1280;

        // The pager gets both the position and city_id so it can look up the same shared list and
        // open at the tapped item.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getApplicationContext(), ImagePagerActivity.class);
                i.putExtra("id", position);
                i.putExtra("city_id", city_id);
                startActivity(i);
            }
        });
    }

    private ImageView bline;
    private ImageView tline;
}

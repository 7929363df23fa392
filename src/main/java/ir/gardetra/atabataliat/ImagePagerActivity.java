/*
 * Shows one city's pictures in a swipeable pager that starts at the item tapped in the grid. Its
 * buttons download the current picture, hand it to another app through a Set Image As chooser, or
 * return home. The list comes from G with the same city_id mapping as ImageGridActivity, and every
 * button reads the pager's current item from that list.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends Activity {
    int w;
    int h = 0;
    ArrayList<BaseItemAdapter> tasks_pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        setContentView(R.layout.image_layout);
        RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.back_pic);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The background spans the screen width, and the pager is a centred band half the screen
        // high; tapping the background outside the pager finishes the activity.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w,
                LinearLayout.LayoutParams.FILL_PARENT);
        relativelayout.setLayoutParams(param);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
                w, h / 2);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        pager.setLayoutParams(param1);


        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent i = getIntent();
        // getInt returns 0 for a key that is not in the bundle, so the pager then opens the first
        // item.
        int position = i.getExtras().getInt("id");
        int city_id = i.getExtras().getInt("city_id");

        if (city_id == 0)
            tasks_pics = G.tasks_najaf;
        else if (city_id == 1)
            tasks_pics = G.tasks_karbala;
        else if (city_id == 2)
            tasks_pics = G.tasks_kazemain;
        else
            tasks_pics = G.tasks_samera;
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(ImagePagerActivity.this, tasks_pics);
        pager.setAdapter(imagePagerAdapter);
        pager.setCurrentItem(position);

        ImageView set_bg = (ImageView) findViewById(R.id.image_set_bg);
        set_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks for the picture under the same "/Images/" folder and item name that the
                // download button passes to Download; File collapses the doubled slash that the
                // concatenation produces.
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Gardetra/Labbaik/" + "/Images/" + tasks_pics.get(pager.getCurrentItem()).name);

                if (!f.exists()) {
                    Toast.makeText(ImagePagerActivity.this, "\u0627\u0628\u062a\u062f\u0627 \u0639\u06a9\u0633 \u0631\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
                } else {
                    // ATTACH_DATA with an image MIME type lets the user pick an app that accepts
                    // the file, and the chooser offers that choice each time.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(f), "image/*");
                    intent.putExtra("mimeType", "image/*");
                    startActivity(Intent.createChooser(intent, "Set Image As"));
                }
            }
        });

        ImageView download_pic = (ImageView) findViewById(R.id.pic_dl);
        download_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Download ds = new Download(ImagePagerActivity.this, tasks_pics.get(pager.getCurrentItem()).contentdata, "/Images/", tasks_pics.get(pager.getCurrentItem()).name);
                ds.startDownload();
            }
        });

        ImageView home = (ImageView) findViewById(R.id.btn_home_menu);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImagePagerActivity.this, Main.class);
                startActivity(intent);
                Activity_Sound.Struct_Sounds.clear();
                onBackPressed();
            }
        });
    }

}

/*
 * Builds a full-screen about screen whose content depends on the integer extra "ID" in the
 * launching intent. An ID of 0 shows a scaled image, a descriptive paragraph, a clickable web link
 * and contact lines. Any other value hides the image and shows an HTML credits list. Sizes are
 * derived from the display's pixel dimensions in onCreate, and tapping the background closes the
 * screen.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
    /**
     * Both fields are overwritten from the display metrics in onCreate before use.
     */
    int screenWidth, screenHeight = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The scale is taken against a 720x1280 reference, using the smaller axis so scaled
        // content fits both ways. For example, 720x1600 gives ratioy 1.25 and ratiox 1.0, so ratio
        // is 1.0.
        float ratioy = screenHeight / 1280.0f;
        float ratiox = screenWidth / 720.0f;
        float ratio  = Math.min(ratioy, ratiox);

        setContentView(R.layout.about_layout);


        RelativeLayout relativelayout = (RelativeLayout)findViewById(R.id.back_pic);
        LinearLayout ll =(LinearLayout)findViewById(R.id.about_ll);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        relativelayout.setLayoutParams(param);

        // The content panel is 6/7 of the width and 4/5 of the height, centred. Multiplication
        // happens before integer division, so a 720-wide screen gives 4320/7 = 617 pixels.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(screenWidth * 6 / 7, screenHeight * 4/ 5);
       param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(param1);


        // A tap on the background closes the activity, just as the back key does.
        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        // The button with id kharid is hidden in both branches.
        Button b = (Button)findViewById(R.id.kharid);
        b.setVisibility(View.GONE);


        // The same typeface object is shared by all three text views. The font file must exist in
        // the assets, or createFromAsset throws.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

        TextView tv = (TextView)findViewById(R.id.about_tv);
        tv.setTextSize(16);
        tv.setTypeface(tf);

        TextView tv2 = (TextView)findViewById(R.id.about_tv2);
        tv2.setTypeface(tf);
        tv2.setTextSize(16);

        TextView tv3 = (TextView)findViewById(R.id.about_tv3);
        tv3.setTypeface(tf);
        tv3.setTextSize(16);



        ImageView iv = (ImageView)findViewById(R.id.about_iv);

        // The launching intent must carry extras, since getExtras is dereferenced directly. A
        // bundle lacking the "ID" key reads as 0 and takes the first branch.
        Bundle extra = getIntent().getExtras();
        if (extra.getInt("ID") == 0) {
            iv.setImageResource(R.drawable.about_us_pic);
            // The image's existing layout params are changed in place before the first layout
            // pass. On a 1080x1920 screen, ratio 1.5 gives 604x312, because 604.5 truncates.
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams)iv.getLayoutParams();
            param2.width = (int)(403.0f * ratio);
            param2.height = (int)(208.0f * ratio);
            tv.setText("موسسه نمونه در 1390 - سال جهاد اقتصادی - با همت تعدادی از جوانان متخصص و متعهد " +
                    "با رویکردی متفاوت در حوزه فناوری اطلاعات و در بخش های " +"“طراحی  و تولید نرم افزار تلفن همراه با پلتفرم" +
                    " اندروید و iOS” “طراحی و توسعه وب سایت” ، “تهیه و تولید بازی های تلفن همراه“ ایجاد گردید . " +
                    "در طی این مدت فعالیت موسسه سعی نموده است تا در راستای تولید نرم افزار های فرهنگی و کاربردی قدمی م"+
                    "وثر در ایران و همچنین در جهان اسلام بردارد.\n\n" +
                    "محصول پیش روی شما که برای زیارت عتبات عالیات تولید گردیده است، ثمره چندین ماه کار" +
                    " و تلاش تعداد زیادی از همکاران ما در موسسه بوده و گواه بر این موضوع می باشد.\n" +
                    "امیدواریم که ضمن استفاده مطلوب از این اثر فاخر، ما را نیز از دعای خیر خود در این سفر " +
                    "زیارتی بهره مند نمایید.\n\n" );
            // A multiplier of 2.0 doubles the spacing between the paragraph's lines.
            tv.setLineSpacing(0, 2.0f);


            tv2.setText(Html.fromHtml("<a href=\"http://www.studio.example/apps/labbaik\">www.studio.example</a>"));
            // Without LinkMovementMethod the anchor from fromHtml would render but not respond to
            // taps.
            tv2.setMovementMethod(LinkMovementMethod.getInstance());
            tv3.setText("atabat@studio.example\n021-55501234-5" );
        } else {
            iv.setVisibility(View.GONE);
            // Line breaks come from the br tags, because Html.fromHtml treats the embedded newline
            // characters as ordinary whitespace.
            tv.setText(Html.fromHtml("<b>مدیر پروژه: </b><br>\nبهرام نیکزاد<br>\n<br>\n<b>برنامه نویسان:</b><br>\nکاوه فرهمند<br>\nداریوش کامرانی<br>\nسرکار خانم نوروزی<br>\nبابک مرادی<br>\n<br>\n" +
                    "<b>طراح رابط کاربری:</b><br>\n" +
                    "فرهاد کاظمی<br>\n" +
                    "بهرام نیکزاد<br>\n<br>\n"+
                    "<b>تیم محتوا:</b><br>\n"+
                    "جواد یزدانی<br>\n"+
                    "سرکار خانم توکلی<br>\n"+
                    "هومن زمانی<br>\n"+
                    "سینا ملکی<br>\n"+
                    "کیوان رستمی<br>\n"+
                    "داریوش کامرانی<br>\n"+
                    "پیمان شریفی<br>\n"+
                    "نوید قاسمی<br>\n"+
                    "بهزاد نظری<br>\n"+
                    "فرزاد کریمی<br>\n"+
                    "شهرام صفری<br>\n"+
                    "کامران اکبری<br>\n"+
                    "مازیار حیدری<br>\n"+
                    "سامان فتحی<br>\n"+
                    "رامین باقری<br>\n"+
                    "یاسر پورمند<br>\n"+
                    "اشکان نوری<br>\n<br>\n" +
                    "<b>با تشکر از:</b><br>\n"+
                    "جناب آقای فراهانی<br>\n"+
                    "جناب آقای مقدم<br>\n"+
                    "جناب آقای شاکری<br>\n"+
                    "جناب آقای ثابتی<br>\n"+
                    "و همه عزیزانی که ما را در اجرا و بهینه سازی این پروژه یاری نمودند<br>"));
            tv.setLineSpacing(0, 2.0f);
            // Centring is applied only to the credits text; the first branch keeps the layout's
            // default gravity.
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }

    }

    protected void onDestroy() {
        super.onDestroy();


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when there is an active network that is connected or connecting. A null
     * active network yields false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}

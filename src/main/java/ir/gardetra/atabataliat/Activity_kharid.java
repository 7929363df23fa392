/*
 * Shows a full-screen upgrade screen that sizes its about_layout panels from the display. It fills
 * a text view with a Persian description of the full version and starts an in-app purchase from
 * the kharid button. The BillingHelper created in onCreate is shared by the button handler,
 * onActivityResult and onDestroy. Its listener reports the purchase outcome through a toast and
 * closes the screen when the purchase succeeds.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.gardetra.atabataliat.billing.BillingHelper;

public class Activity_kharid extends Activity {
    BillingHelper bHelper;
    int w;
    int h = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        float yRatio = h / 1280f;
        float xRatio = w / 720f;
        // The smaller scale against a 720x1280 reference keeps both axes inside the screen;
        // 1080x1920 gives min(1.5, 1.5) = 1.5, while 1080x1800 gives min(1.40625, 1.5) = 1.40625.
        float ratio = Math.min(yRatio, xRatio);
        setContentView(R.layout.about_layout);
        RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.back_pic);
        LinearLayout ll = (LinearLayout) findViewById(R.id.about_ll);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
        relativelayout.setLayoutParams(param);
        // The text panel is centred at six sevenths of the width and four fifths of the height;
        // integer math on 720x1280 gives 617x1024.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(w * 6 / 7, h * 4 / 5);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(param1);
        // Initialize in-App Library
        bHelper = new BillingHelper(this);
        // The listener receives true when the purchase went through, toasts purchaseOK and leaves
        // through onBackPressed; false toasts purchaseCancel and keeps the screen open.
        bHelper.setListener(new BillingHelper.OnBillingChangeListener() {

            @Override
            public void onChange(boolean isPremume) {
                Toast.makeText(Activity_kharid.this, isPremume ? R.string.purchaseOK : R.string.purchaseCancel, Toast.LENGTH_LONG).show();
                if (isPremume)
                    onBackPressed();
            }
        });
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        TextView tv = (TextView) findViewById(R.id.about_tv);
        tv.setTextSize(16);
        tv.setTypeface(tf);
        TextView tv2 = (TextView) findViewById(R.id.about_tv2);
        tv2.setTypeface(tf);
        tv2.setTextSize(16);
        Button b = (Button) findViewById(R.id.kharid);
        // The body is built by concatenation with blank lines between paragraphs and is set only
        // on about_tv; about_tv2 gets the font and size but no text here.
        String about = "کاربر گرامی" + "\n\n";
        about += "برای استفاده از تمام امکانات نرم افزار ، آن را به نسخه کامل ارتقا دهید ." + "\n\n";
        about += "امکاناتی که در نسخه کامل نرم افزار از آن بهره مند خواهید شد به شرح ذیل می باشد :" + "\n\n\n";
        about += "1 - امکان دانلود و استفاده از نسخه آفلاین (بدون نیاز به اینترنت) نقشه برای استفاده در مسیر پیاده روی اربعین که دسترسی به اینترنت از وضعیت مناسبی برخوردار نمی باشد." + "\n\n";
        about += "2 - امکان دسترسی به ادعیه ، اعمال ، اماکن زیارتی و سایر اطلاعات مربوط به شهرهای نجف و کربلا" + "\n\n\n";
        about += "همچنین استفاده شما از نسخه کامل نرم افزار به منزله حمایت از تیم بزرگ سازنده اپلیکیشن خواهد بود." + "\n\n\n";
        about += "از حسن توجه شما سپاسگزاریم";
        tv.setText(about);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When isInstallBillingService returns true, the user gets a Persian toast and
                // getBillingService is called instead of a purchase; only a false result starts
                // purchasePremiume.
                if (bHelper.isInstallBillingService()) {
                    Toast.makeText(Activity_kharid.this, "بازار را نصب کنید", Toast.LENGTH_LONG).show();
                    bHelper.getBillingService();
                } else
                    bHelper.purchasePremiume();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees every result first; only results it reports as not handled (false) reach
        // the default Activity handling.
        if (!bHelper.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();}
}

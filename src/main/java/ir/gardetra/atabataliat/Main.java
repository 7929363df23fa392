/*
 * Builds the app's home screen and starts its background checks. onCreate binds to the store app's
 * update-check service, shows a blocking dialog when BillingHelper rejects the app signature,
 * seeds first-run preferences and calls PrayTimeReceiver.setAzanTime. It then sizes seven menu
 * icons from the screen size, places them on an arc, and sends every icon and label tap to
 * onClick. Drawer list taps go to onItemClick, which starts the chosen screen. The service binding
 * made in onCreate is released in onDestroy, and the binder callback may post an update
 * notification.
 */
package ir.gardetra.atabataliat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.farsitel.bazaar.IUpdateCheckService;

import ir.gardetra.atabataliat.billing.BillingHelper;
import ir.gardetra.atabataliat.gmapsapp.ActivityMap;

import java.io.IOException;

/**
 * Home activity that acts as its own click, drawer-item and drawer-state listener, so every tap
 * target on this screen goes through one of its methods.
 */
public class Main extends AppCompatActivity implements View.OnClickListener, Adapter_nav.OnItemClickListener, DrawerLayout.DrawerListener {
    /**
     * Created in initService and cleared in releaseService, so releaseService only works after
     * initService has run and before it runs a second time.
     */
    UpdateServiceConnection connection;

    /**
     * Binder callback for the update-check service. It compares the store's version code with the
     * installed one each time the service connects.
     */
    class UpdateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // Wraps the raw binder in the AIDL proxy and stores it in the outer field, so later
            // code can reach the service until it disconnects.
            service = IUpdateCheckService.Stub.asInterface(boundService);

            try {
                // Asks the store for the version code it holds for this same package name.
                long returnedVersionCode = service.getVersionCode("ir.gardetra.atabataliat");
                // The store reports its version code, -1 when it has none; only a code above the
                // installed one posts the notification.
                if (returnedVersionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                    // Posts a notification rather than a dialog, so it appears even if the
                    // activity is no longer in front when the binder answers.
                    UpdateNotification();
                }
            } catch (Exception e) {
                // A remote call failure or a missing package lookup lands here. No notification is
                // posted, and the connection log below still runs.
                e.printStackTrace();
            }

            Log.e("UpdateCheck", "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropped so no call is made on a dead binder, since the proxy is not usable after the
            // service process goes away.
            service = null;
            Log.e("UpdateCheck", "onServiceDisconnected(): Disconnected");
        }
    }

    /**
     * Key in the default preferences file. It records that the user has opened the drawer at least
     * once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Adapter_nav mAdapter;
    /**
     * Loaded while the instance is built, before onCreate, so G.context must already be set when
     * the activity is created.
     */
    private Typeface tf = Typeface.createFromAsset(G.context.getAssets(), "fonts/koodak.TTF");
    private TextView txt_zizrat, txt_vocab, txt_pezeshki, txt_amadegi, txt_map, txt_gallery_sound, txt_gallery_pic;
    DrawerLayout mDrawerLayout;
    /**
     * Pixel sizes from the display metrics, filled in onCreate and used for all icon sizing.
     */
    int screenWidth = 0, screenHeight = 0;
    /**
     * Points at the "Set_prefs" file, not the default preferences. firstEnter writes through
     * editor into it.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private boolean mUserLearnedDrawer;
    private long lastClickTime = 0;
    private static final String TAG = "UpdateCheck";

    @Override
    public void onClick(View v) {
        // Each icon and its text label share a case, so tapping either one opens the same screen.
        switch (v.getId()) {
            case R.id.map:
            case R.id.txt_map:
                Intent intentMap = new Intent(this, ActivityMap.class);
                startActivity(intentMap);
                break;
            case R.id.txt_pezeshki:
            case R.id.pezeshki:
                Intent intent = new Intent(this, Activity_item.class);
                // Activity_item receives a numeric content id and a title. The ziarat and amadegi
                // branches below use the same extras with other ids.
                intent.putExtra("id", 279);
                intent.putExtra("title", "\u0627\u0631\u0628\u0639\u06cc\u0646");
                startActivity(intent);
                break;
            case R.id.txt_amadegi:
            case R.id.amadegi:
                intent = new Intent(this, Activity_item.class);
                intent.putExtra("id", 2);
                intent.putExtra("title", "آمادگی برای سفر");
                startActivity(intent);
                break;
            case R.id.txt_vocab:
            case R.id.vocab:
                intent = new Intent(this, Activity_Vocab.class);
                startActivity(intent);
                break;
            case R.id.txt_gallery_pic:
            case R.id.gallry_pic:
                intent = new Intent(this, Activity_Pic.class);
                startActivity(intent);
                break;
            case R.id.txt_gallery_sound:
            case R.id.sound:
                intent = new Intent(this, Activity_Sound.class);
                startActivity(intent);
                break;
            case R.id.ziarat:
            case R.id.txt_ziarat:
                intent = new Intent(this, Activity_item.class);
                intent.putExtra("id", 25);
                intent.putExtra("title", "زیارت");
                startActivity(intent);
                break;
            // Purchase icon. Without premium it opens the purchase screen; with premium it only
            // shows a toast. The icon is normally hidden by then in onCreate or onResume.
            case R.id.ic_Premiume:
                if (!BillingHelper.isPremium(this)) {
                    intent = new Intent(this, Activity_kharid.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "برنامه ثبت شده است", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Cancelable exit prompt with three buttons: leave, rate the app in the store, or stay.
     */
    private void exit() {
        AlertDialog.Builder dialogP = new AlertDialog.Builder(Main.this);
        dialogP.setCancelable(true);
        dialogP.setMessage("آیا می خواهید از برنامه خارج شوید؟");
        dialogP.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Brings up the home screen first and then finishes this activity, so the user
                // lands on the launcher, not on an earlier screen of this task.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        dialogP.setNeutralButton("امتیاز به برنامه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens this package's store page, handled by the store app named by setPackage.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(Uri.parse("bazaar://details?id=ir.gardetra.atabataliat"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            }
        }); dialogP.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialogP.show();
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it. Its only button sends the user
     * to the home screen without finishing this activity.
     */
    private void forceStop() {
        AlertDialog.Builder dialogP = new AlertDialog.Builder(Main.this);
        // With cancel disabled, the only way to close the dialog is the button below.
        dialogP.setCancelable(false);
        dialogP.setMessage("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc \u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u063a\u06cc\u0631 \u0645\u0639\u062a\u0628\u0631 \u0628\u0648\u062f\u0647 \u0648 \u062f\u06cc\u06af\u0631 \u0642\u0627\u0628\u0644 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f. \u0644\u0637\u0641\u0627 \u062c\u0647\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0633\u062e\u0647 \u0642\u0627\u0646\u0648\u0646\u06cc \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0627\u0642\u062f\u0627\u0645 \u0646\u0645\u0627\u06cc\u06cc\u062f. \u0628\u0627 \u062a\u0634\u06a9\u0631\"");
        dialogP.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        dialogP.show();
    }

    /**
     * Non-cancelable prompt whose positive button opens this package's store page. The negative
     * button just closes it.
     */
    private void update() {
        AlertDialog.Builder dialogP = new AlertDialog.Builder(Main.this);
        dialogP.setCancelable(false);
        dialogP.setMessage("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u064a \u0644\u0637\u0641\u0627 \u062c\u0647\u062a \u0628\u0647 \u0631\u0648\u0632\u0631\u0633\u0627\u0646\u064a \u0646\u0633\u062e\u0647 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062e\u0648\u062f \u0627\u0642\u062f\u0627\u0645 \u0646\u0645\u0627\u064a\u064a\u062f. \u0628\u0627 \u062a\u0634\u06a9\u0631");
        dialogP.setPositiveButton("به روز رسانی", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("bazaar://details?id=ir.gardetra.atabataliat"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            }
        });
        dialogP.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialogP.show();
    }

    /**
     * Builds a notification that opens this app's store page when tapped. It reuses notification
     * id 1, so posting again replaces the earlier one instead of stacking.
     */
    public void UpdateNotification() {
        String title = "نسخه جدید منتشر شد";
        String desc = "لطفا برای دانلود کلیک کنید";

        Context context = getApplicationContext();
        // NOTIFICATION_SERVICE is a static constant on Context, reached here through an instance.
        String ns = getApplicationContext().NOTIFICATION_SERVICE;
        NotificationManager mManager = (NotificationManager) context.getSystemService(ns);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("bazaar://details?id=ir.gardetra.atabataliat"));
        intent.setPackage("com.farsitel.bazaar");

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext()).setSmallIcon(R.mipmap.editmeandsave).setTicker(title).setWhen(System.currentTimeMillis());
        // CLEAR_TOP with SINGLE_TOP reuses an existing store activity on top of the task instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call keeps the same PendingIntent
        // and only refreshes its extras.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.setContentTitle(title).setContentText(desc).setContentIntent(pendingNotificationIntent).build();
        mManager.notify(1 /*ID of notification*/, notification);

    }
    /**
     * Writes the three default flags once. "first" reads as true only when it is absent, so after
     * the commit later launches skip the block and user changes are kept.
     */
    private void firstEnter() {
        editor = sp.edit();
        if (sp.getBoolean("first", true)) {
            editor.putBoolean("first", false);
            editor.putBoolean("sob", false);
            editor.putBoolean("zohr", true);
            editor.putBoolean("shab", false);
            // commit writes synchronously, so the values are on disk before onCreate goes on.
            editor.commit();
        }
    }

    /**
     * Null until onServiceConnected runs, and null again after the service disconnects.
     */
    IUpdateCheckService service;

    private void initService() {
        Log.i(TAG, "initService()");
        connection = new UpdateServiceConnection();
        // The package set below makes this service intent explicit. Android 5.0 and later reject
        // bindService with an implicit intent.
        Intent i1 = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        i1.setPackage("com.farsitel.bazaar");

        // BIND_AUTO_CREATE starts the service if it is not running. The result is false when the
        // binding cannot be made, and the version check then never runs.
        boolean ret = bindService(i1, connection, Context.BIND_AUTO_CREATE);
        Log.e(TAG, "initService() bound value: " + ret);
    }

    /**
     * Must be paired with a successful initService; connection is nulled so it is not reused.
     */
    private void releaseService() {
        unbindService(connection);
        connection = null;
        Log.d(TAG, "releaseService(): unbound.");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_root);
        // Binding is asynchronous. The version comparison happens later in onServiceConnected
        // while the rest of onCreate goes on.
        initService();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // forceStop only shows a dialog and returns, so the rest of onCreate still runs behind it.
        if (!BillingHelper.validateAppSignature(this)) {
            forceStop();
        }
        // This is a different file from the default preferences read below.
        sp = getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
        // Depends on the field sp assigned just above; calling it earlier would dereference null.
        firstEnter();

        PrayTimeReceiver.setAzanTime(this);
        // This local sp hides the "Set_prefs" field for the rest of onCreate and reads the default
        // preferences file.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(this);

        // Opens the right-hand drawer on every launch until onDrawerOpened has saved the learned
        // flag.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.nav_recycler);
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new Adapter_nav();
        // The adapter reports row taps back here as positions handled by onItemClick.
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);


        txt_zizrat = (TextView) findViewById(R.id.txt_ziarat);
        txt_pezeshki = (TextView) findViewById(R.id.txt_pezeshki);
        txt_amadegi = (TextView) findViewById(R.id.txt_amadegi);
        txt_vocab = (TextView) findViewById(R.id.txt_vocab);
        txt_map = (TextView) findViewById(R.id.txt_map);
        txt_gallery_sound = (TextView) findViewById(R.id.txt_gallery_sound);
        txt_gallery_pic = (TextView) findViewById(R.id.txt_gallery_pic);
        // setTextSize without a unit uses scaled pixels, so all seven labels get 18sp in the same
        // font.
        int tsize=18;
        txt_zizrat.setTypeface(tf);
        txt_zizrat.setTextSize(tsize);
        txt_pezeshki.setTypeface(tf);
        txt_pezeshki.setTextSize(tsize);
        txt_amadegi.setTypeface(tf);
        txt_amadegi.setTextSize(tsize);
        txt_vocab.setTypeface(tf);
        txt_vocab.setTextSize(tsize);
        txt_map.setTypeface(tf);
        txt_map.setTextSize(tsize);
        txt_gallery_sound.setTypeface(tf);
        txt_gallery_sound.setTextSize(tsize);
        txt_gallery_pic.setTypeface(tf);
        txt_gallery_pic.setTextSize(tsize);

        //resize views
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Scale factors against a 720x1280 base. Taking the smaller one keeps every image's aspect
        // ratio and fits it to the tighter dimension. For example, 1080x2340 gives 1.83 and 1.5,
        // so ratio is 1.5.
        float yRatio = screenHeight / 1280.0F;
        float xRatio = screenWidth / 720.0F;
        float ratio = Math.min(yRatio, xRatio);
        ImageView header = (ImageView) findViewById(R.id.iv_header);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) header.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Header height is 1.3 fourteenths of the screen, using integer division first. At 1280
        // pixels that is 1280/14 = 91, times 1.3 = 118.
        param.height = (int) ((screenHeight / 14) * 1.3);

        ImageView newpic = (ImageView) findViewById(R.id.newpic);
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) newpic.getLayoutParams();
        param1.width = (int) (492 * ratio);
        param1.height = (int) (895 * ratio);
        // Centers the image vertically in the space below the header. At 720x1280 with ratio 1,
        // the height is 895, so the margin is 118.3 + (1280 - 118.3)/2 - 447 = 252.
        param1.topMargin = (int) ((screenHeight / 14) * 1.3 + ((screenHeight - (screenHeight / 14) * 1.3) / 2) - (param1.height / 2));
        //circle radius & mid level
        int radius = (int) (newpic.getLayoutParams().width + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics()));
        // Top margin of an icon on the horizontal line through the image's center, pulled up 20dp.
        // With the numbers above it is 252 + 447 - 40 = 659.
        int middleMargin = (int) (((RelativeLayout.LayoutParams) newpic.getLayoutParams()).topMargin + newpic.getLayoutParams().height / 2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

        ImageView img = (ImageView) findViewById(R.id.ic_Premiume);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param2.width = (int) (101 * ratio);
        param2.height = (int) (101 * ratio);
        // Premium users never see the purchase icon. onResume repeats this check after a purchase.
        if(BillingHelper.isPremium(this)){
            img.setVisibility(View.GONE);
        }

        ImageView ziarat = (ImageView) findViewById(R.id.ziarat);
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) ziarat.getLayoutParams();
        param3.width = (int) (85 * ratio);
        param3.height = (int) (85 * ratio);
        // Ziarat sits at 0 degrees, straight right of the circle's center at the full radius.
        param3.topMargin = middleMargin;
        param3.leftMargin = radius;

        TextView label = (TextView) findViewById(R.id.txt_ziarat);
        RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        // Each label's height matches its icon's scaled height.
        param4.height = (int) (85 * ratio);

        img = (ImageView) findViewById(R.id.dot);
        img.setImageResource(R.drawable.new_dot);
        RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param5.width = (int) (551 * ratio);
        param5.height = (int) (926 * ratio);
        param5.topMargin = (int) ((screenHeight / 14) * 1.3 + ((screenHeight - (screenHeight / 14) * 1.3) / 2) - (param5.height / 2));
        // Right margin lines the dot image up with the ziarat icon's horizontal center. At width
        // 720 that is 720 - 530 - 42 = 148.
        param5.rightMargin = screenWidth - radius - ziarat.getLayoutParams().width / 2;

        img = (ImageView) findViewById(R.id.vocab);
        RelativeLayout.LayoutParams param6 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param6.width = (int) (85 * ratio);
        param6.height = (int) (85 * ratio);
        // 40 degrees above the center line. With radius 530, topMargin = 659 - 530 * 0.643 = 318
        // and leftMargin = 530 * 0.766 = 406.
        param6.topMargin = (int) (middleMargin - radius * Math.sin(Math.toRadians(40)));
        param6.leftMargin = (int) (radius * Math.cos(Math.toRadians(40)));

        label = (TextView) findViewById(R.id.txt_vocab);
        RelativeLayout.LayoutParams param7 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        param7.height = (int) (85 * ratio);

        img = (ImageView) findViewById(R.id.pezeshki);
        RelativeLayout.LayoutParams param8 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param8.width = (int) (85 * ratio);
        param8.height = (int) (85 * ratio);
        // 20 degrees below the center line. Icons further from horizontal get a smaller left
        // margin, which gives the arc its curve.
        param8.topMargin = (int) (middleMargin + radius * Math.sin(Math.toRadians(20)));
        param8.leftMargin = (int) (radius * Math.cos(Math.toRadians(20)));

        label = (TextView) findViewById(R.id.txt_pezeshki);
        RelativeLayout.LayoutParams param9 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        param9.height = (int) (85 * ratio);

        img = (ImageView) findViewById(R.id.amadegi);
        RelativeLayout.LayoutParams param10 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param10.width = (int) (85 * ratio);
        param10.height = (int) (85 * ratio);
        // 60 degrees above, the top end of the arc. The icons run from -60 to +60 degrees in
        // 20-degree steps.
        param10.topMargin = (int) (middleMargin - radius * Math.sin(Math.toRadians(60)));
        param10.leftMargin = (int) (radius * Math.cos(Math.toRadians(60)));

        label = (TextView) findViewById(R.id.txt_amadegi);
        RelativeLayout.LayoutParams param11 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        param11.height = (int) (85 * ratio);

        img = (ImageView) findViewById(R.id.map);
        RelativeLayout.LayoutParams param12 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param12.width = (int) (85 * ratio);
        param12.height = (int) (85 * ratio);
        // 20 degrees above, the mirror of the pezeshki icon below the center line.
        param12.topMargin = (int) (middleMargin - radius * Math.sin(Math.toRadians(20)));
        param12.leftMargin = (int) (radius * Math.cos(Math.toRadians(20)));
        img.setLayoutParams(param12);

        label = (TextView) findViewById(R.id.txt_map);
        RelativeLayout.LayoutParams param13 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        param13.height = (int) (85 * ratio);

        img = (ImageView) findViewById(R.id.gallry_pic);
        RelativeLayout.LayoutParams param14 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param14.width = (int) (85 * ratio);
        param14.height = (int) (85 * ratio);
        // 40 degrees below, the mirror of the vocab icon.
        param14.topMargin = (int) (middleMargin + radius * Math.sin(Math.toRadians(40)));
        param14.leftMargin = (int) (radius * Math.cos(Math.toRadians(40)));

        label = (TextView) findViewById(R.id.txt_gallery_pic);
        RelativeLayout.LayoutParams param15 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        param15.height = (int) (85 * ratio);

        img = (ImageView) findViewById(R.id.sound);
        RelativeLayout.LayoutParams param16 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param16.width = (int) (85 * ratio);
        param16.height = (int) (85 * ratio);
        // 60 degrees below, the bottom end of the arc and the mirror of amadegi.
        param16.topMargin = (int) (middleMargin + radius * Math.sin(Math.toRadians(60)));
        param16.leftMargin = (int) (radius * Math.cos(Math.toRadians(60)));


        label = (TextView) findViewById(R.id.txt_gallery_sound);
        RelativeLayout.LayoutParams param17 = (RelativeLayout.LayoutParams) label.getLayoutParams();
        param17.height = (int) (85 * ratio);

        // Every tap target is handled by this activity's onClick, which switches on the view id.
        findViewById(R.id.ic_Premiume).setOnClickListener(this);

        ((ImageView) findViewById(R.id.amadegi)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_amadegi)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.pezeshki)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_pezeshki)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.vocab)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_vocab)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.ziarat)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_ziarat)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.map)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_map)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.gallry_pic)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_gallery_pic)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.sound)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_gallery_sound)).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on each resume, so coming back from the purchase screen hides the icon
        // without a restart.
        if (BillingHelper.isPremium(this))
            findViewById(R.id.ic_Premiume).setVisibility(View.GONE);

        // The signature is checked on every resume as well, so the blocking dialog reappears
        // whenever the activity returns.
        if (!BillingHelper.validateAppSignature(this))
            forceStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding made in onCreate.
        releaseService();
    }

    @Override
    public void onItemClick(View v, int pos) {
        Intent intent;
        switch (pos) {
            case 0:
                // First row shows a two-item list. Each item opens a fixed rtmp stream with
                // ACTION_VIEW, so an installed app that handles rtmp links must pick it up.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Main.this);
                CharSequence[] items2 = {"حرم پیامبر (ص)", "حرم امام حسین (ع)"};
                builder2.setItems(items2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                String videourl = "rtmp://208.75.224.165/" + "map-alsunnah?v=1568057621/map-alsunnah.stream";
                                Uri uri = Uri.parse(videourl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                break;
                            case 1:
                                String videourl1 = "rtmp://5.79.86.21/" + "live/ih";
                                Uri uri1 = Uri.parse(videourl1);
                                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                                startActivity(intent1);
                                break;
                        }

                    }
                });

                Dialog dialog2 = builder2.create();
                dialog2.show();
                break;

            case 1:
                intent = new Intent(this, Activity_pack.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, Activity_search.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, Activity_Time.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, Activity_place.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, Activity_news.class);
                startActivity(intent);
                break;
            case 6:
                try {
                    // Send-the-app failures with IOException are only logged, and the drawer stays
                    // as it was.
                    Utils.sendAppItself(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                intent = new Intent(this, Activity_contact_us.class);
                startActivity(intent);
                break;
            case 8:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Main.this);
                // Both choices open AboutUsActivity and differ only in the "ID" extra, 0 or 1.
                CharSequence[] items1 = {"درباره مکین", "سازندگان"};
                builder1.setItems(items1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent1 = new Intent(Main.this, AboutUsActivity.class);
                                intent1.putExtra("ID", 0);
                                startActivity(intent1);
                                break;
                            case 1:
                                Intent inten = new Intent(Main.this, AboutUsActivity.class);
                                inten.putExtra("ID", 1);
                                startActivity(inten);
                                break;
                        }
                    }
                });

                Dialog dialog = builder1.create();
                dialog.show();
                break;
            case 9:
                intent = new Intent(this, Set.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it show the exit
        // prompt.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            exit();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Runs once per install. The flag is saved with apply, which writes in the background, and
        // from then on onCreate no longer opens the drawer by itself.
        if (!mUserLearnedDrawer) {
            mUserLearnedDrawer = true;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}

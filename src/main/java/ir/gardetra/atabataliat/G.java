/*
 * Application class that runs once at process start and fills static shared state: the application
 * context, a layout inflater, ACRA crash reporting and the global ImageLoader. Its static per-city
 * lists and server URLs are read directly by activities such as ImageGridActivity and
 * ImagePagerActivity and by DownloadDoa, so every screen works on the same lists.
 */
package ir.gardetra.atabataliat;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports go out by mail in notification mode, and every text the user sees comes from
 * string resources.
 */
@ReportsCrashes(
        formKey = "",
        mailTo = "bugTracker@reports.example",
        mode = ReportingInteractionMode.NOTIFICATION,
        resToastText = R.string.crash_toast_text,
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifText = R.string.crash_notif_text,
        resDialogText = R.string.crash_dialog_text,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogIcon = android.R.drawable.ic_dialog_info
)
public class G extends Application {
    public static Context context = null;
    public static LayoutInflater inflater = null;
    public static SQLiteDatabase databaseNews;
    public static SQLiteDatabase databaseSounds;
    public static SQLiteDatabase databaseImages;
    /**
     * One list per section and city; the grid and pager activities choose a city list by city_id
     * and index into that same list by position.
     */
    public static ArrayList<BaseItemAdapter> tasks_news = new ArrayList<BaseItemAdapter>();
    public static ArrayList<BaseItemAdapter> tasks_madahi = new ArrayList<BaseItemAdapter>();
    public static ArrayList<BaseItemAdapter> tasks_sokhanrani = new ArrayList<BaseItemAdapter>();
    public static ArrayList<BaseItemAdapter> tasks_najaf = new ArrayList<BaseItemAdapter>();
    public static ArrayList<BaseItemAdapter> tasks_karbala = new ArrayList<BaseItemAdapter>();
    public static ArrayList<BaseItemAdapter> tasks_kazemain = new ArrayList<BaseItemAdapter>();
    public static ArrayList<BaseItemAdapter> tasks_samera = new ArrayList<BaseItemAdapter>();
    public  static  String map_najaf_karbal="http://downloads.example/najaf-karbala.zip";
    public  static  String map_kazemein_samera="http://downloads.example/kazemein-samera.zip";
    /**
     * Base URL for sound files; DownloadDoa appends a slash and a per-file path to it.
     */
    public  static  String resources="http://downloads.example/resources";
    public static  boolean needToUpdate=false;

    String status;

    /**
     * initImageLoader runs here so the singleton ImageLoader is configured before any adapter
     * calls displayImage.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        G.context = getApplicationContext();
        ACRA.init(this);
     G.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageLoader(getApplicationContext());

    }

    public C2D test ;

    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first, which favours cells just scrolled
        // into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}

/*
 * Shows one news item full screen. onCreate sizes the header strip and its two 2-pixel rule lines
 * from the screen metrics. It then takes the item's title, HTML body, image URL and link either
 * from the launching intent's extras or from the shared G.tasks_news list at the given index. The
 * image loads asynchronously through the Universal Image Loader singleton while a spinner is
 * shown, and the title, body and link are drawn with custom fonts. If a network is available,
 * firstVisit reports the item's id to a visit-counter service once per install, using
 * SharedPreferences to remember reported ids and a background AsyncTask for the HTTP POST.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Activity_NewsDesc extends Activity {

    String desc, title, image, link;
    private ImageView bline,  tline;
    /**
     * Field initializers run when the activity object is constructed, before onCreate, so
     * G.context must already be set at that point or this line fails.
     */
    private Typeface tf = Typeface.createFromAsset(G.context.getAssets(), "fonts/koodak.TTF");
    int screenWidth = 0;
    int screenHeight = 0;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    int id;
    /**
     * Id sent to the visit counter and used in the preference key; on the list path it comes from
     * the item itself, while id is only the list index.
     */
    int notifID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noty_desc);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sp = getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);

        bline = (ImageView) findViewById(R.id.bline);
        tline = (ImageView) findViewById(R.id.tline);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        final Drawable tahzib = getResources().getDrawable(R.drawable.ic_tahzib_right);
        RelativeLayout rl_header = (RelativeLayout)findViewById(R.id.rl_header_gallry);
        // The header is one thirteenth of the screen height with side margins of one twentieth of
        // the width; on a 1080x1920 screen that is 147 px tall, with 54 px side margins and a 10
        // px top margin.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screenHeight / 13);
        param.setMargins(screenWidth / 20, 10, screenWidth / 20, 0);
        rl_header.setLayoutParams(param);


        // toolbar lines
        // horizontal images calculate
        int tLheight = tahzib.getIntrinsicHeight();
        // Both rule lines are inset horizontally by this drawable's intrinsic width, so the lines
        // scale with the drawable's density version rather than with the screen.
        int tLwidth = tahzib.getIntrinsicWidth();
            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 2
            );
            param1.setMargins(tLwidth, 5, tLwidth, 0);
            tline.setLayoutParams(param1);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 2
        );
        // The bottom line sits 5 px above the header height, for example 147 - 5 = 142 px on a
        // 1920 px screen, mirroring the 5 px top offset of the upper line.
        param2.setMargins(tLwidth, (screenHeight / 13) - 5, tLwidth, 0);
        bline.setLayoutParams(param2);


        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_noty);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Scales a 120 px offset laid out for a 1280 px tall screen, for example 1920 * 120 / 1280
        // = 180. Multiplying first matters, because 120 / 1280 alone is 0 in integer arithmetic.
        mParams.topMargin = screenHeight * 120 / 1280;

        // getExtras must not be null here. A missing "noty" extra makes getInt return 0, which
        // selects the list path below.
        Bundle bn = getIntent().getExtras();
        id = bn.getInt("id");
        // With noty == 1 the extras carry the full text and id is the server id itself. Otherwise
        // id is an index into G.tasks_news, and the server id is read from that entry.
        if (bn.getInt("noty") == 1) {
            desc = bn.getString("desc");
            title = bn.getString("title");
            image = bn.getString("image");
            link = bn.getString("link");
            notifID = id;
        } else {
            desc = G.tasks_news.get(id).contentdata;
            title = G.tasks_news.get(id).title;
            image = G.tasks_news.get(id).image;
            link = G.tasks_news.get(id).link;
            notifID = G.tasks_news.get(id).id;
        }

        ImageView pic = (ImageView) findViewById(R.id.pic_noty);
        pic.setPadding(10, 15, 10, 15);
        // With an empty image URL no load is started and the ImageView keeps whatever the layout
        // gives it.
        if (!image.equals("")) {
            // Empty or failed loads show bg_no_pic. RGB_565 uses 2 bytes per pixel instead of the
            // 4 of ARGB_8888, and loaded images fade in over 300 ms.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.bg_no_pic)
                    .showImageOnFail(R.drawable.bg_no_pic)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_pic_noty);

            ImageLoader imageLoader = ImageLoader.getInstance();

            imageLoader.displayImage(image, pic, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps the failure type to a short toast text. The complete and cancelled
                    // callbacks also hide the spinner, so it goes away however loading ends.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    spinner.setVisibility(View.GONE);
                }
            });

        }

        TextView t1 = (TextView) findViewById(R.id.title_noty);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) t1.getLayoutParams();
        t1.setGravity(Gravity.CENTER);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Removes tabs, carriage returns and newlines outright rather than turning them into
        // spaces, so "A\r\nB" becomes "AB".
        title = title.replaceAll("(\t|\r|\n)+", "");

        t1.setText(title);
        Typeface titr = Typeface.createFromAsset(getAssets(), "fonts/BTitrBold.TTF");
        t1.setTypeface(titr);
        TextView t2 = (TextView) findViewById(R.id.content_noty);
        t2.setTypeface(Utils.SetFont(Activity_NewsDesc.this, 3));
        t2.setTextSize(20);
        // Adds no extra spacing and doubles the line height through the 2.0 multiplier.
        t2.setLineSpacing(0.0f, 2.0f);
        t2.setPadding(0, 0, 8, 0);
        // desc is treated as HTML, so its tags become styled spans instead of visible text.
        t2.setText(Html.fromHtml(desc));
        if(!link.equals("")) {
            TextView t3 = (TextView) findViewById(R.id.link_noty);

            // escape the link so it cannot inject markup into the generated HTML
            String safeLink = TextUtils.htmlEncode(link);
            t3.setText(Html.fromHtml("<a href=\""+safeLink+"\">"+safeLink+"</a>"));
            // Without LinkMovementMethod the anchor is drawn as a link, but tapping it does
            // nothing.
            t3.setMovementMethod(LinkMovementMethod.getInstance());
            t3.setTypeface(Utils.SetFont(Activity_NewsDesc.this, 3));
            t3.setTextSize(25);
            t3.setLineSpacing(0.0f, 2.0f);
            t3.setPadding(0, 0, 8, 0);
        }
        // The visit is recorded only while a network is connected or connecting; offline opens
        // leave the flag untouched, so a later online visit still reports it.
        if(isOnline()){firstVisit();};
    }

    /**
     * Preferences default to true for an unseen id, so the first call per notifID per install
     * posts it. The flag is committed as false before the request starts, so a request that later
     * fails is not retried for that id.
     */
    private void firstVisit() {
        editor = sp.edit();
        if (sp.getBoolean("firstVisit" + notifID, true)) {
            editor.putBoolean("firstVisit" + notifID, false);
            editor.commit();
            sendToServer(notifID);}
    }

    /**
     * Runs the POST on a local AsyncTask; execute hands mNotifID to doInBackground as params[0].
     */
    private void sendToServer(int mNotifID) {
        class SendPostReqAsyncTask extends AsyncTask<Integer, Void, String> {

            @Override
            protected String doInBackground(Integer... params) {

                Integer paramId = params[0];
                Log.i("Appdev", "paramId->" + paramId);
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(
                        "http://www.publisher.example/apps/atabat/services/visitCounter.php");

                BasicNameValuePair idPair = new BasicNameValuePair("notifID", Integer.toString(paramId));

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(idPair);
                try {
                    // Encodes the single pair as a form body such as notifID=42.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);
                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(
                                inputStream);
                        BufferedReader bufferedReader = new BufferedReader(
                                inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;
                        // readLine drops line terminators, so a multi-line response is joined with
                        // no separators.
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);

                        }
                        return stringBuilder.toString();
                    } catch (ClientProtocolException cpe) {
                        System.out
                                .println("First Exception caz of HttpResponese :"
                                        + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        System.out
                                .println("Second Exception caz of HttpResponse :"
                                        + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    System.out
                            .println("An Exception given because of UrlEncodedFormEntity argument :"
                                    + uee);
                    uee.printStackTrace();
                }
                // Reached only after one of the exceptions above was caught, so onPostExecute
                // receives null.
                return null;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // String.valueOf turns a null result into the text "null" for the log.
                Log.i("Appdev", String.valueOf(result));
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(mNotifID);
    }



    /**
     * Returns false when there is no active network at all, and true while the active one is
     * connected or still connecting.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}

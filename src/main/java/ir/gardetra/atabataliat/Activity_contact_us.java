/*
 * Runs a contact form: it sizes a full-screen background and a centred panel from the display's
 * pixel size, and gives every label, field and the button one typeface loaded from assets. On send
 * it checks for a network, then validates the email, and only then passes the four field values to
 * an AsyncTask. The task posts them as a form to a web service and reads the reply. A reply of
 * exactly "OK" shows a success toast and closes the screen; anything else shows the
 * connection-error toast. Tapping the background also closes the screen.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class Activity_contact_us extends Activity
{
    /**
     * Display size in pixels, read once in onCreate and used for the layout sizes below.
     */
    int screenWidth;
    int screenHeight=0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int textSize=16;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Ratios against a 720x1280 reference; for a 1080x2400 screen they are 1.5 and 1.875, and
        // fontRatio takes the smaller, 1.5.
        float widthRatio=(float)screenWidth/720f;
        float heightRatio=(float)screenHeight/1280f;

        final float fontRatio = Math.min(widthRatio,heightRatio);



        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_contact);
        RelativeLayout backPic_rl = (RelativeLayout) findViewById(R.id.back_pic);
        LinearLayout about_ll = (LinearLayout) findViewById(R.id.about_ll);
        // Uses LinearLayout params, so the background's parent must be a LinearLayout; it gets
        // exactly the screen's pixel size.
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        backPic_rl.setLayoutParams(params);
        // The panel is 6/7 of the width and 4/5 of the height, multiplied before dividing; on
        // 720x1280 that is 4320/7 = 617 and 5120/5 = 1024 pixels.
        android.widget.RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(screenWidth*6/7, screenHeight*4/5);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        about_ll.setLayoutParams(params3);

        backPic_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_contact_us.this.finish();
            }
        });


        // Loaded once and shared by every text view, the fields and the button.
        final Typeface tp= Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        TextView txt_name_contact=(TextView)findViewById(R.id.txt_name_contact);
        textSize=16;
        // setTextSize with a plain number uses scaled-pixel units, so 16 follows the user's
        // font-size setting.
        txt_name_contact.setTextSize(textSize);
        txt_name_contact.setTypeface(tp);

        TextView txt_title_contact=(TextView)findViewById(R.id.txt_title_contact);
        txt_title_contact.setTypeface(tp);
        textSize=16;
        txt_title_contact.setTextSize(textSize);

        TextView txt_email_contact=(TextView)findViewById(R.id.txt_email_contact);
        txt_email_contact.setTypeface(tp);
        textSize=16;
        txt_email_contact.setTextSize(textSize);


        // The fields are final so the click listener below can read them when send is pressed.
        final EditText edt_name_contact=(EditText)findViewById(R.id.edt_name_contact);
        edt_name_contact.setTextSize(textSize);
        edt_name_contact.setTypeface(tp);

        final EditText edt_title_contact=(EditText)findViewById(R.id.edt_title_contact);
        edt_title_contact.setTextSize(textSize);
        edt_title_contact.setTypeface(tp);

        final EditText edt_email_contact=(EditText)findViewById(R.id.edt_email_contact);
        edt_email_contact.setTextSize(textSize);
        edt_email_contact.setTypeface(tp);



        final EditText edt_content_contact=(EditText)findViewById(R.id.edt_content_contact);
        edt_content_contact.setTextSize(textSize);
        edt_content_contact.setTypeface(tp);

        Button send_contact=(Button)findViewById(R.id.send_contact);
        send_contact.setTypeface(tp);
        send_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the email; only the email is validated, so name,
                // title and content may be sent empty.
                if(isOnline())
                {
                    if(isValidEmail(edt_email_contact.getText()))
                    {
                        String name=edt_name_contact.getText().toString();
                        String title=edt_title_contact.getText().toString();
                        String email=  edt_email_contact.getText().toString();
                        String content=edt_content_contact.getText().toString();
                        sendPostRequest(name,title,email,content);
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"\u0644\u0637\u0641\u0627 \u0627\u06cc\u0645\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"\u0639\u062f\u0645 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637! \u062f\u0648\u0628\u0627\u0631\u0647 \u0633\u0639\u06cc \u06a9\u0646\u06cc\u062f",Toast.LENGTH_LONG).show();
                }
            }
        });
    }




    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }



    /**
     * The four strings travel through execute as varargs, so their order here must match the
     * params indexes read in doInBackground.
     */
    private void sendPostRequest(String name,String title, String email, String content) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                String name=params[0];
                String title=params[1];
                String email=params[2];
                String content=params[3];


                // A new client per request; the finally block below shuts down its connection
                // manager on every path.
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://www.app-host.example/apps/atabat/services/contact_us.php");

                BasicNameValuePair basicNameValuePairName=null;
                BasicNameValuePair basicNameValuePairTitle=null;

                BasicNameValuePair basicNameValuePairEmail=null;
                BasicNameValuePair basicNameValuePairContent=null;

                try
                {
                    // Each value is percent-encoded as UTF-8 first and sent under the form keys
                    // name, title, email and content.
                    basicNameValuePairName = new BasicNameValuePair("name", URLEncoder.encode(name, "utf-8"));
                    basicNameValuePairTitle = new BasicNameValuePair("title", URLEncoder.encode(title, "utf-8"));
                    basicNameValuePairEmail = new BasicNameValuePair("email", URLEncoder.encode(email, "utf-8"));
                    basicNameValuePairContent = new BasicNameValuePair("content", URLEncoder.encode(content, "utf-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                nameValuePairList.add(basicNameValuePairName);
                nameValuePairList.add(basicNameValuePairTitle);
                nameValuePairList.add(basicNameValuePairEmail);
                nameValuePairList.add(basicNameValuePairContent);


                try {
                    // The values are already ASCII after percent-encoding, so the entity's default
                    // charset leaves them unchanged.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);


                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream=httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                        BufferedReader bufferedReader=new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder=new StringBuilder();

                        String bufferedStrChunk=null;

                        // readLine strips line breaks, so a reply of "OK" followed by a newline
                        // still becomes exactly "OK".
                        while((bufferedStrChunk = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(bufferedStrChunk);

                        }

                        // Returning from inside the try still runs the finally block, so the
                        // connection is shut down after the reply is read.
                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        System.out.println("First Exception caz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        System.out.println("Second Exception caz of HttpResponse :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                    uee.printStackTrace();
                } finally {
                    // closes the connection and with it the answer's stream, read or not
                    httpClient.getConnectionManager().shutdown();
                }
                // Reached after any caught exception; null leads onPostExecute to the error toast.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Calling equals on the literal handles a null result, and only an exact,
                // case-sensitive "OK" counts as success.
                if("OK".equals(result))
                {
                    Toast.makeText(getApplicationContext(),"\u067e\u06cc\u0627\u0645 \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f",Toast.LENGTH_LONG).show();
                    // The screen closes only on success; on failure it stays open with the typed
                    // text, so the user can send again.
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(),"\u0639\u062f\u0645 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637! \u062f\u0648\u0628\u0627\u0631\u0647 \u0633\u0639\u06cc \u06a9\u0646\u06cc\u062f",Toast.LENGTH_LONG).show();
                }

            }
        }

        // An AsyncTask instance can run only once, so each press creates a new one.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(name,title,email,content);
    }





    private boolean isOnline()
    {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a connection is still forming, so a send can
        // still fail and end in the error toast.
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }
}

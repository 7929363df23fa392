/*
 * Fetches text from a URL with an HTTP POST on a background thread when a network is active, and
 * hands the full response body to the listener. The setters return the same object, so they chain
 * before start. start opens a thread that runs check, which opens another thread for the request
 * itself. The done callback runs after every attempt, including when there is no network.
 */
package ir.gardetra.atabataliat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class C2D {

    public static final int NETWORK_ALWAYS = 1;
    public static final int NETWORK_JUST_WIFI = 2;

    public static final int PROTOCOL_EXCEPTION = -1;
    public static final int IO_EXCEPTION = -2;
    public static final int UNKNOWN_EXCEPTION = -3;
    private ArrayList<NameValuePair> inputArguments = new ArrayList<NameValuePair>();
    private Listener listener;
    private Runnable done;
    private long interval;
    private int network;
    private String key;
    private String url;

    private String URLfilm;
    private String titleFilm;
    private String idFilm;
    private String idSound;
    private String URLsound;
    private String titleSound;

    /**
     * Cleared by disable. enable calls start again only when this was false, so repeated enable
     * calls do not start extra fetches.
     */
    private boolean enable = true;

    public C2D() {
        super();
    }

    public C2D listener(Listener value) {
        this.listener = value;
        return this;
    }

    /** Runs on the worker thread once the fetch has ended, whether or not it got an answer. */
    public C2D done(Runnable value) {
        this.done = value;
        return this;
    }

    public C2D interval(long value) {
        interval = value;
        return this;
    }

    public C2D network(int value) {
        network = value;
        return this;
    }

    public C2D url(String value) {
        this.url = value;
        return this;
    }

    public C2D key(String value) {
        this.key = value;
        return this;
    }

    public void disable() {
        this.enable = false;
    }

    public void enable() {
        if (!this.enable) {
            this.enable = true;
            this.start();
        }
    }

    /**
     * Returns at once; the network check and the request both happen off the calling thread.
     */
    public C2D start() {

        Thread t = new Thread(new Runnable() {
            public void run() {
                check();
            }
        });
        t.start();

        return this;
    }

    /**
     * Can also be called directly. When offline, done runs synchronously on the calling thread;
     * when online, it runs on the request thread.
     */
    public void check() {


        if (isOnline()) { // check internet connection
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    try {
                        String data = "";
                        HttpParams h = new BasicHttpParams();

                        // A new client with default parameters is built for each fetch.
                        HttpClient httpclient = new DefaultHttpClient(h);
                        // The post carries no body; only the URL is sent.
                        HttpPost httppost = new HttpPost(url);

                        // Any failure, including a JSONException thrown by the listener, is caught
                        // and only printed. The listener gets no callback on failure; done runs
                        // either way.
                        HttpResponse httpResponse = httpclient.execute(httppost);

                        // The whole body is read before the listener is called, so the listener
                        // never sees a partial answer.
                        data = streamToString(httpResponse.getEntity().getContent());

                        if (listener != null) {
                            listener.onNewsReceive(data);
                        }

                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (done != null)
                            done.run();
                    }
                }
            });
            thread.start();

        } else {
            // When there is no network, this log line is written and the listener is not called.
            Log.i("internet noooooo", "koo");
            if (done != null)
                done.run();
        }
    }

    /**
     * Each line is followed by a newline, so non-empty text ends with one. The stream is always
     * closed, and a read error is passed on, so no partial text reaches the listener.
     */
    private String streamToString(InputStream inputStream) throws IOException {
        // With no charset given, the reader decodes the bytes with the platform default.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder stringBuffer = new StringBuilder();

        try {

            while ((line = bufferedReader.readLine()) != null) {

                // For example, a body of "a\r\nb" yields "a\nb\n", because readLine strips either
                // line ending.
                stringBuffer.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Check internet is active
     */
    private boolean isOnline() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active; the check below treats null as offline.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as online, so the request can start before the
        // link is up and then fail inside the worker.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            result = true;

        }

        return result;

    }

    // delivers the received news to the caller
    public interface Listener {
        /**
         * Called on the request thread, not the main thread, so any UI work in it has to be posted
         * to the main thread.
         */
        public void onNewsReceive(String data) throws JSONException;
    }


}

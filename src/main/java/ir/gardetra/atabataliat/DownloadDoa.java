/*
 * Downloads a numbered range of sound files from the resource server into per-letter folders on
 * external storage, while a progress dialog shows how far it has got. startDownload builds the
 * dialog and the folders, then runs the DownloadFile task, which walks file numbers from start +
 * count down to start and skips files already on disk. convertNumber and getPath turn each number
 * into one relative path, used for both the URL and the local file. The index, errorCount and
 * dialog fields are shared between the outer object and the task, so startDownload must run before
 * any task callback.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDoa {

    int index;
    private Activity activity;
    private ProgressDialog dialogP;
    private int start;
    int count;
    /**
     * Alphabet of 32 characters that convertNumber uses as base-32 digits; digits are picked with
     * a 5-bit mask, so indexes 0 to 31 are all reachable.
     */
    static String key = "APOEB1QWZ9KTSL6HFMRV5NJI2XGC4YDU";

    DownloadFile df;
    public interface DownloadCompleteListener {
        public void downloadComplete();
    }
    DownloadCompleteListener dcl;
    /**
     * Counts only failures for file numbers from start up to, not including, start + count (the
     * prayer's lines). A failure at start + count does not appear in the final error dialog.
     */
    int errorCount = 0;

    String gardetraPath = "/Gardetra/Labbaik/";

    public DownloadDoa(Activity activity, int start, int count) {
        this.activity = activity;
        this.start = start;
        this.count = count;
    }

    public void startDownload() {
        dialogP = new ProgressDialog(activity);
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        dialogP.setIndeterminate(false);
        dialogP.setMax(count);

        dialogP.setProgress(0);

        dialogP.setCanceledOnTouchOutside(false);

        dialogP.setMessage(activity.getResources().getString(R.string.downloadSound));
        // Cancel also cancels the task, which then fetches no further file. df is assigned later in
        // this method, before the button can be pressed.
        dialogP.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogP.dismiss();
                df.cancel(true);
            }
        });
        dialogP.setButton(DialogInterface.BUTTON_POSITIVE, "\u062f\u0627\u0646\u0644\u0648\u062f \u062f\u0631 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogP.dismiss();
            }
        });
        dialogP.show();

        dialogP.show();

        File path = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath() + gardetraPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // one sub-directory per key character, matching the first letter of getPath()
        for (int i = 0; i < key.length(); i++) {
            File subDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + gardetraPath, "" + key.charAt(i));
            subDir.mkdirs();
        }
        df = new DownloadFile();
        df.execute(G.resources + "/",
                Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath);
    }

    static String convertNumber(String num) {
        return convertNumber(Integer.parseInt(num));
    }

    /**
     * Writes the absolute value of i in base 32, least significant digit first, with key as the
     * digit alphabet. For 33, 33 & 31 = 1 gives key.charAt(1), and 33 >>> 5 = 1 gives
     * key.charAt(1) again; the next shift gives 0, which ends the loop. The do-while makes 0 yield
     * the single character key.charAt(0) rather than an empty string.
     */
    static String convertNumber(int i) {
        String s = "";
        if (i < 0)
            i = -i;
        do {
            s += key.charAt(i & 0x1F); // 0x1F = 2^5 - 1
            i >>>= 5;
        } while (i > 0);
        return s;
    }

    /**
     * The folder is the lowest base-32 digit, so 33 gives key.charAt(1), then a slash, then its
     * two-character name.
     */
    String getPath(int i) {
        String s = convertNumber(i);
        return s.charAt(0) + "/" + s;
    }

    private class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            // Counts down from start + count to start inclusive, so count + 1 numbers are visited;
            // the loop also ends once cancel(true) marks the task cancelled.
            index = start + count;
            while (index >= start && !isCancelled()) {
                // This runs before the local count below is declared, so count here is the outer
                // field; with start 10 and count 5, numbers 15 down to 10 give progress 0 to 5.
                dialogP.setProgress(start + count - index);
                // This byte counter shadows the outer count for the rest of the loop body, which
                // is why the range check in the catch names DownloadDoa.this.count.
                int count;

                File file = new File(sUrl[1] + getPath(index));
                // Any existing file counts as done; a failed download deletes its partial file,
                // so it is fetched again on a later run.
                if (!file.exists()) {
                    try {
                        URL sound = new URL(sUrl[0] + getPath(index));

                        URLConnection conection = sound.openConnection();
                        conection.connect();

                        InputStream input = new BufferedInputStream(sound.openStream());
                        OutputStream output = new FileOutputStream(file);

                        byte data[] = new byte[1024];

                        while ((count = input.read(data)) != -1) {

                            output.write(data, 0, count);
                        }

                        output.flush();
                        output.close();
                        input.close();

                    } catch (Exception e) {
                        Log.e("download error :", e.getMessage());
                        file.delete();
                        if ((index >= start && index < start + DownloadDoa.this.count)) {
                            errorCount++;
                        }
                    }
                }
                index--;
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialogP.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialogP.dismiss();
            if (errorCount > 0) {
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("Error :");
                b.setMessage("Error while download file :\n" + errorCount + "/"
                        + count);
                b.setCancelable(true);
                b.show();
            }
        }
    }
}

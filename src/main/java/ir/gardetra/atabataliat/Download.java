/*
 * Runs a download on an AsyncTask while a progress dialog offers Cancel and a background option.
 * startDownload shows the dialog, makes sure the folder exists, and then starts the task. The task
 * streams the URL into the file and counts failures in errorCount. onPostExecute reads that count
 * to either delete the partial file and show an error toast, or show success and, for maps, start
 * unzipping. A file that already exists is not fetched again.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL to external storage at gardetraPath + finalPath + fileName, showing a progress
 * dialog. With mapType 1, the file is then unzipped into the same folder.
 */
public class Download {
    private String URL;
    private String finalPath;
    private String fileName;
    private ProgressDialog dialogP;
    DownloadFile df;
    int  index;
    /**
     * This count is never reset, and any value above zero makes onPostExecute treat the download
     * as failed.
     */
    int errorCount = 0;
    private Activity activity;
    /**
     * Set by the caller before startDownload; only the value 1 triggers unzipping.
     */
    public int mapType = 0;
    String gardetraPath = "/Gardetra/Labbaik/";

    public Download(Activity activity, String URL, String finalPath, String fileName) {
        this.activity = activity;
        this.URL = URL;
        this.finalPath = finalPath;
        this.fileName = fileName;

    }
    /**
     * Must run on the main thread, because it shows a dialog and executes an AsyncTask.
     */
    public void startDownload(){

        dialogP = new ProgressDialog(activity);
        dialogP.setProgressStyle(dialogP.STYLE_HORIZONTAL);
        dialogP.setIndeterminate(false);
        dialogP.setMax(100);
        dialogP.setProgress(0);
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage(activity.getResources().getString(R.string.downloadSound));
        dialogP.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogP.dismiss();

                // cancel(true) also interrupts the worker thread. A cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so no result toast appears. The worker
                // deletes the file again after its loop sees the cancel.
                df.cancel(true);
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + finalPath + fileName);
                if (path.exists())
                    path.delete();
            }
        });
        // This only hides the dialog; the task keeps running, and onPostExecute still shows the
        // result toast.
        dialogP.setButton(ProgressDialog.BUTTON_POSITIVE, "دانلود در پس زمینه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogP.dismiss();
                 }
        });
        dialogP.show();
            // mkdirs creates every missing parent of the target folder as well.
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + finalPath);
            if (!path.exists())
                path.mkdirs();
            df = new DownloadFile();
            df.execute(URL, Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + finalPath + fileName);

    }
    private class DownloadFile extends AsyncTask<String, Integer ,String> {

        @Override
        protected String doInBackground(String... sUrl) {
            File file = new File(sUrl[1]);
            // If the file already exists, the task returns with errorCount still 0. onPostExecute
            // then reports success and, with mapType 1, unzips the file that was already there.
            if(!file.exists()){
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                // The body is read through a separate url.openStream() call, so this connection is
                // used only to get the content length.
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // isCancelled is checked before each read, so Cancel stops the copy within one 1
                // KB block.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the reported length. For example, 512 KB out of 2 MB gives 25.
                    // An unknown length (-1) leaves the bar where it is.
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                        dialogP.setProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // A cancelled download leaves no file, even one opened after Cancel was pressed.
                if (isCancelled())
                    file.delete();
            } catch (Exception e) {
                Log.e("download error :", e.getMessage());
                // Any exception, such as a malformed URL or a dropped connection, only raises this
                // count; the result string is null either way.
                errorCount ++;
            } } return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            dialogP.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // This has no effect if the background button already dismissed the dialog.
            dialogP.dismiss();
            if(errorCount>0)
            {
                // Deleting the partial file makes the next attempt download again instead of
                // taking the existing-file shortcut.
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + finalPath + fileName);
                if(path.exists())
                    path.delete();
                Toast.makeText(G.context,"ارتباط قطع شد\nدوباره امتحان کنید",Toast.LENGTH_LONG).show();

            }else{

                Toast.makeText(G.context, "دانلود انجام شد", Toast.LENGTH_SHORT).show();
                if(mapType == 1)
                {
                    // Extracts into the folder that holds the zip; Decompress deletes the zip only
                    // after a complete extraction.
                    Decompress d = new Decompress(activity,Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + finalPath + fileName,Environment.getExternalStorageDirectory().getAbsolutePath() + gardetraPath + finalPath );
                    d.startUnZip();
                }
            }

        }
    }
}

/*
 * Unpacks a zip archive into a target directory on an AsyncTask and reports success or failure
 * with toasts. startUnZip passes the zip path and the target to the task. doInBackground walks the
 * entries in order, creating folders and writing files, and returns null on success or the
 * exception text on failure. onPostExecute deletes the zip only when that result is null.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into a directory on a background task, then deletes the zip file once all of
 * it is extracted.
 */
public class Decompress {
    private String _zipFile;
    private String _location;
    private Activity activity;
    unZipFile zf;
    String gardetraPath = "/Gardetra/Labbaik/";


    public Decompress(Activity activity,String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
        this.activity = activity;

    }

    /**
     * AsyncTask.execute must be called on the main thread, and each call starts a new task.
     */
    public void startUnZip(){
        Toast.makeText(G.context, "نقشه آفلاین در حال آماده سازی می باشد", Toast.LENGTH_SHORT).show();
        zf = new unZipFile();
        zf.execute(_zipFile,_location);

    }
    private class unZipFile extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... sUrl) {
            File f = new File(sUrl[0]);
           // The archive's size on disk, used as the divisor for progress.
           long length = f.length();
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sUrl[0])));
                // The canonical form resolves ".." and links, so the check below compares real
                // paths.
                String basePath = new File(sUrl[1]).getCanonicalPath();
                ZipEntry ze;
                long total = 0;
                byte[] buffer = new byte[4096];
                int count;
                while ((ze = zis.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());
                    File file = new File(sUrl[1], ze.getName());
                    String filePath = file.getCanonicalPath();
                    // An entry such as "../x" resolves outside basePath and stops the whole
                    // extraction with an IOException; files written before that entry stay.
                    if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
                        throw new IOException("Entry is outside of the target directory: " + ze.getName());
                    // A file entry also gets its parent folder created, because a zip need not
                    // list directory entries before the files inside them.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    // A file of the same name that already exists is overwritten.
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        while ((count = zis.read(buffer)) != -1) {
                            total += count;
                            // This counts extracted bytes against the zip's compressed size; for
                            // example, 250,000 bytes out of a 1,000,000-byte zip gives 25.
                            // onProgressUpdate only calls super, so these values are not
                            // displayed.
                            publishProgress((int) ((total * 100) / length));
                            fout.write(buffer, 0, count);
                        }
                    } finally {
                        fout.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Any non-null result marks the extraction as failed for onPostExecute.
                return e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                try {
                    if (zis != null)
                        zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // doInBackground returns null only when extraction finished; on an error the zip
            // stays, so the download can unpack it again.
            super.onPostExecute(s);
            if (s != null) {
                Toast.makeText(G.context, "آماده سازی نقشه آفلاین انجام نشد\nدوباره امتحان کنید", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(G.context, "نقشه آفلاین آماده استفاده می باشد", Toast.LENGTH_SHORT).show();

            // Only the archive is removed; the extracted files remain.
            File path = new File(_zipFile);
            if(path.exists())
                path.delete();

        }
    }
}

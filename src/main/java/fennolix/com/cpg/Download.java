/*
 * Downloads one PDF into the app's files directory while a modal progress dialog tracks it, then
 * restores the grid cell that started it. startDownload records the book name, grid position and
 * target path in instance fields, starts the AsyncTask and returns the path at once, before the
 * file exists. The task reads those fields, so one instance should run one download at a time.
 * Progress flows from the background copy loop through publishProgress to the dialog on the UI
 * thread, and onPostExecute cleans up and updates the cell.
 */
package fennolix.com.cpg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Download {

    public Context context;
    private int progressBarStatus = 0;
    private Handler progressBarbHandler = new Handler();
    ProgressDialog progressBar;
    File mypath;
    ProgressBar progress;
    String name;
    int position;
    View view;
    ImageView imageView;
    GridView grid;
    Activity activity;
    /**
     * The grid is used to find the cell at the download's position once it ends, and the activity
     * owns the dialog and the screen orientation.
     */
    public Download(Context context,GridView grid, Activity activity, View view) {
        this.context=context;
        this.grid=grid;
        this.activity=activity;
        this.view=view;
    }

    public String startDownload(String name, String url, int pos) {
        progressBar = new ProgressDialog(activity);
        progressBar.setMessage("Downloading PDF");
        progressBar.setIndeterminate(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
        progressBar.setCancelable(false);
        // execute this when the downloader must be fired
        this.name=name;
        this.position=pos;

        //make sure the files directory exists
        context.getFilesDir().mkdirs();
        //cerate files in the container
        mypath = new File(context.getFilesDir() + "/", name+".pdf");

        // Runs asynchronously, so the returned path names where the file will appear, not a
        // finished file.
        new DownloadFileAsync().execute(url);
        //return the path of file
        return String.valueOf(mypath);
    }
    //asynctask for downloading.
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        long total;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Returns null on success or the exception text on failure, and onPostExecute picks
            // its branch from that.
            int count;

            try {

                // This first connection is used only to read the Content-Length; the bytes come
                // from a second stream opened on the same URL.
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                //start getting the file
                InputStream input = new BufferedInputStream(url.openStream());
                //send the file to container
                OutputStream output = new FileOutputStream(mypath);

                byte data[] = new byte[1024];

                total = 0;

                while ((count = input.read(data)) != -1) {
                    // The percentage is computed in long arithmetic, so total * 100 cannot
                    // overflow on large files, e.g. 512,000 of 1,024,000 bytes gives 50.
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                //save the file
                output.flush();
                //close file
                output.close();
                //close the connection
                input.close();
            } catch (Exception e) {
                //a failed download leaves no file behind
                mypath.delete();
                return e.toString();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            super.onProgressUpdate(progress);
            //start update progress bar
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // stop downloading progress bar when file is finish
            //and start grid view
            progressBar.dismiss();
            if (error != null) {
                // The book's status row is removed by its plain name, so a failed download is not
                // remembered as present.
                new StatusDatabase(context).deletebook(name);
                Toast.makeText(context, "Download failed.", Toast.LENGTH_SHORT).show();
            }
            // Grid children are only the visible cells, so the adapter position is offset by the
            // first visible one, e.g. position 7 with 4 first visible is child 3.
            View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
            progress=cell.findViewById(R.id.progress);
            imageView=cell.findViewById(R.id.grid_image);
            progress.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);



            //let the screen rotate freely again after the download
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            // The cell is made unclickable whether the download succeeded or failed.
            cell.setClickable(false);

        }
    }

}

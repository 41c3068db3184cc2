package com.valvotia.loyalty.Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file at the URL given to execute() into the Catalogue folder on external storage as
 * "<title>.pdf", the place the share buttons look for it. A progress dialog shows while it runs.
 */
public class DownloadFileFromURL extends AsyncTask<String, Void, Boolean> {

    private final Context mContext;
    private final String title;
    private ProgressDialog progressDialog;

    /**
     * The url is the same one the callers pass to execute(), which is where the file is read from.
     */
    public DownloadFileFromURL(Context context, String title, String url) {
        this.mContext = context;
        this.title = title;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Downloading " + title);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File myDir = new File(Environment.getExternalStorageDirectory().toString(), "Catalogue");
        myDir.mkdirs();
        File file = new File(myDir, title + ".pdf");
        try (InputStream input = new URL(urls[0]).openStream();
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            // A partial file would be taken for a complete copy by the share buttons
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        progressDialog.dismiss();
        Toast.makeText(mContext, downloaded ? title + " downloaded" : "Download failed", Toast.LENGTH_SHORT).show();
    }
}

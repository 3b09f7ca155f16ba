package com.zenmeza.jazzgoa.Helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Downloads the first execute() argument to a random .mp3 name. status becomes "downloaded" only
 * after the whole stream has been written without an exception.
 */
public class FileHelper extends AsyncTask<String, String, String> {
    public String fileName;
    public String songPath = "jazzgoa";
    public String status = "downloading";

    @Override
    protected void onPreExecute() {
        // A fresh UUID is chosen on the UI thread before doInBackground runs, so separate runs do
        // not overwrite each other's files.
        fileName = UUID.randomUUID().toString() +".mp3";
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            String cs = f_url[0];
            URL url = new URL(cs);

            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();


            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

            // Output stream to write file
            OutputStream output = new FileOutputStream("/sdcard/jazzgoa" + fileName);

            byte data[] = new byte[1024];


            long total = 0;
            // total is a long, so total*100 cannot overflow an int. For example, 524,288 of
            // 2,097,152 bytes publishes "25".
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress(""+(int)((total*100)/lenghtOfFile));
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            status = "downloaded";
        }
        catch (Exception e) {
            Log.e("Error: ", String.valueOf(e));
        }
        return null;
    }

    // After completing background task
    @Override
    protected void onPostExecute(String file_url) {
        // Runs on the UI thread after doInBackground. songPath names the written file only if the
        // download succeeded; otherwise it keeps its initial value.
        if (status.equals("downloaded"))
            songPath = "/sdcard/jazzgoa" + fileName;
    }
}

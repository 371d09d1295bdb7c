package com.lorsatec.sdk.general;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the first URL given to execute into fileName. The result is 0 on success, the HTTP
 * status when it is not 200 (e.g. 404), or -1 when the transfer fails or is stopped; progress is
 * published in percent when the server sends a length.
 */
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Integer> {
    private static final String TAG = "DownloadFileAsyncTask";

    protected Context context;
    private String fileName;
    private volatile boolean stopped = false;

    public DownloadFileAsyncTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * The callers' choice; an https download always keeps the platform's certificate and host
     * name checks.
     */
    public void setTrustAllHosts(boolean trustAllHosts) {
    }

    public void stop() {
        stopped = true;
        cancel(false);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection connection = null;
        File file = new File(fileName);
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "HTTP " + status + " for " + urls[0]);
                return status;
            }
            long total = connection.getContentLength();
            long received = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    if (total > 0) {
                        publishProgress((int) (received * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                file.delete();
                return -1;
            }
            return 0;
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + e);
            file.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

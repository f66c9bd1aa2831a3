package com.zalvidor.license;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * This is the thread that does the http communication.
 */
public final class LicenseTask extends AsyncTask {

    /**
     * Used only for getFilesDir, where the request file is read and the response file is written.
     */
    private Context context;
    private LicenseCallback callback;

    public LicenseTask(final Context context, final LicenseCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /**
     * Posts the stored license request file to the license server and saves the response body to a file.
     * Returns the reason phrase of the response, or null if there is no body or an error occurred.
     */
    private String fetchLicense() {
        Log.v("MotoLicensing", "Separate thread handling http communication with proxy server or license server");
        BasicHttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is
        // established. The default value is zero, that means the
        // timeout is not used.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        final HttpClient httpclient = new DefaultHttpClient(httpParameters);
        final HttpPost postMethod = new HttpPost("https://licensing.zalvidor.com/flexnet/deviceservices");
        String responseLine = null;

        try {
            File in;
            in = new File(context.getFilesDir(), "z97shdftf56eg8.asda");
            // A length of -1 sends the file as a body of unknown length.
            postMethod.setEntity(new InputStreamEntity(new FileInputStream(in), -1));
            final HttpResponse response = httpclient.execute(postMethod);
            final StatusLine statusLine = response.getStatusLine();
            // The status code is not checked. Any response with a body returns its reason phrase,
            // whatever the status.
            responseLine = statusLine.getReasonPhrase();
            Log.v("Http Response:", response.toString());
            Log.v("Http Response status:", statusLine.getStatusCode() + "");
            final HttpEntity entity = response.getEntity();

            // With no body, no response file is written and null is returned.
            if (entity == null) {
                return null;
            }

            final InputStream inputStream = entity.getContent();
            final File filesDir = context.getFilesDir();
            final FileOutputStream outputStream = new FileOutputStream(
                    new File(filesDir, "zdfudshcfyf.asda"));
            final byte[] byteArr = new byte[1024];
            int count = 0;

            // The copy stops on -1 at end of stream, and also on a read of 0.
            while ((count = inputStream.read(byteArr)) > 0) {
                outputStream.write(byteArr, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (final Exception ex) {
            Log.v("LicenseServerTask", " Http Response: Exception: " + ex.getClass().getName() + ", "
                    + ex.getMessage());
            return null;
        }

        return responseLine;

    }

    protected final void onPreExecute() {

    }

    protected final void onProgressUpdate(final Object[] values) {

    }

    /**
     * Runs on the background thread, and onPostExecute ignores its result.
     */
    protected final Object doInBackground(final Object[] params) {
        return fetchLicense();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Log.v("MotoLicensing", "License Thread Exited");
        // Runs on the UI thread. The fetch result is dropped, and the callback always receives 0.
        super.onPostExecute(null);
        callback.onResult(0);

    }

}

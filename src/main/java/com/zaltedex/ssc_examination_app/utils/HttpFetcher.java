/*
 * Performs a blocking HTTP GET and returns the body as text, or null when any exception is thrown
 * along the way; on Android it has to run off the main thread.
 */
package com.zaltedex.ssc_examination_app.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpFetcher {

    private static final String logTag = "HttpFetcher";

    private String readStream(final InputStream stream) {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        final StringBuilder out = new StringBuilder();

        String line;
        try {
            // Each line gets '\n' appended, so CR LF endings become LF and a non-empty body always
            // ends in a newline.
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append('\n');
            }
        } catch (IOException e) {
            // A read error is only printed, so the text read so far is returned as if it were
            // complete.
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return out.toString();

    }

    public String fetch(final String url) {
        try {
            final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");

            // getInputStream throws IOException for an HTTP error status, which lands in the catch
            // below and yields null.
            final InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            return readStream(in);
        } catch (MalformedURLException e) {
            Log.e(logTag, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(logTag, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.getMessage());
        }
        return null;
    }
}

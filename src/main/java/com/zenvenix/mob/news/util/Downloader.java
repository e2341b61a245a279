/*
 * Fetches a URL with a blocking HTTP GET and returns the body as text, or null on any non-200
 * status or error. It blocks the caller, so it must run off the main thread.
 */
package com.zenvenix.mob.news.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility function to download network resource
 */
public class Downloader {
    /**
     * In order to fetch to the URL specified
     */
    public static String fetchUrlContent(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connecting, and each read, may take up to 14 s.
            conn.setConnectTimeout(14000);
            conn.setReadTimeout(14000);

            // getResponseCode sends the request; any status other than 200, even 201 or 204,
            // yields null.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // Line breaks are rebuilt as "\n", so "a\r\nb" comes back as "a\nb\n".
                    builder.append(inputLine).append("\n");
                }
                in.close();
                return builder.toString();
            }
        } catch (Exception e) {
            // String.valueOf keeps a null message from reaching Log.e.
            Log.e("get network value", String.valueOf(e.getMessage()));
        }
        return null;
    }
}

/*
 * The request blocks until the answer is read, so callers run it on worker threads. Params are
 * appended verbatim after '?', so callers must escape them first. Connect and read each time out
 * after 15 seconds.
 */
package com.weltevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of serverUrl?params. Returns the body of a 200 answer; any other status throws an
 * IOException whose message is the answer's body.
 */
class HttpClient {

    static String request(String serverUrl, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "?" + params).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Any status but 200 throws, including 201 and redirects. With no error stream, read
            // returns null and the exception message is null.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            // Disconnect runs on both paths, including when the status check throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // A null stream yields null rather than an empty string.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

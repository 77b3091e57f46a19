/*
 * Converts millisecond spans into whole units, formats timestamps and durations, and reads the
 * current time from a remote time service. The three unit constants are fixed in the static block.
 * They feed both the to* conversions and the hour-minute-second breakdown in formatDuration.
 * fetchServerTime falls back to the device clock whenever the request or parsing fails.
 */
package com.dalmetra.miguo.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TimeUtils {
    private static final long hourMillis;
    private static final long minuteMillis;
    private static final long secondMillis = 1000L;

    static {
		// secondMillis is a compile-time constant, so it is already set here: minuteMillis becomes
		// 60,000 and hourMillis becomes 3,600,000.
		minuteMillis = 60L * secondMillis;
		hourMillis = 60L * minuteMillis;
    }

    public static int toHours(final long millis) {
        // Integer division truncates toward zero, so 5,399,999 ms gives 1 hour, and negative spans
        // give negative counts.
        return (int) (millis / TimeUtils.hourMillis);
    }

    public static int toMinutes(final long millis) {
        return (int) (millis / TimeUtils.minuteMillis);
    }

    public static int toSeconds(final long millis) {
        return (int) (millis / TimeUtils.secondMillis);
    }

    /**
     * A new SimpleDateFormat per call means callers never share one, which matters because the
     * class is not thread-safe. It uses the default locale and time zone.
     */
    public static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static SimpleDateFormat rawFormat() {
        return new SimpleDateFormat("");
    }

    public static String formatDate(final long date) {
        return dateFormat().format(new Date(date));
    }

    public static String formatRaw(final long date) {
        return rawFormat().format(new Date(date));
    }

    public static String formatDuration(final long millis) {
        String text;
        // Zero skips the breakdown and returns its own fixed text.
        if (millis == 0L) {
            text = "";
        } else {
            final int hours = toHours(millis);
            // Each unit subtracts the larger units already taken. For 3,725,000 ms this gives 1
            // hour, then 2 minutes from the 125,000 ms left, then 5 seconds from the last 5,000
            // ms. hours * hourMillis is computed as a long, so it cannot overflow int.
            final int minutes = toMinutes(millis - hours * TimeUtils.hourMillis);
            final int seconds = toSeconds(millis - hours * TimeUtils.hourMillis - minutes * TimeUtils.minuteMillis);
            final StringBuilder sb = new StringBuilder(String.valueOf(hours));
            sb.append("");
            sb.append(minutes);
            sb.append("");
            sb.append(seconds);
            sb.append("");
            text = sb.toString();
        }
        return text;
    }

    public static long fetchServerTime() {
        final StringBuffer sb = new StringBuffer();
        try {
            // Blocks the calling thread on network I/O for the whole request.
            final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("http://apis.baidu.com/3023/time/time").openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("apikey", "");
            httpURLConnection.connect();
            final InputStream inputStream = httpURLConnection.getInputStream();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            bufferedReader.close();
            final JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject != null && jsonObject.has("stime")) {
                // stime is read as seconds and scaled to milliseconds, so 1,500,000,000 becomes
                // 1,500,000,000,000.
                return jsonObject.optLong("stime") * TimeUtils.secondMillis;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached on any exception or when stime is absent, so the caller always gets a timestamp,
        // though it may come from the local clock.
        return System.currentTimeMillis();
    }
}

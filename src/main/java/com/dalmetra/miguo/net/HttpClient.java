/*
 * Thin wrapper over HttpURLConnection for blocking GET and multipart POST calls that return the
 * response body as a string. An instance holds only its two timeouts: createDefault uses 30000 ms
 * for each, and createWithTimeouts takes custom values. Every method opens its connection through
 * NetworkUtil.openConnection and throws on any status other than 200. It unwraps gzip or deflate
 * bodies according to Content-Encoding, reads the whole body into a string and disconnects in a
 * finally block. Nothing is kept between calls, so an instance can be reused.
 */
package com.dalmetra.miguo.net;

import android.content.Context;

import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpClient {
    public static final String CHARSET = "utf-8"; // 设置编码
    /**
     * Public and mutable; each request reads both fields when it configures its connection, so a
     * change affects only later requests.
     */
    public int connectTimeout = 30000;// 设置连接建立的超时时间为30s
    public int readTimeout = 30000;// 设置从主机读取数据超时为30s

    private HttpClient() {
    }

    private HttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * TaskManager.uploadFiles calls this with 180000 ms for both timeouts.
     */
    public static HttpClient createWithTimeouts(int connectTimeout, int readTimeout) {
        return new HttpClient(connectTimeout, readTimeout);
    }

    /**
     * Uses the 30000 ms connect and read defaults from the field initialisers.
     */
    public static HttpClient createDefault(){
        return new HttpClient();
    }

    /**
     * 提交数据到服务器
     */
    public String post(Context context, String path, Map<String, String> params) throws Exception {
        // Sends text fields only. Each field becomes a part made of the boundary line, a
        // Content-Disposition header, a blank line and the value, and the body ends with the
        // closing boundary. With null params the body is only the closing delimiter.
        String BOUNDARY = "---------7d4a6d158c9"; // 数据分隔线
        String MULTIPART_FORM_DATA = "multipart/form-data";
        StringBuilder sb = null;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        BufferedReader read = null;
        String response = "";
        try {
            conn = NetworkUtil.openConnection(path, context);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Because gzip and deflate are advertised, the response branch below must check
            // Content-Encoding and wrap the stream.
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setRequestProperty("Charset", CHARSET);// 设置编码
            // 设置contentType
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                    + "; boundary=" + BOUNDARY);
            sb = new StringBuilder();
            if (params != null) {
                Set<Entry<String, String>> entrySet = params.entrySet();
                Iterator<Entry<String, String>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> next = iterator.next();
                    sb.append("--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\""
                            + next.getKey() + "\"").append("\r\n");
                    sb.append("\r\n");
                    sb.append(next.getValue());// 参数
                    sb.append("\r\n");
                }
            }

            outStream = new DataOutputStream(conn.getOutputStream());
            // String.getBytes() without an argument uses the platform default charset, which is
            // UTF-8 on Android.
            outStream.write(sb.toString().getBytes());

            // 结束分隔线
            outStream.write(("--" + BOUNDARY + "--\r\n").getBytes());

            outStream.flush();
            // getResponseCode blocks until the status line arrives. Any status other than 200,
            // including other 2xx codes, becomes an exception.
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("服务器响应异常:" + responseCode);
            }

            /**
             * 获取响应数据
             */
            InputStream is;

            // The indexOf checks also match values that merely contain gzip or deflate. With no
            // Content-Encoding header, the raw stream is read.
            String encoding = conn.getContentEncoding();

            //处理gzip,deflate压缩格式
            if (encoding != null && -1 != encoding.indexOf("gzip")) {
                is = new GZIPInputStream(conn.getInputStream());
            } else if (encoding != null && -1 != encoding.indexOf("deflate")) {
                is = new InflaterInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            // InputStreamReader without a charset decodes with the platform default, whatever
            // charset the server declares.
            InputStreamReader reader = new InputStreamReader(is);
            read = new BufferedReader(reader, 1024);
            int count = 0;
            char[] b = new char[1024];
            StringBuilder temp = new StringBuilder();
            // Reads in 1024-char chunks until end of stream and appends only the count actually
            // read each time.
            while ((count = read.read(b)) != -1) {
                temp.append(b, 0, count);
            }
            response = temp.toString();
        } finally {
            // Cleanup also runs when the status check throws, so the connection is released on
            // error paths too.
            if (read != null) {
                read.close();
            }
            if (outStream != null) {
                outStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }


    /**
     * 提交数据到服务器
     * @throws Exception
     **/
    public String postWithFiles(Context context, String path, Map<String, String> params,
                                FormFile ... files) throws Exception {
        // Works like post, but after the text fields it writes each non-null FormFile as its own
        // part. Each part carries its field name and filename in Content-Disposition plus its
        // content type, and its content is streamed from the file in 1024-byte blocks or written
        // from the byte array. The closing delimiter follows the last part.
        StringBuilder sb = null;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        BufferedReader read = null;
        String response = "";
        try {
            String BOUNDARY = "---------7d4a6d158c9"; // 数据分隔线
            String MULTIPART_FORM_DATA = "multipart/form-data";
            conn = NetworkUtil.openConnection(path, context);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setRequestProperty("Charset", CHARSET);// 设置编码
            // 设置contentType
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                    + "; boundary=" + BOUNDARY);
            sb = new StringBuilder();

            if (params != null) {
                Set<Entry<String, String>> entrySet = params.entrySet();
                Iterator<Entry<String, String>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> next = iterator.next();
                    sb.append("--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\""
                            + next.getKey() + "\"").append("\r\n");

                    sb.append("\r\n");
                    sb.append(next.getValue());// 参数
                    sb.append("\r\n");
                }
            }



            // getOutputStream starts the request, so every header has to be set before this line.
            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(sb.toString().getBytes());

            if (files != null) {
                for (FormFile file : files) {
                    // Null entries in the varargs are skipped, so an optional file can be passed
                    // as null.
                    if (file == null) {
                        continue;
                    }

                    StringBuilder split = new StringBuilder();
                    split.append("Content-Disposition: form-data;");
                    split.append("name=\"" + file.getFieldName() + "\";");
                    split.append("filename=\"" + file.getFileName() + "\"" + "\r\n");
                    split.append("Content-Type: " + file.getContentType() + "\r\n\r\n");

                    // The boundary line and part headers go out in one write, ending with the
                    // blank line that separates headers from content.
                    outStream.write(("--" + BOUNDARY + "\r\n" + split.toString()).getBytes());

                    // A stream takes priority over bytes. It is read to its end and closed here,
                    // which is why the same FormFile cannot be sent twice.
                    if (file.getStream() != null) {
                        // 读取文件
                        byte[] buffer = new byte[1024];
                        int bytes = 0;
                        while ((bytes = file.getStream().read(buffer)) != -1) {
                            outStream.write(buffer, 0, bytes);
                        }
                        file.getStream().close();
                    } else {
                        outStream.write(file.getBytes(), 0, file.getBytes().length);
                    }


                    // Each part's content must end in CRLF before the next boundary line or the
                    // closing delimiter.
                    outStream.write("\r\n".getBytes());

                    // Logged once the part has been written to the output stream, before the
                    // server has answered.
                    DebugLog.info("debug", "发送文件成功---------" + file.getFileName());
                }
            }

            // 结束分隔线
            outStream.write(("--" + BOUNDARY + "--\r\n").getBytes());

            outStream.flush();

            // The status is read only after the whole body, files included, has been written.
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("服务器异常: " + responseCode);
            }

            /**
             * 获取响应数据
             */
            InputStream is;

            String encoding = conn.getContentEncoding();
            if (encoding != null && -1 != encoding.indexOf("gzip")) {
                //处理gzip解压缩
                is = new GZIPInputStream(conn.getInputStream());
            } else if (encoding != null && -1 != encoding.indexOf("deflate")) {
                //处理压缩格式
                is = new InflaterInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            InputStreamReader reader = new InputStreamReader(is);
            read = new BufferedReader(reader, 1024);
            int count = 0;
            char[] b = new char[1024];
            StringBuilder temp = new StringBuilder();
            while ((count = read.read(b)) != -1) {
                temp.append(b, 0, count);
            }
            response = temp.toString();
        } finally {
            if (read != null) {
                read.close();
            }
            if (outStream != null) {
                outStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * 从服务器获取数据
     *
     * @param path 请求路径
     * @throws Exception
     */
    public String get(Context context, String path) throws Exception {
        // Plain GET with no body and no Accept-Encoding header. The response is still unwrapped if
        // the server marks it gzip or deflate.
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        BufferedReader read = null;
        String response = "";
        try {
            conn = NetworkUtil.openConnection(path, context);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(false);// GET 不写请求体
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("GET");

            // Connecting and sending happen inside this call, so connect and read timeouts surface
            // here as exceptions.
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("服务器响应异常: " + responseCode);
            }

            /**
             * 获取响应数据
             */
            InputStream is;

            String encoding = conn.getContentEncoding();

            //处理gzip,deflate压缩格式
            if (encoding != null && -1 != encoding.indexOf("gzip")) {
                is = new GZIPInputStream(conn.getInputStream());
            } else if (encoding != null && -1 != encoding.indexOf("deflate")) {
                is = new InflaterInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            InputStreamReader reader = new InputStreamReader(is);
            read = new BufferedReader(reader, 1024);
            int count = 0;
            char[] b = new char[1024];
            StringBuilder temp = new StringBuilder();
            while ((count = read.read(b)) != -1) {
                temp.append(b, 0, count);
            }
            response = temp.toString();
        } finally {
            if (read != null) {
                read.close();
            }
            if (outStream != null) {
                outStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}

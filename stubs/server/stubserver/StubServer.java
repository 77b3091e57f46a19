/*
 * Stand-in for the app's own server (and a plain stand-in for the ad services the SDKs call), on
 * the JDK's com.sun.net.httpserver. The app sends every request to a literal URL under one of
 * several placeholder hosts; with http.proxyHost/http.proxyPort pointing here (useAsProxy), all of
 * them reach this server, which dispatches on the path only. Requests carry
 * info=URLEncoder.encode(EncryptUtil.encrypt(json)); replies are
 * URLEncoder.encode(EncryptUtil.encrypt(json)), as the app URL-decodes then decrypts them.
 * Every reply is computed from the request and the in-memory State.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.dalmetra.miguo.util.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

    public final State state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Handlers handlers;
    private final AdServices adServices;

    private StubServer(int port, JSONObject data) throws IOException {
        state = new State(data);
        handlers = new Handlers(state);
        adServices = new AdServices(state);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with the data file loaded. */
    public static StubServer start() {
        return start(0);
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port, loadData());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points every http/https host of this JVM at this server, so no request leaves the machine. */
    public StubServer useAsProxy() {
        String p = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on 127.0.0.1:" + s.port());
        // the server's threads are daemons: keep the JVM up until it is killed
        Thread.currentThread().join();
    }

    /**
     * The data file: system property stubserver.data, else stubs/server/data.json under the
     * working directory, else /stubserver/data.json on the class path.
     */
    static JSONObject loadData() throws IOException {
        File f = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
        String text;
        if (f.isFile()) {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } else {
            InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json");
            if (in == null) {
                throw new IOException("data file not found: " + f.getAbsolutePath());
            }
            text = new String(readAll(in), StandardCharsets.UTF_8);
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IOException("bad data file", e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = Request.read(ex);
            Reply reply;
            try {
                synchronized (state) {
                    reply = handlers.dispatch(req);
                    if (reply == null) {
                        reply = adServices.dispatch(req);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.status(500, "error: " + e);
            }
            if (reply == null) {
                System.err.println("stub server: no endpoint for " + req.path);
                reply = Reply.status(404, "no endpoint " + req.path);
            }
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: path, plain parameters (query, form or multipart fields), files, info JSON. */
    static final class Request {
        String path;
        String host;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The decrypted info parameter, or an empty object when there is none. */
        JSONObject info = new JSONObject();

        static Request read(HttpExchange ex) throws IOException {
            Request r = new Request();
            r.path = ex.getRequestURI().getPath();
            r.host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
                    : ex.getRequestHeaders().getFirst("Host");
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type != null && type.startsWith("multipart/form-data")) {
                    String boundary = type.substring(type.indexOf("boundary=") + 9).trim();
                    parseMultipart(body, boundary, r);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), r.params);
                }
            }
            String info = r.params.get("info");
            if (info != null && info.length() > 0) {
                try {
                    r.info = new JSONObject(EncryptUtil.decrypt(info));
                } catch (Exception e) {
                    System.err.println("stub server: undecryptable info on " + r.path);
                }
            }
            return r;
        }

        static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                try {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                } catch (Exception e) {
                    // not form text
                }
            }
        }

        static void parseMultipart(byte[] body, String boundary, Request r) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                // part = [start, next), trimmed of the leading CRLF and the CRLF before next
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4;
                int dataEnd = next - 2 >= dataStart ? next - 2 : dataStart;
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        r.files.put(name, data);
                    } else {
                        r.params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            int skip = key.length() + 3;
            if (i < 0) {
                i = head.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int end = head.indexOf('"', i + skip);
            return end < 0 ? null : head.substring(i + skip, end);
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** A reply: the app's encrypted JSON form, or plain text/HTML for pages and ad services. */
    static final class Reply {
        int code = 200;
        String contentType = "text/plain; charset=utf-8";
        String body;

        static Reply json(JSONObject json) {
            Reply r = new Reply();
            try {
                r.body = URLEncoder.encode(EncryptUtil.encrypt(json.toString()), "utf-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return r;
        }

        static Reply plain(String contentType, String body) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        static Reply status(int code, String text) {
            Reply r = plain("text/plain; charset=utf-8", text);
            r.code = code;
            return r;
        }
    }
}

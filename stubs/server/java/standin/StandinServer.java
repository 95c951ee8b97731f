/*
 * Stand-in server that replaces the app's backend (https://api.example/coin/...) and the crypto
 * exchanges in tests and runs. One Jetty 12 server answers HTTPS and websockets on 127.0.0.1:443
 * and :9443 (stream.binance.com) and dispatches by the Host header; a JVM hosts file sends every
 * host name to it (stubs/hosts) and a trust store accepts its certificate.
 * System properties: standin.keystore (PKCS12, required), standin.storepass (default "standin"),
 * standin.data (default stubs/server/data.json).
 * Tests change its state with POST https://api.example/standin/<op>, or admin(op, json) below.
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import java.util.zip.*;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.*;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.*;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;
import org.json.JSONObject;

public final class StandinServer {
    static final Pattern API = Pattern.compile("/coin/api/\\w+/(\\w+)\\.do"), CHAT_IMG = Pattern.compile("/coin/img/chat/(\\d+)\\.jpg");
    private static Server server;
    private static volatile Backend backend;
    private static volatile Exchanges exchanges;
    private static final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        Answer(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private StandinServer() {}

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void startOnce() {
        if (server != null) return;
        try {
            reset();
            String ks = System.getProperty("standin.keystore");
            if (ks == null) throw new IllegalStateException("set -Dstandin.keystore to the stand-in's PKCS12 key store");
            QueuedThreadPool pool = new QueuedThreadPool();
            pool.setDaemon(true);
            pool.setName("standin");
            Server s = new Server(pool, new ScheduledExecutorScheduler("standin-timer", true), null);
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setKeyStorePath(ks);
            ssl.setKeyStoreType("PKCS12");
            ssl.setKeyStorePassword(System.getProperty("standin.storepass", "standin"));
            HttpConfiguration http = new HttpConfiguration();
            SecureRequestCustomizer secure = new SecureRequestCustomizer();
            secure.setSniHostCheck(false);
            http.addCustomizer(secure);
            for (int port : new int[]{443, 9443}) {
                ServerConnector c = new ServerConnector(s, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(http));
                c.setHost("127.0.0.1");
                c.setPort(port);
                s.addConnector(c);
            }
            WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(s, container -> {
                for (String path : new String[]{"/websocket/v1", "/stream"})
                    container.addMapping(path, (rq, rs, cb) -> {
                        Object feed = exchanges.feed(Request.getServerName(rq), rq.getHttpURI().getPath(), rq.getHttpURI().getQuery());
                        if (feed == null) Response.writeError(rq, rs, cb, 404);
                        return feed;
                    });
            });
            ws.setHandler(new Handler.Abstract() {
                @Override public boolean handle(Request rq, Response rs, Callback cb) throws Exception {
                    Answer a = answer(rq);
                    rs.setStatus(a.status);
                    rs.getHeaders().put(HttpHeader.CONTENT_TYPE, a.type);
                    rs.write(true, ByteBuffer.wrap(a.body), cb);
                    return true;
                }
            });
            s.setHandler(ws);
            try {
                s.start();
            } catch (Exception e) {
                s.stop();
                if (!(e instanceof BindException || e.getCause() instanceof BindException)) throw e;
                System.err.println("standin: ports 443/9443 are taken; using the stand-in server already running there");
            }
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("standin: listening on 127.0.0.1:443 and :9443");
        server.join();
    }

    /** Reloads the data file and forgets all state (users, alarms, alerts, chat). */
    static synchronized void reset() throws Exception {
        Market m = new Market(System.getProperty("standin.data", "stubs/server/data.json"));
        backend = new Backend(m);
        if (exchanges == null) exchanges = new Exchanges(m); else exchanges.m = m;
    }

    /**
     * For tests, from any class loader: POSTs json to https://api.example/standin/op and returns the
     * answer. Ops: version {os?, ver, force_yn, mkt_url, cont}; chat {user_id, user_name?, message |
     * image (Base64)}; voided {purchase_token}; price {exchange, coin, currency, last?, rate?}; reset {}.
     */
    public static String admin(String op, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/standin/" + op).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Answer answer(Request rq) throws Exception {
        String host = Request.getServerName(rq), path = rq.getHttpURI().getPath();
        String body = Content.Source.asString(rq, StandardCharsets.UTF_8);
        Answer a = host.equals("api.example") ? api(path, body) : exchanges.rest(host, rq, path, body);
        return a != null ? a : new Answer(404, "text/plain", ("404 Not Found: " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    static Answer api(String path, String body) throws Exception {
        Matcher img = CHAT_IMG.matcher(path), api = API.matcher(path);
        if (img.matches()) {
            byte[] b = backend.chatImage(Long.parseLong(img.group(1)));
            return b == null ? null : new Answer(200, "image/jpeg", b);
        }
        // Any .png path under /coin/img/ gets a generated 16x16 image of one colour, derived from
        // the path's hash and cached per path, in place of a real icon.
        if (path.startsWith("/coin/img/") && path.endsWith(".png"))
            return new Answer(200, "image/png", placeholders.computeIfAbsent(path, p -> png(0x404040 | p.hashCode() & 0xbfbfbf)));
        boolean admin = path.startsWith("/standin/");
        if (!admin && !api.matches()) return null;
        JSONObject out;
        try {
            JSONObject in = body.isBlank() ? new JSONObject() : new JSONObject(body);
            if (path.equals("/standin/reset")) { reset(); out = new JSONObject(); }
            else out = admin ? backend.admin(path.substring(9), in) : backend.call(api.group(1), in);
            if (out == null) return Exchanges.json(404, new JSONObject().put("RES_CD", "404").put("RES_MSG", "없는 API 입니다: " + path));
            out.put("RES_CD", "000").put("RES_MSG", "정상 처리되었습니다.");
        } catch (Backend.Bad e) {
            out = new JSONObject().put("RES_CD", e.code).put("RES_MSG", e.getMessage());
        } catch (org.json.JSONException e) {
            out = new JSONObject().put("RES_CD", "100").put("RES_MSG", "요청 형식이 올바르지 않습니다.");
        }
        return Exchanges.json(200, out);
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

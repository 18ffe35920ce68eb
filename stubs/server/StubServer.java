// Stand-in for the app's server: HTTP on com.sun.net.httpserver, answers computed from the Store (see API.md).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One API call; answers the envelope's data or throws Fail. */
    public interface Handler {
        Object handle(Req req) throws Fail;
    }

    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Upload {
        public String fileName;
        public byte[] bytes;
    }

    public class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user, or null. */
        public Store.User user() {
            return store.signedIn(get("user_id"), get("token"));
        }

        public Store.User login() throws Fail {
            Store.User u = user();
            if (u == null) throw new Fail(10001, "请先登录");
            return u;
        }

        public Store.Novel novel(String key) throws Fail {
            Store.Novel n = store.novels.get(get(key));
            if (n == null) throw new Fail(10003, "作品不存在");
            return n;
        }

        public Store.Novel ownNovel(String key) throws Fail {
            Store.Novel n = novel(key);
            if (!n.owner.equals(login().id)) throw new Fail(10004, "不是你的作品");
            return n;
        }
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final String baseUrl;
    private final PushServer push;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(System.getProperty("host", "127.0.0.1"), port), 0);
        baseUrl = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
        store.load(read("seed.json").replace("${base}", baseUrl));
        for (String name : new String[]{"cover1", "cover2", "cover3", "cover4", "avatar1", "avatar2", "avatar3", "pic1"}) {
            store.files.put(name + ".png", readBytes("files/" + name + ".png"));
        }
        new BookApi(this).install();
        new UserApi(this).install();
        new EditApi(this).install();
        push = new PushServer(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8900);
        System.out.println("stand-in server at " + start(port).baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        push.stop();
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public PushServer push() {
        return push;
    }

    /** Adds a call (the push stand-in adds its own here). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Keeps an uploaded or generated file and gives its absolute URL. */
    public String saveFile(String fileName, byte[] bytes) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".bin";
        String name = "u" + store.newId() + ext;
        store.files.put(name, bytes);
        return baseUrl + "/files/" + name;
    }

    public byte[] file(String url) {
        return url.startsWith(baseUrl + "/files/") ? store.files.get(url.substring(baseUrl.length() + 7)) : null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] body = store.files.get(path.substring(7));
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                send(ex, body == null ? 404 : 200, type, body == null ? new byte[0] : body);
                return;
            }
            if (path.equals("/")) {             // the 开通VIP page: billing is not rebuilt here
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>开通VIP</title></head>"
                        + "<body><p>VIP服务暂不可用，未发生任何支付。</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such call " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req();
            parse(ex, req);
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (store) {
                    data = h.handle(req);
                }
                answer.put("code", 0);
                answer.put("msg", "ok");
                answer.put("data", data);
            } catch (Fail f) {
                answer.put("code", f.code);
                answer.put("msg", f.getMessage());
                answer.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                            .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(HttpExchange ex, Req req) throws IOException {
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1), req);
        } else {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, byte[] boundary, Req req) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null && fileName != null) {
                Upload u = new Upload();
                u.fileName = fileName;
                u.bytes = part;
                req.files.put(name, u);
            } else if (name != null) {
                req.params.put(name, new String(part, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Reads a file beside this class: stubs/server/ from the working directory, else the class path. */
    static byte[] readBytes(String name) throws IOException {
        Path p = Paths.get(System.getProperty("stub.dir", "stubs/server"), name);
        if (Files.exists(p)) return Files.readAllBytes(p);
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            return readAll(in);
        }
    }

    private static String read(String name) throws IOException {
        return new String(readBytes(name), StandardCharsets.UTF_8);
    }
}

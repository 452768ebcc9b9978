package com.gardetor.loan.server;

import com.gardetor.loan.AppConfig;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's own loan server, which can't be had: a small JDK HttpServer on this machine
 * (loopback, port AppConfig.PORT) that answers the URLs NetManager.getUrl builds
 * ("/service_name/func_id") from its seed file (stubs/server/seed.json) and records what it is sent.
 * Run alone: java -cp target/classes:target/test-classes:android-all.jar com.gardetor.loan.server.LoanServer [seed.json] [port]
 */
public class LoanServer {

    /** One request as the server read it. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<String, String>();
        public Headers headers;
        public byte[] raw;
        public JSONObject body;
        /** The "data" part of a POST body, or the GET "data" query parameter. */
        public JSONObject data;
    }

    /** Answers a call with a JSONObject (sent as JSON), a String (sent as HTML) or byte[] (a file). */
    public interface Api {
        Object handle(Call call) throws Exception;
    }

    public final JSONObject seed;
    /** Where uploaded and served files live (/files/NAME). */
    public final File filesDir;
    private final File seedDir;
    private final HttpServer http;
    private final Map<String, Api> routes = new ConcurrentHashMap<String, Api>();
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<String, List<JSONObject>>();

    public LoanServer(File seedFile, int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        seedDir = seedFile.getAbsoluteFile().getParentFile();
        filesDir = Files.createTempDirectory("loan-server").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        registerLoanApi();
        AccountApi.register(this);
        WebApi.register(this);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        new LoanServer(new File(args.length > 0 ? args[0] : "stubs/server/seed.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(AppConfig.PORT));
        System.out.println("loan server on http://localhost:" + (args.length > 1 ? args[1] : AppConfig.PORT));
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Api api) {
        routes.put(path, api);
    }

    public void store(String kind, JSONObject record) {
        stored(kind).add(record);
    }

    /** What was recorded under kind, oldest first. */
    public List<JSONObject> stored(String kind) {
        List<JSONObject> list = records.get(kind);
        if (list == null) {
            records.putIfAbsent(kind, Collections.synchronizedList(new ArrayList<JSONObject>()));
            list = records.get(kind);
        }
        return list;
    }

    private void registerLoanApi() {
        // Service lists by type: 1 main tabs, 3 the "my" page. An unknown type is an error.
        route("/loan_service/11", c -> {
            JSONArray list = seed.getJSONObject("service_lists").getJSONArray(String.valueOf(c.data.getInt("type")));
            return new JSONObject().put("list", list);
        });
        route("/loan_service/1000", c -> record("click", c.data));
        route("/loan_mall_service/8", c -> seed.getJSONObject("mall"));
        route("/loan_mall_service/4", c -> record("orders", c.data));
        route("/loan_utils/7", c -> new JSONObject().put("time_stamp", System.currentTimeMillis())
                .put("adlist", seed.getJSONArray("ads")));
        route("/callback/", c -> record("callback", new JSONObject().put("method", c.method).put("path", c.path)
                .put("body", c.body)));
        // Uploaded files first, then the seed's own files (stubs/server/files).
        route("/files/", c -> {
            File f = new File(filesDir, new File(c.path).getName());
            return Files.readAllBytes((f.exists() ? f : new File(seedDir, "files/" + f.getName())).toPath());
        });
    }

    private JSONObject record(String kind, JSONObject what) throws Exception {
        store(kind, what);
        return new JSONObject().put("status", 1);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            Call c = read(ex);
            Api api = routes.get(c.path);
            if (api == null) {
                // A route ending in "/" takes every path below it.
                for (Map.Entry<String, Api> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && c.path.startsWith(e.getKey())) {
                        api = e.getValue();
                    }
                }
            }
            if (api == null) {
                code = 404;
                reply = new JSONObject().put("error", "no such url: " + c.path);
            } else {
                reply = api.handle(c);
            }
        } catch (Exception e) {
            code = 500;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (reply instanceof String && code == 200) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Call read(HttpExchange ex) throws Exception {
        Call c = new Call();
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath();
        c.headers = ex.getRequestHeaders();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                c.query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        c.raw = buf.toByteArray();
        String text = new String(c.raw, StandardCharsets.UTF_8).trim();
        c.body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        c.data = c.body.optJSONObject("data");
        if (c.data == null && c.query.containsKey("data")) {
            c.data = new JSONObject(c.query.get("data"));
        }
        if (c.data == null) {
            c.data = new JSONObject();
        }
        return c;
    }
}

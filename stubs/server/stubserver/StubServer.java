/*
 * Stand-in for the dating site's HTTP server (the site's real API can't be had here): a small
 * working replacement on 127.0.0.1 at a free port, built on the JDK's HttpServer and Gson. It
 * serves every endpoint that the app calls (network/SelnevanApiInterface.java) with in-memory
 * state doing the real work (Site.java): accounts, session cookie, registration with the word
 * puzzle and SMS codes, profiles, avatars, search with match values, favourites, spam marks,
 * flowers, messages with read state, census, privacy, e-mail, push tokens, account deletion.
 * Every reply is computed from that state and the request. It starts with the seed members of
 * seed.json. The SMS texts that would be sent are printed on stdout. Tests can hold back or fail
 * the requests for a path, as a slow or failing site would.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Site site;
    private final Set<String> held = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private int heldUnanswered;

    private StubServer(HttpServer http, Site site) {
        this.http = http;
        this.site = site;
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static StubServer start() throws IOException {
        Site site = new Site();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            site.loadSeed(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubServer server = new StubServer(http, site);
        http.createContext("/", server::handle);
        // one thread a request, so that a held request keeps no other one waiting
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        System.out.println("stub server at " + server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code that would be texted to that phone (null if none). */
    public String smsCode(String phone) {
        synchronized (site) {
            Site.Sms sms = site.sms.get(Site.phone(phone));
            return sms == null ? null : sms.code;
        }
    }

    /** The answer (the hidden letters in order) of the word puzzle issued with that token. */
    public String poetAnswer(String poetToken) {
        synchronized (site) {
            return site.poets.get(poetToken);
        }
    }

    /** State of a member (a deleted one only when no live member has that name; null if none). */
    public Member member(String username) {
        synchronized (site) {
            Member member = site.byName(username, false);
            return member != null ? member : site.byName(username, true);
        }
    }

    public Member addMember(String username, String password, long sex0, long sex1, long area, long age) {
        synchronized (site) {
            return site.addMember(username, password, sex0, sex1, area, age);
        }
    }

    /** As if `from` wrote to `to` through the site. */
    public void sendMessage(Member from, Member to, String text) {
        synchronized (site) {
            site.addMessage(from, to, "", text, 0);
        }
    }

    /** The version code that /user/dashboard announces (the seed's value at start). */
    public void setAndroidUpdateVersionCode(long versionCode) {
        synchronized (site) {
            site.androidUpdateVersionCode = versionCode;
        }
    }

    /** Until release(path), requests for that path wait unanswered, so that a test can let replies cross. */
    public synchronized void hold(String path) {
        held.add(path);
    }

    /** Lets the held requests for that path go on and waits until they have been answered. */
    public synchronized void release(String path) throws InterruptedException {
        held.remove(path);
        notifyAll();
        while (heldUnanswered > 0) {
            wait();
        }
    }

    /** While on, requests for that path are answered with status 500, as by a failing site. */
    public synchronized void fail(String path, boolean on) {
        if (on) {
            failing.add(path);
        } else {
            failing.remove(path);
        }
    }

    /** Waits while the path is held; true if it was. */
    private synchronized boolean awaitRelease(String path) throws InterruptedException {
        if (!held.contains(path)) {
            return false;
        }
        heldUnanswered++;
        while (held.contains(path)) {
            wait();
        }
        return true;
    }

    private synchronized void answered() {
        heldUnanswered--;
        notifyAll();
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean wasHeld = false;
        try {
            wasHeld = awaitRelease(exchange.getRequestURI().getPath());
            synchronized (this) {
                if (failing.contains(exchange.getRequestURI().getPath())) {
                    exchange.sendResponseHeaders(500, -1);
                    return;
                }
            }
            Req req = new Req(exchange);
            int status = 200;
            byte[] body;
            String type = "application/json; charset=utf-8";
            synchronized (site) {
                req.me = site.session(req.sid);
                if (req.path.startsWith("/avatar/")) {
                    body = site.avatar(req.path);
                    type = imageType(body);
                } else {
                    Object reply = site.route(req);
                    body = reply == null ? null : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                status = 404;
                type = "application/json; charset=utf-8";
                body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
            if (req.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", req.setCookie);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } catch (InterruptedException e) {
            exchange.sendResponseHeaders(503, -1);
        } finally {
            exchange.close();
            if (wasHeld) {
                answered();
            }
        }
    }

    private static String imageType(byte[] image) {
        if (image == null || image.length < 4) {
            return "application/octet-stream";
        }
        if ((image[0] & 0xff) == 0x89 && image[1] == 'P') {
            return "image/png";
        }
        if ((image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (image[0] == 'G' && image[1] == 'I' && image[2] == 'F') {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    /** One request: query and form fields (repeated keys kept in order), uploaded files, cookie. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String sid;
        Member me;
        String setCookie;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                if (boundary.find()) {
                    parseMultipart(body, boundary.group(1));
                }
            }
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("SID") && !pair[1].isEmpty()) {
                        sid = pair[1];
                    }
                }
            }
        }

        String str(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> list(String key) {
            List<String> values = params.get(key);
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** The number in that field; null when absent or not a number. */
        Long num(String key) {
            return Site.parse(str(key));
        }

        List<Long> nums(String key) {
            List<Long> numbers = new ArrayList<>();
            for (String value : list(key)) {
                Long number = Site.parse(value);
                if (number != null) {
                    numbers.add(number);
                }
            }
            return numbers;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        private void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                add(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int contentStart = indexOf(body, headersEnd, start);
                if (next < 0 || contentStart < 0 || contentStart > next) {
                    return;
                }
                String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, contentStart + 4, next - 2);
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) {
                        files.put(name.group(1), content);
                    } else {
                        add(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}

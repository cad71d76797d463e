// Stand-in for the app's backend server (HTTP on port 80, socket on port 9090), which can't be had.
// Core: start, reset, address choice, routing, request parameters, multipart, JSON out, files.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * {@link #start()} once (repeated calls do nothing), {@link #reset()} between tests, or run
 * {@link #main} for a standalone backend. Binds to the address in -Dstandin.ip if set, else to
 * the one www.platform.example resolves to in this JVM.
 */
public final class Backend {
    public static final String HOST = "www.platform.example";
    public static final String BASE = "http://" + HOST + ":80";
    static final String W = "/GamePlatform-Wap", M = "/GamePlatform-MediaData";
    /** One lock for all state: HTTP handlers and socket messages run under it. */
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String RUNNING = "standin.backend.reset";
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static volatile State state;
    private static InetAddress address;
    private static boolean started;

    interface Route {
        /** Returns a JsonElement (sent as JSON), a File, or null (404). */
        Object handle(Req r) throws Exception;
    }

    /** Bytes served with a content type. */
    record File(byte[] data, String type) {
    }

    record Part(String fileName, byte[] data) {
    }

    static {
        Users.routes();
        Friends.routes();
        Photos.routes();
        Constellations.routes();
        Support.routes();
        Chat.routes();
    }

    private Backend() {
    }

    static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    public static synchronized void start() {
        // A second class loader (another Robolectric sandbox) finds the one already running.
        if (started || System.getProperties().get(RUNNING) != null) {
            return;
        }
        try {
            String ip = System.getProperty("standin.ip");
            InetAddress addr = InetAddress.getByName(ip != null && !ip.isEmpty() ? ip : HOST);
            address = addr;
            reset();
            HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
            http.createContext("/", Backend::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(http::start); // its dispatcher thread inherits daemon
            starter.setDaemon(true);
            starter.start();
            starter.join();
            SocketHub.start(addr);
            started = true;
            System.getProperties().put(RUNNING, (Runnable) Backend::reset);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in backend can't start (set -Dstandin.ip?)", e);
        }
    }

    /** Forgets everything the app sent and reloads the reference data. */
    public static void reset() {
        Object other = System.getProperties().get(RUNNING);
        if (!started && other != null) {
            ((Runnable) other).run();
            return;
        }
        synchronized (LOCK) {
            state = new State();
            Support.files(state);
        }
    }

    /** The current state, for tests that check what the app stored. */
    public static State state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in backend on " + address + ", HTTP port 80, socket port 9090");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Object out;
            int status = 200;
            try {
                Req r = new Req(ex);
                Route route = ROUTES.get(ex.getRequestURI().getPath());
                synchronized (LOCK) {
                    state.addresses.add(ex.getRequestURI().toString());
                    out = route != null ? route.handle(r) : state.files.get(ex.getRequestURI().getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = null;
                status = 500;
            }
            byte[] body;
            if (out instanceof JsonElement) {
                body = GSON.toJson((JsonElement) out).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            } else if (out instanceof File) {
                body = ((File) out).data();
                ex.getResponseHeaders().set("Content-Type", ((File) out).type());
            } else {
                status = status == 200 ? 404 : status;
                body = (status == 404 ? "not found" : "error").getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
            }
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    /** A request's parameters (query string and form merged) and uploaded files. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) {
                    multipart(body, "--" + m.group(1));
                }
            }
        }

        private void form(String s) {
            if (s == null) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                String k = eq < 0 ? pair : pair.substring(0, eq);
                p.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** The app's format: --boundary, headers, blank line, data, CRLF CRLF, --boundary--. */
        private void multipart(byte[] body, String delim) {
            String b = new String(body, ISO_8859_1);
            int i = b.indexOf(delim);
            while (i >= 0 && !b.startsWith("--", i + delim.length())) {
                int head = b.indexOf("\r\n\r\n", i);
                int next = head < 0 ? -1 : b.indexOf("\r\n" + delim, head + 4);
                if (next < 0) {
                    return;
                }
                int end = next;
                if (b.startsWith("\r\n", end - 2) && end - 2 >= head + 4) {
                    end -= 2; // the extra CRLF the app writes after the data
                }
                String headers = b.substring(i, head);
                String name = attr(headers, "name"), fileName = attr(headers, "filename");
                byte[] data = Arrays.copyOfRange(body, head + 4, end);
                if (fileName != null) {
                    files.put(name, new Part(fileName, data));
                } else if (name != null) {
                    p.put(name, new String(data, UTF_8));
                }
                i = next + 2;
            }
        }

        private static String attr(String headers, String key) {
            Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        String s(String k) {
            return p.get(k);
        }

        int i(String k, int dflt) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(p.get(k).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** A value the app URL-encodes twice (server.md §1.3), decoded once more. */
        String text(String k) {
            String v = p.get(k);
            return v == null ? null : decode(v);
        }

        /** The user named by userId, if passwd is absent or matches the token given at login. */
        State.User user() {
            State.User u = state.users.get(i("userId", -1));
            String pw = p.get("passwd");
            return u == null || (pw != null && !pw.equals(u.passwd)) ? null : u;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    static JsonObject result(int code) {
        return json("result", code);
    }

    /** Address prefix N of all!queryUrl, as a path: M + the data file's directory. */
    static String media(int type) {
        return M + "/" + state.data.getAsJsonObject("media").get(String.valueOf(type)).getAsString();
    }

    static File file(byte[] data, String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "amr" -> "audio/amr";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        return new File(data, type);
    }

    /** A plain placeholder picture: one solid colour. */
    static byte[] png(int w, int h, String color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return encode(img, "png");
    }

    static byte[] encode(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

// Stand-in for the app's backend server, which can't be had: address prefixes, notices, ads,
// platform version and update APK, games and their files, feedback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Backend.json;
import static standin.Backend.result;
import static standin.Backend.route;
import static standin.Backend.state;

final class Support {
    static final String GAMES = Backend.M + "/game/package/";
    static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi"};

    private Support() {
    }

    static void routes() {
        String s = Backend.W + "/support/all!";
        route(s + "queryUrl.action", r -> state().data.getAsJsonObject("media").has(String.valueOf(r.i("mediaType", -1)))
                ? json("mediaType", r.i("mediaType", -1), "mediaUrl", Backend.BASE + Backend.media(r.i("mediaType", -1)))
                : result(5));
        route(s + "notice.action", r -> json("list", without(state().data.getAsJsonArray("notices"), "color")));
        route(s + "adv.action", r -> {
            JsonArray list = without(state().data.getAsJsonArray("ads"), "color");
            for (JsonElement e : list) {
                for (String d : DENSITIES) {
                    e.getAsJsonObject().add(d + "Img", e.getAsJsonObject().get("img"));
                }
                e.getAsJsonObject().remove("img");
            }
            return json("list", list);
        });
        route(Backend.W + "/user/game!getPlatform.action", r -> {
            JsonObject media = without(state().data.getAsJsonObject("platform"), "file", "package");
            media.addProperty("url", Backend.BASE + Backend.M + "/" + state().data.getAsJsonObject("platform").get("file").getAsString());
            return json("media", media);
        });
        route(Backend.W + "/user/game!gameList.action", Support::games);
        route(Backend.M + "/game/downloadGame.action", r -> {
            JsonObject g = game(r.i("gameId", -1));
            if (g == null) {
                return null;
            }
            g.addProperty("downTotal", g.get("downTotal").getAsInt() + 1);
            return state().files.get(GAMES + g.get("exec").getAsString() + ".apk");
        });
        route(Backend.W + "/user/user!submitBug.action", Support::feedback);
    }

    /** Copies of the data file's objects without the keys that only make its files. */
    private static JsonArray without(JsonArray a, String... keys) {
        JsonArray out = new JsonArray();
        a.forEach(e -> out.add(without(e.getAsJsonObject(), keys)));
        return out;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject out = o.deepCopy();
        for (String k : keys) {
            out.remove(k);
        }
        return out;
    }

    private static JsonObject game(int id) {
        for (JsonElement e : state().data.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("gameId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Games of the gameType asked for (1 native apps, 2 web games), paged by offset and maxResult. */
    private static Object games(Backend.Req r) {
        JsonArray list = new JsonArray();
        int type = r.i("gameType", -1);
        int skip = r.i("offset", 0), max = r.i("maxResult", 10);
        for (JsonElement e : state().data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (type == -1 || g.get("gameType").getAsInt() == type) {
                if (skip-- <= 0 && list.size() < max) {
                    JsonObject out = without(g, "color");
                    out.addProperty("size", state().files.get(GAMES + g.get("exec").getAsString() + ".apk").data().length);
                    list.add(out);
                }
            }
        }
        return json("list", list);
    }

    private static Object feedback(Backend.Req r) {
        String content = r.text("content");
        if (!state().users.containsKey(r.i("userId", -1))) {
            return result(4);
        }
        if (content == null || content.isBlank()) {
            return result(5);
        }
        state().feedback.add(json("userId", r.i("userId", -1), "content", content, "time", State.TIME.format(LocalDateTime.now())));
        return result(0);
    }

    /** Each notice once per user, as an announcement (type 1) on its push connection. */
    static void announce(int userId) {
        for (JsonElement e : state().data.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (state().announced.add(userId + ":" + n.get("noticeId").getAsInt())) {
                SocketHub.push(userId, json("optType", 67, "msg", json("userId", 0, "friId", userId, "content", n.get("title"),
                        "sendTime", State.TIME.format(LocalDateTime.now()), "title", "公告", "notificatioType", 1)));
            }
        }
    }

    /** The files the data file names: ad, notice and game pictures, game packages, the update APK. */
    static void files(State s) {
        int[] adWidths = {480, 720, 1080};
        for (JsonElement e : s.data.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            for (int i = 0; i < 3; i++) {
                put(s, Backend.media(1) + DENSITIES[i] + "/" + a.get("img").getAsString(),
                        Backend.png(adWidths[i], adWidths[i] / 4, a.get("color").getAsString()));
            }
        }
        for (JsonElement e : s.data.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            put(s, Backend.media(10) + n.get("img").getAsString(), Backend.png(400, 300, n.get("color").getAsString()));
        }
        for (JsonElement e : s.data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            String color = g.get("color").getAsString();
            put(s, GAMES + g.get("bicon").getAsString(), Backend.png(96, 96, color));
            put(s, GAMES + g.get("sicon").getAsString(), Backend.png(48, 48, color));
            for (int i = 0; i < 3; i++) {
                put(s, GAMES + DENSITIES[i] + "/" + g.get(DENSITIES[i] + "Img").getAsString(),
                        Backend.png(adWidths[i] / 2, adWidths[i] * 5 / 6, color));
            }
            put(s, GAMES + g.get("exec").getAsString() + ".apk", apk(g.get("exec").getAsString(), g.get("version").getAsString()));
        }
        JsonObject p = s.data.getAsJsonObject("platform");
        put(s, Backend.M + "/" + p.get("file").getAsString(), apk(p.get("package").getAsString(), p.get("version").getAsString()));
    }

    private static void put(State s, String path, byte[] data) {
        s.files.put(path, Backend.file(data, path));
    }

    /** A package file naming the package and its version (nothing here installs it). */
    private static byte[] apk(String pkg, String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("standin.txt"));
            zip.write(("package=" + pkg + "\nversionName=" + version + "\n").getBytes(UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

// Stand-in for the app's backend server, which can't be had: accounts, profiles, cities, positions.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;

import static standin.Backend.json;
import static standin.Backend.result;
import static standin.Backend.route;
import static standin.Backend.state;

final class Users {
    /** How far user!query looks for people, in metres. */
    static final int NEAR = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Users() {
    }

    static void routes() {
        String u = Backend.W + "/user/user!";
        route(u + "applogin.action", Users::login);
        route(u + "regist.action", Users::register);
        route(u + "personMsg.action", Users::load);
        route(u + "loadUser.action", Users::load);
        route(u + "queryProvince.action", r -> json("list", provinces()));
        route(u + "queryCity.action", r -> json("list", cities(r.i("provinceId", -1), -1)));
        route(u + "userCity.action", Users::city);
        route(u + "updateUser.action", Users::update);
        route(Backend.M + "/user/user!updateHead.action", Users::head);
        route(Backend.M + "/user/user!query.action", Users::nearby);
    }

    /** The user object the app parses (UserEntityParse), without the secrets. */
    static JsonObject pub(State.User u) {
        return Backend.GSON.toJsonTree(u).getAsJsonObject();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject loggedIn(State.User u) {
        JsonObject user = pub(u);
        user.addProperty("passwd", u.passwd);
        return json("result", 0, "user", user);
    }

    /** account+passwd from the login screen, or id+passwd (the saved token) from auto-login. */
    private static Object login(Backend.Req r) {
        String pw = r.s("passwd");
        State.User u;
        if (r.s("id") != null) {
            u = state().users.get(r.i("id", -1));
            if (u == null) {
                return result(4);
            }
            return u.passwd.equals(pw) ? loggedIn(u) : result(3);
        }
        String account = r.s("account");
        if (empty(account) || empty(pw)) {
            return result(5);
        }
        u = state().users.values().stream().filter(x -> x.account.equals(account.trim())).findFirst().orElse(null);
        if (u == null) {
            return result(4);
        }
        return u.password.equals(pw) ? loggedIn(u) : result(3);
    }

    private static Object register(Backend.Req r) {
        State s = state();
        String account = r.s("user.account"), pw = r.s("user.passwd"), sex = r.s("user.sex");
        String nickname = r.text("user.nickname");
        if (empty(account) || empty(pw) || empty(nickname) || !("M".equals(sex) || "F".equals(sex))) {
            return result(5);
        }
        if (pw.length() < 6 || pw.length() > 20) {
            return result(3);
        }
        if (s.users.values().stream().anyMatch(x -> x.account.equals(account.trim()))) {
            return result(2);
        }
        if (s.byNickname(nickname.trim()) != null) {
            return result(1);
        }
        State.User u = new State.User();
        u.userId = s.nextUser++;
        u.account = account.trim();
        u.nickname = nickname.trim();
        u.sex = sex;
        u.password = pw;
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(62)));
        }
        u.passwd = token.toString();
        u.birthday = s.data.get("defaultBirthday").getAsString();
        u.constellationId = Constellations.of(u.birthday);
        u.registtime = State.TIME.format(LocalDateTime.now());
        s.users.put(u.userId, u);
        return loggedIn(u);
    }

    private static Object load(Backend.Req r) {
        State.User u = state().users.get(r.i("userId", -1));
        return u == null ? result(4) : json("user", pub(u));
    }

    private static JsonArray provinces() {
        JsonArray out = new JsonArray();
        for (JsonElement e : state().data.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            out.add(json("provinceId", p.get("provinceId"), "name", p.get("name")));
        }
        return out;
    }

    /** A province's cities; cityId is provinceId*100+cityIndex. cityId -1 means all. */
    private static JsonArray cities(int provinceId, int cityId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state().data.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("provinceId").getAsInt() != provinceId) {
                continue;
            }
            JsonArray names = p.getAsJsonArray("cities");
            for (int i = 0; i < names.size(); i++) {
                int id = provinceId * 100 + i + 1;
                if (cityId == -1 || cityId == id) {
                    out.add(json("cityId", id, "cityIndex", i + 1, "provinceId", provinceId, "name", names.get(i)));
                }
            }
        }
        return out;
    }

    private static Object city(Backend.Req r) {
        JsonArray found = cities(r.i("provinceId", -1), r.i("cityId", -2));
        return found.isEmpty() ? result(5) : json("city", found.get(0));
    }

    private static Object update(Backend.Req r) {
        State.User u = r.user();
        if (u == null) {
            return result(1);
        }
        String nickname = r.text("nickname");
        if (nickname != null) {
            nickname = nickname.trim();
            State.User other = state().byNickname(nickname);
            if (nickname.isEmpty()) {
                return result(1);
            }
            if (other != null && other != u) {
                return result(2);
            }
        }
        String birthday = null;
        if (r.s("birthday") != null) {
            try {
                birthday = LocalDate.parse(r.s("birthday"), DateTimeFormatter.ofPattern("y-M-d")).toString();
            } catch (RuntimeException e) {
                return result(1);
            }
        }
        if (nickname != null) {
            u.nickname = nickname;
        }
        if (birthday != null) {
            u.birthday = birthday;
        }
        if ("M".equals(r.s("sex")) || "F".equals(r.s("sex"))) {
            u.sex = r.s("sex");
        }
        if (r.s("provinceId") != null) {
            u.provinceId = r.i("provinceId", -1);
        }
        if (r.s("cityId") != null) {
            u.cityId = r.i("cityId", -1);
        }
        if (r.i("constellationId", -1) >= 1 && r.i("constellationId", -1) <= 12) {
            u.constellationId = r.i("constellationId", -1);
        }
        u.bloodtype = r.s("bloodtype") != null ? r.text("bloodtype") : u.bloodtype;
        u.hobby = r.s("hobby") != null ? r.text("hobby") : u.hobby;
        u.qq = r.s("qq") != null ? r.text("qq") : u.qq;
        u.weibo = r.s("weibo") != null ? r.text("weibo") : u.weibo;
        Friends.news(u, 2, "更新了个人资料", null);
        return json("result", 0, "user", pub(u));
    }

    /** Multipart part "headfile"; served at prefix 5 + userId/ + its file name. */
    private static Object head(Backend.Req r) {
        State.User u = r.user();
        Backend.Part f = r.files.get("headfile");
        if (u == null || f == null) {
            return result(1);
        }
        state().files.put(Backend.media(5) + u.userId + "/" + f.fileName(), Backend.file(f.data(), f.fileName()));
        u.userhead = f.fileName();
        return json("result", 0, "headfileFileName", f.fileName());
    }

    /** optType 1 on the position connection: keep the position, answer with the current head. */
    static void position(SocketHub.Conn conn, JsonObject o) {
        State.User u = state().users.get(o.has("userId") ? o.get("userId").getAsInt() : -1);
        if (u == null) {
            return;
        }
        if (o.has("latitude") && o.has("longitude")) {
            u.latitude = o.get("latitude").getAsDouble();
            u.longitude = o.get("longitude").getAsDouble();
        }
        conn.send(json("userId", u.userId, "userhead", u.userhead));
    }

    /** People with a known position within NEAR metres of the one given, nearest first. */
    private static Object nearby(Backend.Req r) {
        JsonArray list = new JsonArray();
        State.User me = state().users.get(r.i("userId", -1));
        double lat = r.d("latitude"), lon = r.d("longitude");
        if (me != null && (lat != 0 || lon != 0)) {
            me.latitude = lat;
            me.longitude = lon;
        }
        state().users.values().stream()
                .filter(u -> u != me && u.latitude != null && metres(lat, lon, u) <= NEAR)
                .sorted(Comparator.comparingInt(u -> metres(lat, lon, u)))
                .limit(50)
                .forEach(u -> list.add(json("userId", u.userId, "nickName", u.nickname, "userhead", u.userhead,
                        "sex", u.sex, "away", metres(lat, lon, u), "isFri", me == null ? 1 : Friends.isFri(me.userId, u.userId),
                        "latitude", u.latitude, "longitude", u.longitude)));
        return json("list", list);
    }

    private static int metres(double lat, double lon, State.User u) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(u.latitude);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(u.longitude - lon) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }
}

// Stand-in for the app's backend server, which can't be had: horoscopes and constellation pairing.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;

import static standin.Backend.json;
import static standin.Backend.result;
import static standin.Backend.route;
import static standin.Backend.state;

final class Constellations {
    private Constellations() {
    }

    static void routes() {
        String m = Backend.W + "/user/matchingResult!";
        route(Backend.W + "/user/user!allConstell.action", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state().data.getAsJsonArray("constellations")) {
                list.add(json("constellationId", e.getAsJsonObject().get("constellationId"), "name", e.getAsJsonObject().get("name")));
            }
            return json("list", list);
        });
        route(m + "personConstellation.action", Constellations::person);
        route(m + "friendCouple.action", Constellations::couple);
        route(m + "queryConstellationGame.action", r -> sign(r.i("gConstellationId", -1)) == null || sign(r.i("sConstellationId", -1)) == null
                ? result(5) : json("constellationGame", game(r.i("gConstellationId", -1), r.i("sConstellationId", -1), null)));
        route(m + "queryCoupleRecommendList.action", Constellations::recommend);
    }

    static JsonObject sign(int id) {
        for (JsonElement e : state().data.getAsJsonArray("constellations")) {
            if (e.getAsJsonObject().get("constellationId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The sign of a yyyy-MM-dd birthday, by the startDay/endDay (MM-dd) ranges of the data file. */
    static Integer of(String birthday) {
        String day = birthday.substring(5);
        for (JsonElement e : state().data.getAsJsonArray("constellations")) {
            JsonObject c = e.getAsJsonObject();
            String start = c.get("startDay").getAsString(), end = c.get("endDay").getAsString();
            boolean in = start.compareTo(end) <= 0 ? day.compareTo(start) >= 0 && day.compareTo(end) <= 0
                    : day.compareTo(start) >= 0 || day.compareTo(end) <= 0;
            if (in) {
                return c.get("constellationId").getAsInt();
            }
        }
        return null;
    }

    /** Stars 1-5: same element (fire 1 5 9, earth 2 6 10, air 3 7 11, water 4 8 12) 5, fire-air or earth-water 4, else 2. */
    static int harmony(int a, int b) {
        int ea = (a - 1) % 4, eb = (b - 1) % 4;
        return ea == eb ? 5 : ea % 2 == eb % 2 ? 4 : 2;
    }

    /** Today's horoscope of one sign; couple names the signs of its element. */
    private static Object person(Backend.Req r) {
        int id = r.i("constellationId", -1);
        JsonObject c = sign(id);
        if (c == null) {
            return result(5);
        }
        StringBuilder couple = new StringBuilder();
        for (int other = 1; other <= 12; other++) {
            if (other != id && harmony(id, other) == 5) {
                couple.append(couple.length() > 0 ? " " : "").append(sign(other).get("name").getAsString());
            }
        }
        JsonObject out = c.deepCopy();
        out.addProperty("couple", couple.toString());
        return json("constellation", out);
    }

    /** A pairing of sign g with sign s; place and token are those of s. */
    private static JsonObject game(int g, int s, String sex) {
        int h = harmony(g, s);
        return json("id", (g - 1) * 12 + s, "primaryId", g, "secondaryId", s, "harmony", h, "love", h * 20, "sex", sex,
                "place", sign(s).get("place"), "token", sign(s).get("token"),
                "primaryName", sign(g).get("name"), "secondaryName", sign(s).get("name"));
    }

    /** Pairing with the user who has the nickname typed. */
    private static Object couple(Backend.Req r) {
        State.User me = state().users.get(r.i("userId", -1));
        State.User other = r.s("nickname") == null ? null : state().byNickname(r.s("nickname").trim());
        if (me == null || other == null) {
            return result(4);
        }
        if (me.constellationId == null || other.constellationId == null) {
            return result(5);
        }
        return json("result", 0, "constellationGame", game(me.constellationId, other.constellationId, other.sex));
    }

    /** Users of the other sex, not yet friends, whose sign pairs with 4 stars or more; best first. */
    private static Object recommend(Backend.Req r) {
        JsonArray list = new JsonArray();
        int me = r.i("userId", -1), sign = r.i("constellationId", -1);
        String sex = r.s("sex");
        if (sign(sign) != null) {
            state().users.values().stream()
                    .filter(u -> u.userId != me && !u.sex.equals(sex) && u.constellationId != null
                            && !state().friends(me).contains(u.userId) && harmony(sign, u.constellationId) >= 4)
                    .sorted(Comparator.comparingInt((State.User u) -> -harmony(sign, u.constellationId)).thenComparingInt(u -> u.userId))
                    .limit(9).forEach(u -> list.add(Users.pub(u)));
        }
        return json("list", list);
    }
}

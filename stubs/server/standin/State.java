// Stand-in for the app's backend server, which can't be had: everything it holds, in memory.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Reference data from data.json plus what the app has sent since the last reset. */
public final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Reference data (constellations, provinces, games, notices, ads, platform version). */
    public final JsonObject data;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Each user's friends and blacklist (one-sided: moving a friend to the blacklist is mine). */
    public final Map<Integer, Set<Integer>> friends = new HashMap<>(), blacklist = new HashMap<>();
    public final List<SysMsg> sysMsgs = new ArrayList<>();
    public final Map<Integer, Photo> photos = new LinkedHashMap<>();
    /** Served files by URL path: generated reference files and everything uploaded. */
    public final Map<String, Backend.File> files = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>(), reports = new ArrayList<>();
    /** The address (path and query) of each HTTP request, as a server's access log keeps it. */
    public final List<String> addresses = new CopyOnWriteArrayList<>();
    /** Chat messages (the app's msg objects) kept for a receiver until it asks (optType 11). */
    public final List<JsonObject> pending = new ArrayList<>();
    /** userId:noticeId of the notices already pushed to a user. */
    public final Set<String> announced = new HashSet<>();
    /** Socket connections registered per user: chat (optType 8) and push (optType 67). */
    public final Map<Integer, SocketHub.Conn> chat = new HashMap<>(), push = new HashMap<>();
    int nextUser = 1, nextMsg = 1, nextPhoto = 1;

    State() {
        try {
            data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/standin/data.json"), UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("run from the project's root: stubs/server/standin/data.json", e);
        }
    }

    /** A registered user; Gson writes the public fields as the app's user object (no secrets). */
    public static final class User {
        public int userId;
        public String account, nickname, sex, birthday, userhead, hobby, bloodtype, qq, weibo, registtime;
        public Integer constellationId, provinceId, cityId;
        public Double latitude, longitude;
        /** The password typed at registration, and the URL-safe token returned as passwd. */
        public transient String password, passwd;
    }

    /** A system message of one user (user!sysMsg): 1 request, 2 friend news, 3 text, 4/5 photo news. */
    public static final class SysMsg {
        public int msgId, owner, msgType, fromId;
        public Integer photoId;
        public String content;
        public LocalDateTime createTime = LocalDateTime.now();
        public boolean viewed;
    }

    public static final class Photo {
        public int photoId, userId;
        public String src, srcth;
        public LocalDateTime uploadTime = LocalDateTime.now();
        public final Set<Integer> praisers = new HashSet<>();
    }

    Set<Integer> friends(int userId) {
        return friends.computeIfAbsent(userId, k -> new HashSet<>());
    }

    Set<Integer> blacklist(int userId) {
        return blacklist.computeIfAbsent(userId, k -> new HashSet<>());
    }

    User byNickname(String nickname) {
        return users.values().stream().filter(u -> u.nickname.equals(nickname)).findFirst().orElse(null);
    }
}

// Stand-in for the app's backend server, which can't be had: friends, requests, blacklist, system messages.
package standin;

import com.google.gson.JsonArray;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Function;

import static standin.Backend.json;
import static standin.Backend.result;
import static standin.Backend.route;
import static standin.Backend.state;

final class Friends {
    private Friends() {
    }

    static void routes() {
        String f = Backend.W + "/user/friend!";
        route(f + "allfri.action", r -> users(state().friends(r.i("userId", -1))));
        route(f + "blacklist.action", r -> users(state().blacklist(r.i("userId", -1))));
        route(f + "addfri.action", Friends::add);
        route(f + "sayyes.action", r -> answer(r, true));
        route(f + "sayno.action", r -> answer(r, false));
        route(f + "addBlacklist.action", r -> move(r, state()::friends, state()::blacklist));
        route(f + "addFriendslist.action", r -> move(r, state()::blacklist, state()::friends));
        route(f + "findFriend.action", Friends::find);
        route(f + "reportUser.action", Friends::report);
        route(Backend.W + "/user/user!sysMsg.action", Friends::sysMsg);
        route(Backend.W + "/user/user!queryUnviewedMsgNum.action",
                r -> json("num", state().sysMsgs.stream().filter(m -> m.owner == r.i("userId", -1) && !m.viewed).count()));
    }

    private static Object users(Set<Integer> ids) {
        JsonArray list = new JsonArray();
        ids.stream().sorted().forEach(id -> list.add(Users.pub(state().users.get(id))));
        return json("list", list);
    }

    /** For user!query: 2 a friend, 0 a request already sent, 1 a stranger. */
    static int isFri(int me, int other) {
        if (state().friends(me).contains(other)) {
            return 2;
        }
        return state().sysMsgs.stream().anyMatch(m -> m.msgType == 1 && m.owner == other && m.fromId == me) ? 0 : 1;
    }

    /** A new system message for owner, announced on its push connection (type 0). */
    static void tell(int owner, int msgType, int fromId, String content, Integer photoId) {
        State s = state();
        State.SysMsg m = new State.SysMsg();
        m.msgId = s.nextMsg++;
        m.owner = owner;
        m.msgType = msgType;
        m.fromId = fromId;
        m.content = content;
        m.photoId = photoId;
        s.sysMsgs.add(m);
        SocketHub.push(owner, json("optType", 67, "msg", json("userId", fromId, "friId", owner, "content", content,
                "sendTime", State.TIME.format(m.createTime), "title", "系统消息", "notificatioType", 0)));
    }

    /** Friend news (msgType 2, or 4 with a photo) for everyone who has u among their friends. */
    static void news(State.User u, int msgType, String content, Integer photoId) {
        for (State.User x : state().users.values()) {
            if (state().friends(x.userId).contains(u.userId)) {
                tell(x.userId, msgType, u.userId, content, photoId);
            }
        }
    }

    /** A friend request (with the greeting typed in the nearby list, if any). */
    private static Object add(Backend.Req r) {
        State.User me = r.user();
        int to = r.i("id", -1);
        State.User other = state().users.get(to);
        int code = me == null || (other != null && state().blacklist(to).contains(me.userId)) ? 1
                : other == null ? 4 : other == me ? 5 : state().friends(me.userId).contains(to) ? 7 : 0;
        if (code == 0) {
            String content = r.text("content");
            state().sysMsgs.removeIf(m -> m.msgType == 1 && m.owner == to && m.fromId == me.userId);
            tell(to, 1, me.userId, content == null || content.isBlank() ? "请求加你为好友" : content, null);
        }
        return json("result", code, "friId", to);
    }

    /** sayyes / sayno on a request (msgId in id); the requester hears of it. */
    private static Object answer(Backend.Req r, boolean yes) {
        State.User me = r.user();
        int id = r.i("id", -1);
        State.SysMsg m = me == null ? null : state().sysMsgs.stream()
                .filter(x -> x.msgId == id && x.owner == me.userId && x.msgType == 1).findFirst().orElse(null);
        if (m == null || !state().users.containsKey(m.fromId)) {
            return result(1);
        }
        state().sysMsgs.remove(m);
        if (yes) {
            state().friends(me.userId).add(m.fromId);
            state().friends(m.fromId).add(me.userId);
            state().blacklist(me.userId).remove(m.fromId);
            tell(m.fromId, 2, me.userId, "同意了你的好友请求", null);
        } else {
            tell(m.fromId, 3, me.userId, me.nickname + " 拒绝了你的好友请求", null);
        }
        return result(0);
    }

    private static Object move(Backend.Req r, Function<Integer, Set<Integer>> from, Function<Integer, Set<Integer>> to) {
        State.User me = r.user();
        int id = r.i("friId", -1);
        if (me == null || !from.apply(me.userId).remove(id)) {
            return result(8);
        }
        to.apply(me.userId).add(id);
        return result(0);
    }

    /** Users whose nickname or account holds searchkey, from offset (the rows the app shows already). */
    private static Object find(Backend.Req r) {
        JsonArray list = new JsonArray();
        String key = r.text("searchkey");
        int me = r.i("userId", -1);
        if (key != null && !key.isBlank()) {
            String k = key.trim().toLowerCase();
            state().users.values().stream()
                    .filter(u -> u.userId != me && (u.nickname.toLowerCase().contains(k) || u.account.toLowerCase().contains(k)))
                    .skip(r.i("offset", 0)).limit(50).forEach(u -> list.add(Users.pub(u)));
        }
        return json("list", list);
    }

    private static Object report(Backend.Req r) {
        State.User me = r.user();
        String content = r.text("content");
        if (me == null) {
            return result(1);
        }
        if (!state().users.containsKey(r.i("friId", -1))) {
            return result(4);
        }
        if (content == null || content.isBlank()) {
            return result(5);
        }
        state().reports.add(json("userId", me.userId, "friId", r.i("friId", -1), "content", content,
                "time", State.TIME.format(LocalDateTime.now())));
        return result(0);
    }

    /** One day group: dateType 0 today, 1 yesterday, 2 the day before, 3 older; newest first. */
    private static Object sysMsg(Backend.Req r) {
        JsonArray list = new JsonArray();
        State.User owner = state().users.get(r.i("userId", -1));
        int group = r.i("dateType", 0);
        LocalDate today = LocalDate.now();
        state().sysMsgs.stream()
                .filter(m -> owner != null && m.owner == owner.userId
                        && Math.min(3, ChronoUnit.DAYS.between(m.createTime.toLocalDate(), today)) == group)
                .sorted(Comparator.comparingInt((State.SysMsg m) -> m.msgId).reversed())
                .limit(r.i("maxResult", 10))
                .forEach(m -> {
                    m.viewed = true;
                    list.add(json("msgId", m.msgId, "msgType", m.msgType, "content", m.content,
                            "createTime", State.TIME.format(m.createTime), "state", 0,
                            "user", Users.pub(state().users.get(m.fromId)), "photoId", m.photoId,
                            "acceptId", owner.userId, "acceptName", owner.nickname,
                            "acceptHead", owner.userhead, "acceptSex", owner.sex));
                });
        return json("list", list);
    }
}

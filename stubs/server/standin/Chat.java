// Stand-in for the app's backend server, which can't be had: chat relay (socket) and chat uploads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;

import static standin.Backend.json;
import static standin.Backend.result;
import static standin.Backend.route;
import static standin.Backend.state;

final class Chat {
    private Chat() {
    }

    static void routes() {
        String c = Backend.M + "/chat/chat!";
        route(c + "receiveFile.action", r -> upload(r, "uploadedPicture"));
        route(c + "receiveFileSrc.action", r -> upload(r, "uploadedPictureSrc"));
        route(c + "receiveFileSound.action", r -> upload(r, "uploadedSound"));
    }

    /** MM-dd-uid_time.ext is served at chatdata/MM/dd/uid_time.ext, as the app forms it. */
    private static Object upload(Backend.Req r, String part) {
        Backend.Part f = r.files.get(part);
        if (f == null) {
            return result(1);
        }
        state().files.put(Backend.M + "/chatdata/" + f.fileName().replace('-', '/'), Backend.file(f.data(), f.fileName()));
        return result(0);
    }

    private static int id(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : -1;
    }

    /**
     * optType 10: the msg object goes verbatim to the chat connection registered as msg.friId, else
     * it is kept for that user; a copy goes to its push connection. A message the app sends back as
     * not handled (reslut "0") is kept once. Messages from a user on the receiver's blacklist are dropped.
     */
    static void message(JsonObject control) {
        JsonObject msg = control.getAsJsonObject("msg");
        int from = id(msg, "userId"), to = id(msg, "friId");
        if (!state().users.containsKey(to) || state().blacklist(to).contains(from)) {
            return;
        }
        if (control.has("reslut") && "0".equals(control.get("reslut").getAsString())) {
            if (state().pending.stream().noneMatch(m -> same(m, msg))) {
                state().pending.add(msg);
            }
            return;
        }
        SocketHub.Conn conn = state().chat.get(to);
        if (conn == null || !conn.send(json("optType", 10, "msg", msg))) {
            state().pending.add(msg);
        }
        JsonObject copy = msg.deepCopy();
        copy.addProperty("notificatioType", 2);
        SocketHub.push(to, json("optType", 10, "msg", copy));
    }

    private static boolean same(JsonObject a, JsonObject b) {
        for (String k : new String[] {"userId", "friId", "sendTime", "content"}) {
            if (!String.valueOf(a.get(k)).equals(String.valueOf(b.get(k)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * optType 11 (a chat with friId opens): hand over what friId sent while userId was away. The
     * chat registration (optType 8, no friId) gets what anyone sent, as such a batch, if there is any.
     */
    static void pending(SocketHub.Conn conn, JsonObject o) {
        int me = id(o, "userId"), friend = id(o, "friId");
        JsonArray list = new JsonArray();
        for (Iterator<JsonObject> it = state().pending.iterator(); it.hasNext(); ) {
            JsonObject m = it.next();
            if ((friend < 0 || id(m, "userId") == friend) && id(m, "friId") == me) {
                list.add(m);
                it.remove();
            }
        }
        if (friend >= 0 || !list.isEmpty()) {
            conn.send(json("optType", 11, "list", list));
        }
    }
}

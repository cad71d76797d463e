// Stand-in for the app's backend server, which can't be had: albums, photo files and likes.
package standin;

import com.google.gson.JsonArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

import static standin.Backend.json;
import static standin.Backend.result;
import static standin.Backend.route;
import static standin.Backend.state;

final class Photos {
    /** Longest side of a thumbnail (srcth), in pixels. */
    static final int THUMB = 160;

    private Photos() {
    }

    static void routes() {
        String p = Backend.M + "/photo/photo!";
        route(p + "queryPhoto.action", Photos::query);
        route(p + "addPhoto.action", Photos::add);
        route(p + "delPhoto.action", Photos::delete);
        route(Backend.W + "/user/album!praisePhoto.action", Photos::praise);
    }

    /** An album, newest first; files are served at prefix 4 + userId/ + src or srcth. */
    private static Object query(Backend.Req r) {
        JsonArray list = new JsonArray();
        int owner = r.i("userId", -1);
        state().photos.values().stream().filter(p -> p.userId == owner)
                .sorted((a, b) -> b.photoId - a.photoId)
                .skip(r.i("offset", 0)).limit(r.i("maxResult", Integer.MAX_VALUE))
                .forEach(p -> list.add(json("photoId", p.photoId, "userId", p.userId, "albumId", p.userId,
                        "uploadTime", State.TIME.format(p.uploadTime), "src", p.src, "srcth", p.srcth,
                        "praise", p.praisers.size(), "praised", false, "visible", true)));
        return json("list", list);
    }

    /** Multipart part "photofile": kept with a thumbnail made here; friends get photo news. */
    private static Object add(Backend.Req r) throws IOException {
        State.User me = r.user();
        Backend.Part f = r.files.get("photofile");
        if (me == null || f == null) {
            return result(1);
        }
        State.Photo p = new State.Photo();
        p.photoId = state().nextPhoto++;
        p.userId = me.userId;
        p.src = "p" + p.photoId + ".jpg";
        p.srcth = "p" + p.photoId + "_th.jpg";
        state().photos.put(p.photoId, p);
        String dir = Backend.media(4) + me.userId + "/";
        state().files.put(dir + p.src, Backend.file(f.data(), p.src));
        state().files.put(dir + p.srcth, Backend.file(thumbnail(f.data()), p.srcth));
        Friends.news(me, 4, "上传了新照片", p.photoId);
        return json("result", 0, "photoId", p.photoId);
    }

    private static byte[] thumbnail(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return data;
        }
        double scale = Math.min(1.0, (double) THUMB / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage th = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        th.createGraphics().drawImage(img, 0, 0, w, h, null);
        return Backend.encode(th, "jpg");
    }

    /** Only the owner's own photos. */
    private static Object delete(Backend.Req r) {
        State.User me = r.user();
        State.Photo p = state().photos.get(r.i("id", -1));
        if (me == null || p == null || p.userId != me.userId) {
            return result(1);
        }
        state().photos.remove(p.photoId);
        String dir = Backend.media(4) + me.userId + "/";
        state().files.remove(dir + p.src);
        state().files.remove(dir + p.srcth);
        return result(0);
    }

    /** One like per user and photo; the owner gets photo news (msgType 5). */
    private static Object praise(Backend.Req r) {
        State.User me = r.user();
        State.Photo p = state().photos.get(r.i("photoId", -1));
        if (me == null || p == null || !p.praisers.add(me.userId)) {
            return result(1);
        }
        if (p.userId != me.userId) {
            Friends.tell(p.userId, 5, me.userId, "赞了你的照片", p.photoId);
        }
        return result(0);
    }
}

// Stand-in for the app's backend server, which can't be had: its socket side on port 9090.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Lines of JSON both ways. A client opens three connections, told apart by their first message:
 * chat (optType 8), push (67) and position (1). Connections stay open until the client closes them.
 */
final class SocketHub {
    private SocketHub() {
    }

    static void start(InetAddress addr) throws IOException {
        ServerSocket server = new ServerSocket(9090, 50, addr);
        daemon(() -> {
            while (true) {
                try {
                    Conn c = new Conn(server.accept());
                    daemon(c::run);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-socket");
        t.setDaemon(true);
        t.start();
    }

    /** Sends a line on the user's push connection, if it has one. */
    static void push(int userId, JsonObject line) {
        Conn c = Backend.state().push.get(userId);
        if (c != null) {
            c.send(line);
        }
    }

    static final class Conn {
        private final Socket socket;
        private final OutputStream out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** One line, never blank (a blank line makes the app drop the connection). */
        synchronized boolean send(JsonObject line) {
            try {
                out.write((Backend.GSON.toJson(line) + "\n").getBytes(UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        private void run() {
            try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isBlank()) {
                        handle(line);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (Backend.LOCK) {
                    Backend.state().chat.values().removeIf(c -> c == this);
                    Backend.state().push.values().removeIf(c -> c == this);
                }
            }
        }

        private void handle(String line) {
            synchronized (Backend.LOCK) {
                try {
                    JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                    int opt = o.has("optType") ? o.get("optType").getAsInt() : 0;
                    int userId = o.has("userId") ? o.get("userId").getAsInt() : 0;
                    switch (opt) {
                        case 8 -> {
                            Backend.state().chat.put(userId, this);
                            Chat.pending(this, o);
                        }
                        case 67 -> {
                            Backend.state().push.put(userId, this);
                            Support.announce(userId);
                        }
                        case 1 -> Users.position(this, o);
                        case 10 -> Chat.message(o);
                        case 11 -> Chat.pending(this, o);
                        default -> {
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace(); // a malformed line is skipped
                }
            }
        }
    }
}

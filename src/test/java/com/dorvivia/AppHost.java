/*
 * Static helpers the JUnit tests share to run the app under Robolectric against the Backend
 * server. Some act as other phones over HTTP and raw sockets (register, ask, befriend, upload,
 * phone, send). The rest drive the app: start takes each activity through its lifecycle, and
 * current() starts whatever activities the app has queued and remembers the newest in a static.
 * idleUntil runs the main looper while the app's threads and the backend work. A test usually
 * calls backend(), sets up users, then calls signedIn or launch and polls with idleUntil.
 */
package com.dorvivia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorvivia.main.MainActivity2;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.util.UserDataHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the job tests share: the stand-in backend, the app launched as the host launches it, the
 * main looper run while the app's background threads work, and the activity the app has reached.
 */
public final class AppHost {
	/**
	 * The activity start() built last; launch clears it, and current() moves it on as queued
	 * activities are started.
	 */
	private static Activity current;

	static {
		// As on a device, which has no content handlers, URL.getContent() gives a body as its
		// stream; the JDK's own handlers would turn an image into an AWT image source.
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			@Override
			public Object getContent(URLConnection c) throws java.io.IOException {
				return c.getInputStream();
			}
		});
	}

	private AppHost() {
	}

	/** Starts the stand-in backend (once per run) and empties its data. */
	public static void backend() {
		standin.Backend.start();
		// Called at the top of each test, so no users or messages carry over from an earlier one.
		standin.Backend.reset();
	}

	/**
	 * Registers a user on the backend as another client would (password "secret1"), and returns
	 * the user object it answers with (userId, passwd, ...).
	 */
	public static JSONObject register(String account, String nickname, String sex) throws Exception {
		// The nickname is URL-encoded twice over. A Chinese character first becomes %XX escapes,
		// and the second pass turns each % into %25, so the query carries %25XX sequences.
		return json("/GamePlatform-Wap/user/user!regist.action?user.account=" + account + "&user.passwd=secret1&user.sex=" + sex
				+ "&user.nickname=" + URLEncoder.encode(URLEncoder.encode(nickname, "utf-8"), "utf-8")).getJSONObject("user");
	}

	/** A GET on the stand-in (Backend.BASE + path), as another phone would make it: the body. */
	public static byte[] get(String path) {
		try (InputStream in = new URL(standin.Backend.BASE + path).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			// Rethrown unchecked, so callers such as json() need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	/** The same, for a JSON answer. */
	public static JSONObject json(String path) {
		try {
			return new JSONObject(new String(get(path), UTF_8));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A file uploaded to the stand-in as the app uploads one (one multipart part): the JSON answer. */
	public static JSONObject upload(String path, String part, String name, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(standin.Backend.BASE + path).openConnection();
		c.setDoOutput(true);
		// The body below is written by hand with the boundary b: one part, no Content-Type of its
		// own, and a closing --b--.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--b\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + name + "\"\r\n\r\n").getBytes(UTF_8));
			out.write(data);
			out.write("\r\n--b--\r\n".getBytes(UTF_8));
		}
		// Reading the answer completes the request. A status of 400 or more makes getInputStream
		// throw, which fails the test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}

	/** The app put no password in a request's address (where logs and proxies keep it) since the log was last cleared. */
	public static void noPasswordInAddresses() {
		for (String address : standin.Backend.state().addresses) {
			// Backend records every request address; ChatTest clears the list after its own setup
			// requests, which carry passwd in their queries.
			assertFalse(address, address.contains("passwd="));
		}
	}

	/** a asks b to be friends, from a's phone. */
	public static void ask(JSONObject a, JSONObject b) throws Exception {
		json("/GamePlatform-Wap/user/friend!addfri.action?userId=" + a.getInt("userId") + "&passwd=" + a.getString("passwd")
				+ "&id=" + b.getInt("userId"));
	}

	/** a asks b to be friends and b accepts, each from its own phone. */
	public static void befriend(JSONObject a, JSONObject b) throws Exception {
		ask(a, b);
		// Takes entry 0 of b's system messages as the request just made; its msgId is what sayyes
		// accepts.
		int msgId = json("/GamePlatform-Wap/user/user!sysMsg.action?userId=" + b.getInt("userId") + "&dateType=0")
				.getJSONArray("list").getJSONObject(0).getInt("msgId");
		json("/GamePlatform-Wap/user/friend!sayyes.action?userId=" + b.getInt("userId") + "&passwd=" + b.getString("passwd")
				+ "&id=" + msgId);
	}

	/** A socket connection of another user's phone, registered by its first line (JSON, the user's id added). */
	public static Socket phone(JSONObject user, String first) throws Exception {
		Socket s = new Socket(standin.Backend.HOST, 9090);
		// Reads give up after 10 seconds instead of blocking a test forever.
		s.setSoTimeout(10000);
		// The first line ties the socket to the user. For example, {"optType":8} goes out with the
		// user's userId added to it.
		send(s, new JSONObject(first).put("userId", user.getInt("userId")));
		return s;
	}

	/** A chat message line as the phones send it (optType 10). */
	public static JSONObject message(int from, int to, String content) throws JSONException {
		return new JSONObject().put("optType", 10).put("msg", new JSONObject().put("userId", from).put("friId", to)
				.put("content", content).put("sendTime", "2024-05-10 12:00:00").put("title", "好友信息").put("client", 0)
				.put("notificatioType", 2));
	}

	/** The backend's end of the user's chat connection. */
	public static Socket chatConnection(int userId) throws Exception {
		Object conn = standin.Backend.state().chat.get(userId);
		// The backend's connection object keeps its socket in a private field, read by reflection
		// so a test can close it from the server's side.
		Field socket = conn.getClass().getDeclaredField("socket");
		socket.setAccessible(true);
		return (Socket) socket.get(conn);
	}

	/** Writes one line on such a connection. */
	public static void send(Socket s, Object line) throws IOException {
		s.getOutputStream().write((line + "\r\n").getBytes(UTF_8));
	}

	/** Starts, as the host does, the FileDownloadService the app asked for; other services asked for are passed over. */
	public static FileDownloadService startDownload() {
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		Intent start;
		do {
			// Every service taken off the queue is consumed, including any started before the
			// download one.
			start = host.getNextStartedService();
			assertNotNull("the app started no FileDownloadService", start);
		} while (start.getComponent() == null || !start.getComponent().getClassName().equals(FileDownloadService.class.getName()));
		// Built with the app's own intent, then taken through onCreate and onStartCommand with
		// flags 0 and startId 1.
		return Robolectric.buildService(FileDownloadService.class, start).create().startCommand(0, 1).get();
	}

	/** Taps an item of the dialog shown last. */
	public static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Starts the app with the given user saved as the logged-in one, past the guide pages, and
	 * returns the home screen it reaches.
	 */
	public static MainActivity2 signedIn(JSONObject user) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Saved before launch, so LoadActivity finds a logged-in user when it starts.
		UserDataHelper.saveUserData(app, user.getString("userId"), user.getString("passwd"));
		app.getSharedPreferences("vername", 0).edit().putString("ver", "1.0").commit();
		launch();
		// Polls through current(), which also starts each activity the start-up asks for, so the
		// chain moves on while waiting up to 30 seconds.
		if (!idleUntil(() -> current() instanceof MainActivity2, 30000)) {
			throw new AssertionError("home screen not reached: " + current);
		}
		return (MainActivity2) current;
	}

	/**
	 * Launches the manifest's launcher activity (LoadActivity) as the host does; the app's services
	 * are created when it binds them.
	 */
	public static Activity launch() {
		// Must be set before the first activity is built, because activities bind their services
		// in onCreate.
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Cleared so that a screen from an earlier launch is never taken for the new one.
		current = null;
		return start(intent);
	}

	/**
	 * Runs the main looper, 50 ms at a time, while background threads work, until done holds or
	 * timeoutMs passes; tells whether done holds.
	 */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		// With timeoutMs 10000 there are at most about 200 rounds. Each advances the looper's
		// clock by 50 ms, checks done, then sleeps 50 ms of real time so other threads can run.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Starts, in order, each of the app's activities that the app has asked the host to start, and
	 * returns the newest. An intent for another app stays queued for the test to read.
	 */
	public static Activity current() {
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		// The host hands back the newest intent first.
		LinkedList<Intent> asked = new LinkedList<Intent>();
		Intent next;
		// Stops at the first intent with no component, one meant for another app such as the
		// camera. That intent and the older ones behind it stay queued.
		while ((next = host.peekNextStartedActivity()) != null && next.getComponent() != null) {
			// addFirst reverses the newest-first order, so activities start in the order the app
			// asked for them.
			asked.addFirst(host.getNextStartedActivity());
		}
		for (Intent intent : asked) {
			start(intent);
		}
		return current;
	}

	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// A device connects the services an activity binds in onCreate as soon as onCreate
			// returns, long before LoadActivity's start-up thread is through its network calls.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			shadowOf(Looper.getMainLooper()).idle();
			// Runs the rest of the lifecycle in device order; visible() attaches the window, so
			// views get laid out and can take clicks.
			current = controller.start().postCreate(null).resume().visible().get();
			return current;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

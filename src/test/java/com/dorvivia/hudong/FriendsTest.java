/*
 * Robolectric tests of the friends tab: the friends list with its unread counts, pull-to-refresh,
 * search and friend requests, system messages, the friends manager with its blacklist, nearby
 * people with their map, and position reporting. Before each test, users amy (me) and bob are
 * registered. Further users, friendships and requests are set up through AppHost calls, and the
 * shared Backend State is both changed and asserted on. Sockets from AppHost.phone act as the
 * other users' phones: they send chat lines, report positions or receive pushes. The helpers at
 * the end search the window's view tree by shown text or by type, so rows are found by their
 * content rather than their position. Location comes from the shadow LocationManager.
 */
package com.dorvivia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.dorvivia.AppHost;
import com.dorvivia.adapter.AdapterStyle14X;
import com.dorvivia.app.MyApplication;
import com.dorvivia.chat.ChatActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.R;
import com.dorvivia.photo.GalleryActivity;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.ChatListView;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * 0.00108 degrees of latitude is about 0.00108 × 111 km ≈ 120 m, which places bob in the
	 * nearby list's 200 m band.
	 */
	private static final double LAT = 39.9, LON = 116.4, BOB_LAT = LAT + 0.00108; // 120 m apart
	private JSONObject me, bob;
	/**
	 * Set in users() before every test from the registered JSON.
	 */
	private int meId, bobId;

	@Before
	public void users() throws Exception {
		AppHost.backend();
		me = AppHost.register("amy", "艾米", "F");
		bob = AppHost.register("bob", "鲍勃", "M");
		meId = me.getInt("userId");
		bobId = bob.getInt("userId");
		Backend.state().addresses.clear(); // only the app's own requests are checked for passwords
	}

	/**
	 * The friends list with each friend's unread count under their total; a row opens the
	 * chat, which clears that friend's count only; its info button opens the profile.
	 */
	@Test
	public void friendsListShowsFriendsAndTheirUnreadMessages() throws Exception {
		JSONObject cat = AppHost.register("cat", "凯特", "F");
		// Bob and cat are both friends of mine, so the list holds two friends.
		AppHost.befriend(bob, me);
		AppHost.befriend(me, cat);
		MainActivity2 main = AppHost.signedIn(me);
		TextView total = main.findViewById(R.id.msgnum2);
		// Each socket is a chat connection opened for that friend; it is closed once the messages
		// have arrived.
		try (Socket fromBob = AppHost.phone(bob, "{\"optType\":8}"); Socket fromCat = AppHost.phone(cat, "{\"optType\":8}")) {
			say(fromBob, bob, "hi");
			say(fromCat, cat, "喂");
			say(fromBob, bob, "在吗");
			// The total is 2 messages from bob plus 1 from cat.
			assertTrue(AppHost.idleUntil(() -> "3".equals(total.getText().toString()), 10000));
		}
		Activity hudong = tab(main, 1);
		assertEquals("艾米", ((TextView) hudong.findViewById(R.id.tv_friends_interaction_name)).getText().toString());
		ListView list = hudong.findViewById(R.id.friends_list);
		assertTrue(AppHost.idleUntil(() -> list.getCount() == 3, 10000)); // its pull header and two friends
		assertEquals("2", badge(hudong, "鲍勃").getText().toString());
		assertEquals("1", badge(hudong, "凯特").getText().toString());
		// Climbs three levels from the name text to the row view; this depends on how the row
		// layout nests its views.
		View row = (View) text(hudong, "鲍勃").getParent().getParent().getParent();
		// The first Button in the row is the info button, which asks for bob's profile.
		views(row, v -> v instanceof Button).get(0).performClick();
		assertEquals(bobId, next(UserActivity2.class).getIntExtra("id", 0));

		row.performClick();
		ChatActivity chat = (ChatActivity) AppHost.current();
		// The chat screen records its partner in the static HuDongActivity.heId.
		assertEquals(bobId, HuDongActivity.heId);
		chat.findViewById(R.id.chat_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only bob's two messages are cleared: 3 − 2 leaves cat's 1.
		assertEquals(1, LoadActivity.noDealMsgNum);
		assertEquals("1", ((TextView) hudong.findViewById(R.id.msgnum2)).getText().toString());
		assertFalse(badge(hudong, "鲍勃").isShown());
		assertEquals("1", badge(hudong, "凯特").getText().toString());
		assertTrue(badge(hudong, "凯特").isShown());
	}

	/** Pulling the friends list down reloads it: a friend added meanwhile appears. */
	@Test
	public void pullingTheFriendsListShowsANewFriend() throws Exception {
		Activity hudong = tab(AppHost.signedIn(me), 1);
		assertTrue(AppHost.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000)); // loaded
		// Made a friend after the first load, so only a reload can show bob.
		AppHost.befriend(bob, me);
		ChatListView list = hudong.findViewById(R.id.friends_list);
		long t = SystemClock.uptimeMillis();
		// Down at y 5, a move to y 400 and then up: a 395 px drag downward, fed straight to the
		// list's own touch handling.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		assertTrue(AppHost.idleUntil(() -> text(hudong, "鲍勃") != null, 10000));
	}

	/** The friends tab ended (the phone turned) before its list came takes the loading dialog away with it. */
	@Test
	public void endedWhileTheListLoadsClosesItsDialog() throws Exception {
		MainActivity2 main = AppHost.signedIn(me);
		// Reflection reaches Backend's private LOCK; while the test holds it, the backend cannot
		// answer, so the list cannot arrive before the destroy.
		Field lock = Backend.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) { // the backend answers late
			Activity hudong = tab(main, 1);
			AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(loading.isShowing());
			// Destroying directly through the instrumentation ends the screen with its request
			// still open, and the dialog must be closed with it.
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(hudong);
			assertFalse(loading.isShowing());
		}
	}

	/** When the backend drops the chat connection, the screen shown tells the user that the server is gone. */
	@Test
	public void lostChatConnectionIsNoticed() throws Exception {
		tab(AppHost.signedIn(me), 1);
		// An entry in the chat map shows that my chat connection is registered with the backend.
		assertTrue(AppHost.idleUntil(() -> Backend.state().chat.get(meId) != null, 10000)); // registered
		// The backend side closes the connection.
		AppHost.chatConnection(meId).close();
		assertTrue(AppHost.idleUntil(() -> "服务器已断开,请稍后登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(LoadActivity.bSocketColsed);
	}

	/** The unread count on the friends list's row of the given friend, all rows laid out (the screen shows one). */
	private static TextView badge(Activity hudong, String name) {
		// Lays out all rows, because the other friend's row may be off screen.
		shadowOf((ListView) hudong.findViewById(R.id.friends_list)).populateItems();
		return (TextView) in(hudong, name, R.id.msgnum);
	}

	/** A chat message line from a friend's phone to me. */
	private void say(Socket chat, JSONObject from, String content) throws Exception {
		// The line goes over the friend's own socket, addressed from that friend's id to mine.
		AppHost.send(chat, AppHost.message(from.getInt("userId"), meId, content));
	}

	/** Search, the error panel with retry, and a friend request that reaches the other user. */
	@Test
	public void searchSendsAFriendRequestToTheFoundUser() throws Exception {
		Activity hudong = tab(AppHost.signedIn(me), 1);
		EditText search = hudong.findViewById(R.id.edit_search_friends);
		// An empty keyword is refused before any request is made.
		hudong.findViewById(R.id.ibtn_add_friends).performClick();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
		MyApplication app = (MyApplication) hudong.getApplication();
		// With the HTTP client shut down the search fails, and the result screen shows its error
		// panel, whose retry view is txt2.
		app.shutdownHttpClient(); // the network fails
		search.setText("鲍");
		hudong.findViewById(R.id.ibtn_add_friends).performClick();
		Activity found = AppHost.current();
		assertTrue(AppHost.idleUntil(() -> found.findViewById(R.id.txt2) != null, 10000));
		// The client is reopened before retry so that the second search succeeds.
		app.openHttpClient();
		found.findViewById(R.id.txt2).performClick();
		assertTrue(AppHost.idleUntil(() -> text(found, "鲍勃") != null, 10000));
		ListView results = (ListView) views(found.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		shadowOf(results).getOnScrollListener().onScrollStateChanged(results, OnScrollListener.SCROLL_STATE_IDLE); // at the end: more asked for
		// Waits until the adapter's extra page request has ended before counting rows.
		assertTrue(AppHost.idleUntil(() -> !((AdapterStyle14X) results.getAdapter()).isLoading(), 10000));
		assertEquals(1, results.getAdapter().getCount()); // no more found, none twice
		// optType 67 opens bob's push connection, which receives notifications.
		try (Socket push = AppHost.phone(bob, "{\"optType\":67,\"offset\":0}")) {
			BufferedReader in = new BufferedReader(new InputStreamReader(push.getInputStream(), "UTF-8"));
			in.readLine(); // the announcement: the push connection is registered
			in(found, "鲍勃", R.id.imgbtn).performClick();
			assertTrue(AppHost.idleUntil(() -> "成功发送加好友申请".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// The found user's row disappears once the request is sent.
			assertTrue(AppHost.idleUntil(() -> text(found, "鲍勃") == null, 10000));
			// The next line pushed to bob carries the request notification.
			JSONObject line = new JSONObject(in.readLine()).getJSONObject("msg");
			assertEquals(0, line.getInt("notificatioType"));
			assertEquals(meId, line.getInt("userId"));
		}
		// msgType 1 is a friend request, the same type the nearby test checks.
		JSONObject request = sysMsgs(bobId).getJSONObject(0);
		assertEquals(1, request.getInt("msgType"));
		assertEquals(meId, request.getJSONObject("user").getInt("userId"));
		// Checks that none of the addresses the app requested after setup carries a password.
		AppHost.noPasswordInAddresses();
	}

	/** Requests accepted or rejected, friends' news and photo news from the system messages. */
	@Test
	public void systemMessagesAnswerRequestsAndShowNews() throws Exception {
		// Dan is a friend who updates his profile and uploads a photo, giving two news items; bob
		// and cat each send a request, giving the count of 4.
		JSONObject cat = AppHost.register("cat", "凯特", "F"), dan = AppHost.register("dan", "丹", "M");
		AppHost.befriend(dan, me);
		AppHost.json("/GamePlatform-Wap/user/user!updateUser.action?" + who(dan) + "&hobby=run");
		int photo = AppHost.upload("/GamePlatform-MediaData/photo/photo!addPhoto.action?" + who(dan), "photofile", "p.jpg",
				"photo".getBytes("UTF-8")).getInt("photoId");
		AppHost.ask(bob, me);
		AppHost.ask(cat, me);
		// Cleared after setup, because the requests above carry passwords themselves.
		Backend.state().addresses.clear();
		Activity hudong = tab(AppHost.signedIn(me), 1);
		View entry = hudong.findViewById(R.id.ly_system_msg_in);
		TextView unread = entry.findViewById(R.id.msgnum); // 2 requests, 2 news
		assertTrue(AppHost.idleUntil(() -> "4".equals(unread.getText().toString()), 10000));
		entry.performClick();
		Activity sys = AppHost.current();
		assertTrue(AppHost.idleUntil(() -> text(sys, "凯特") != null, 10000));
		assertNotNull(text(sys, "更新了个人资料"));
		// imgbtn1 in the photo news row opens the gallery with that photo's id.
		in(sys, "上传了新照片", R.id.imgbtn1).performClick();
		assertEquals(photo, next(GalleryActivity.class).getIntExtra("photoid", 0));
		in(sys, "鲍勃", R.id.btn_accept_consent).performClick();
		assertTrue(AppHost.idleUntil(() -> "成功加为好友".equals(ShadowToast.getTextOfLatestToast()), 10000));
		in(sys, "凯特", R.id.btn_accept_reject).performClick();
		assertTrue(AppHost.idleUntil(() -> "成功拒绝".equals(ShadowToast.getTextOfLatestToast()), 10000));
		State s = Backend.state();
		// Accepting makes the friendship exist in both directions.
		assertTrue(s.friends.get(meId).contains(bobId) && s.friends.get(bobId).contains(meId));
		assertFalse(s.friends.get(meId).contains(cat.getInt("userId")));
		// Rejecting leaves cat a system message of type 3.
		assertEquals(3, sysMsgs(cat.getInt("userId")).getJSONObject(0).getInt("msgType"));
		assertTrue(AppHost.idleUntil(() -> text(sys, "鲍勃") == null && text(sys, "凯特") == null, 10000));
		assertTrue(AppHost.idleUntil(() -> text(hudong, "鲍勃") != null, 10000)); // the friends list is refreshed
		AppHost.noPasswordInAddresses();
	}

	/** Bob is my friend; the friends manager, opened from the friends tab, shows its two groups. */
	private Activity friendsManager() throws Exception {
		AppHost.befriend(bob, me);
		Activity hudong = tab(AppHost.signedIn(me), 1);
		hudong.startActivity(new Intent(hudong, FriendsManagerActivity.class));
		Activity manager = AppHost.current();
		ExpandableListView groups = manager.findViewById(R.id.elv_friends_list_management);
		// Two children means that the two group rows are laid out.
		assertTrue(AppHost.idleUntil(() -> groups.getChildCount() == 2, 10000));
		return manager;
	}

	/** A friend moved to the blacklist and back. */
	@Test
	public void friendMovesToTheBlacklistAndBack() throws Exception {
		Activity manager = friendsManager();
		ExpandableListView groups = manager.findViewById(R.id.elv_friends_list_management);
		// Opens the blacklist group, then the friends group.
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertTrue(AppHost.idleUntil(() -> text(manager, "鲍勃") != null, 10000));
		in(manager, "鲍勃", R.id.btn_management).performClick();
		assertTrue(AppHost.idleUntil(() -> "添加黑名单成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Backend.state().blacklist.get(meId).contains(bobId));
		assertFalse(Backend.state().friends.get(meId).contains(bobId));
		// Bob's row comes after the blacklist header, so he is listed under the blacklist group.
		assertTrue(AppHost.idleUntil(() -> row(groups, "鲍勃") > row(groups, "黑名单:"), 10000));
		in(manager, "鲍勃", R.id.btn_management).performClick();
		assertTrue(AppHost.idleUntil(() -> "移除好友出黑名单成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Backend.state().friends.get(meId).contains(bobId));
		assertFalse(Backend.state().blacklist.get(meId).contains(bobId));
		assertTrue(AppHost.idleUntil(() -> row(groups, "鲍勃") < row(groups, "黑名单:"), 10000));
	}

	/** The blacklist group never opened takes a friend; a blacklist the backend fails to give shows empty. */
	@Test
	public void blacklistUnopenedOrFailedKeepsTheManagerWorking() throws Exception {
		Activity manager = friendsManager();
		ExpandableListView groups = manager.findViewById(R.id.elv_friends_list_management);
		// Only the friends group is opened; the blacklist group stays closed.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertTrue(AppHost.idleUntil(() -> text(manager, "鲍勃") != null, 10000));
		in(manager, "鲍勃", R.id.btn_management).performClick();
		assertTrue(AppHost.idleUntil(() -> "添加黑名单成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Backend.state().blacklist.get(meId).add(0); // a user the backend has lost: it answers the blacklist with an error
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		// The group still expands, and a count of 2 means only the two group rows: the failed
		// blacklist shows no children.
		assertTrue(groups.isGroupExpanded(1));
		assertEquals(2, groups.getCount());
	}

	/** With location off the settings are offered; then the people near by, greeted and added. */
	@Test
	public void nearbyPeopleAreListedGreetedAndAdded() throws Exception {
		// GPS is off, so the screen offers the location settings.
		Activity nearby = nearby(false);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(nearby.getString(R.string.check_location), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// GPS is turned on before the settings screen's result is delivered, so the screen finds
		// it on when it resumes its search.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(nearby).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(AppHost.idleUntil(() -> text(nearby, "鲍勃") != null, 10000));
		assertNotNull(text(nearby, "附近有1人在线"));
		// Bob, 120 m away, falls in the 200 m band.
		assertNotNull(text(nearby, "200 米内"));
		in(nearby, "鲍勃", R.id.user_add).performClick();
		// Waits until bob's request has been stored on the backend.
		assertTrue(AppHost.idleUntil(() -> sysMsgs(bobId).length() == 1, 10000));
		JSONObject request = sysMsgs(bobId).getJSONObject(0);
		assertEquals(1, request.getInt("msgType"));
		assertEquals(meId, request.getJSONObject("user").getInt("userId"));
		ListView list = nearby.findViewById(R.id.friend_list);
		// Tapping row 0 opens the greeting dialog, whose only EditText takes the text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog greet = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) views(greet.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("你好");
		greet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The greeting becomes the first entry in bob's system messages.
		assertTrue(AppHost.idleUntil(() -> "你好".equals(sysMsgs(bobId).optJSONObject(0).optString("content")), 10000));
		AppHost.noPasswordInAddresses();
	}

	/** The map shows each nearby user's own head photo at their position; tapping it opens the profile. */
	@Test
	public void mapShowsNearbyHeadsThatOpenProfiles() throws Exception {
		JSONObject cat = AppHost.register("cat", "凯特", "F");
		for (JSONObject u : new JSONObject[] {bob, cat}) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// An 8×8 PNG, so each user has a photo head instead of the default one.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			AppHost.upload("/GamePlatform-MediaData/user/user!updateHead.action?" + who(u), "headfile", "h.png", png.toByteArray());
		}
		// Cat reports a position 0.002 degrees, about 222 m, south of mine.
		try (Socket position = AppHost.phone(cat, "{\"optType\":1,\"client\":0,\"latitude\":" + (LAT - 0.002) + ",\"longitude\":" + LON + "}")) {
			// Blocks until the backend answers, so the position is kept before the list is opened.
			position.getInputStream().read();
		}
		Activity nearby = nearby(true);
		assertTrue(AppHost.idleUntil(() -> text(nearby, "鲍勃") != null, 10000));
		nearby.findViewById(R.id.btn_top_bar_right).performClick();
		Activity map = AppHost.current();
		MapView view = map.findViewById(R.id.bmapView);
		// Three markers: mine at child 0, then bob and cat.
		assertTrue(AppHost.idleUntil(() -> view.getChildCount() == 3, 10000));
		GeoPoint at = (GeoPoint) view.getChildAt(1).getTag();
		// GeoPoint holds microdegrees, so the expected value is the latitude times 10^6, truncated
		// to an int.
		assertEquals((int) (BOB_LAT * 1E6), at.getLatitudeE6());
		for (int i = 1; i < 3; i++) { // the photo, not the default head
			ImageView head = (ImageView) views(view.getChildAt(i), v -> v instanceof ImageView).get(0);
			// A created-from resource id of -1 means that the drawable did not come from a
			// resource, so it is the uploaded photo.
			assertTrue(AppHost.idleUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1, 10000));
		}
		tap(map, view.getChildAt(1));
		assertEquals(bobId, next(UserActivity2.class).getIntExtra("id", 0));
		tap(map, view.getChildAt(0)); // my own head: my profile
		// Tapping my own head starts the profile without an id.
		assertFalse(next(UserActivity2.class).hasExtra("id"));
	}

	/** A fix is reported on the position socket when more than 100 m from the one reported last, not before. */
	@Test
	public void positionIsReportedOnlyAfterMovingMoreThan100m() throws Exception {
		// The fix the app starts from is LAT; the backend must receive it as the first report.
		locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LAT));
		MainActivity2 main = AppHost.signedIn(me);
		State.User user = Backend.state().users.get(meId);
		assertTrue(AppHost.idleUntil(() -> user.latitude != null && user.latitude == LAT, 10000));
		locations().simulateLocation(fix(LAT + 0.0005)); // 56 m
		// Switching to the friends tab and back to home hands the new fix to the position service.
		main = (MainActivity2) tab(tab(main, 1), 0);
		shadowOf(Looper.getMainLooper()).idle(); // the position service connects and is handed the fix
		assertEquals(LAT, ((MyApplication) main.getApplication()).getUserModel().getLatitude(), 0); // kept only when sent
		locations().simulateLocation(fix(LAT + 0.0013)); // 144 m from the fix reported, 89 m from the last one
		tab(tab(main, 1), 0);
		// 144 m from the last reported fix passes the 100 m threshold, even though it is only 89 m
		// from the fix seen last.
		assertTrue(AppHost.idleUntil(() -> user.latitude == LAT + 0.0013, 10000));
	}

	// --- helpers ---

	private static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location fix(double lat) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(LON);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Bob has reported his position (120 m north of mine); I open the nearby list from the friends tab. */
	private Activity nearby(boolean gps) throws Exception {
		// Sets whether GPS is on, which decides whether the settings prompt appears.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LAT));
		try (Socket position = AppHost.phone(bob, "{\"optType\":1,\"client\":0,\"latitude\":" + BOB_LAT + ",\"longitude\":" + LON + "}")) {
			// Waits for the backend's reply, so bob's position is stored before the list is asked
			// for.
			position.getInputStream().read(); // the stand-in answers once it has kept the position
		}
		Activity hudong = tab(AppHost.signedIn(me), 1);
		// This entry on the friends tab opens the nearby list.
		hudong.findViewById(R.id.ly_lbs_friends_in).performClick();
		return AppHost.current();
	}

	private static JSONArray sysMsgs(int user) {
		// The first 10 system messages of the user, as a JSON list.
		return AppHost.json("/GamePlatform-Wap/user/user!sysMsg.action?userId=" + user + "&maxResult=10&dateType=0").optJSONArray("list");
	}

	private static String who(JSONObject user) throws Exception {
		// Query parameters that authenticate test-side requests as the given user.
		return "userId=" + user.getInt("userId") + "&passwd=" + user.getString("passwd");
	}

	private static Activity tab(Activity from, int index) {
		((RadioGroup) from.findViewById(R.id.mainbottom)).getChildAt(index).performClick();
		return AppHost.current();
	}

	/** A touch on the middle of a marker's head, through the window. */
	private static void tap(Activity a, View marker) {
		View head = views(marker, v -> v instanceof ImageView).get(0);
		int[] xy = new int[2];
		head.getLocationInWindow(xy);
		// Centre of the head in window coordinates: a 40×40 head at (100, 200) gives (120, 220).
		int x = xy[0] + head.getWidth() / 2, y = xy[1] + head.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click handling that the touch posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked for, which must be of the given class; it is not started. */
	private static Intent next(Class<?> type) {
		// Takes the next queued intent; each call takes the next one, so calls must follow the
		// order in which the app started the activities.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Depth-first and in tree order, with the root included, so get(0) is the first match in
	 * layout order.
	 */
	private static List<View> views(View root, Predicate<View> test) {
		List<View> out = new ArrayList<>();
		if (test.test(root)) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), test));
			}
		}
		return out;
	}

	private static TextView text(Activity a, String text) {
		List<View> found = views(a.getWindow().getDecorView(),
				v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	/** The index of the list's row that shows the given text, or -1. */
	private static int row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Checks every child whether it is shown or not, and returns the first row that
			// contains the text.
			if (!views(list.getChildAt(i), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/** The view with the given id in the row that shows the given text. */
	private static View in(Activity a, String text, int id) {
		View v = text(a, text);
		// Climbs the ancestors until one contains the id, which gives the nearest enclosing row
		// that holds that view.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}
}

/*
 * Runs the chat end to end. friends() empties the backend, registers two users, makes them friends
 * and connects fri's phone as a Peer socket. The app then signs in as me and reaches a chat
 * through the bottom bar and the friends list. Each test acts through clicks, touch events and
 * dialog choices, then checks what reaches the peer, what the backend recorded, what MessageDBM
 * stored and what the chat list shows. The app keeps chat state in statics, so newProcess resets
 * them first and leave cleans up afterwards.
 */
package com.dorvivia.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.dorvivia.AppHost;
import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.hudong.SystemMessageActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.MessageModel;
import com.dorvivia.user.ProfileTest;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.SocketListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
	/**
	 * Users as register returns them, with userId and passwd; both are set by friends().
	 */
	private JSONObject me, fri;
	private Peer peer;

	/** The friend's phone: a plain socket client speaking the app's wire format (JSON lines). */
	static final class Peer {
		final Socket socket;
		final BufferedReader in;

		Peer(JSONObject user) throws Exception {
			// The opening line carries optType 8 and fri's userId, so messages for fri come back
			// on this socket.
			socket = AppHost.phone(user, "{\"optType\":8}");
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		}

		/** The next message line (optType 10) from the backend; the app runs while it is on its way. */
		JSONObject next() throws Exception {
			JSONObject o;
			do {
				// Waits until data is buffered while running the app meanwhile. A plain readLine
				// would block this thread, and the app's main-looper work, which only idleUntil
				// runs, would never happen.
				assertTrue(AppHost.idleUntil(this::ready, 10000));
				o = new JSONObject(in.readLine());
			} while (o.optInt("optType") != 10);
			return o.getJSONObject("msg");
		}

		private boolean ready() {
			try {
				return in.ready();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Each test starts with the chat state of a new process: no friends, queued messages or
	 * unread ones, no chat open or remembered as open, no failed or lost connection.
	 */
	@Before
	public void newProcess() {
		// Replaced rather than reused, so nothing a previous test put in it is seen.
		LoadActivity.con = new Communication();
		LoadActivity.noDealMsgNum = 0;
		LoadActivity.isOpen.clear();
		LoadActivity.isFriMsg = false;
		LoadActivity.bSocketColsed = false;
		HuDongActivity.heId = 0;
		HuDongActivity.gfriendsModel = null;
		HuDongActivity.friModel = null;
		// Undoes what a test that closes or loses the chat connection leaves behind.
		SocketClientLong.isConnection = true;
		SocketClientLong.isTimeOut = false;
	}

	/** The user leaves the chat (activities outlive a test), and fri goes off line. */
	@After
	public void leave() throws Exception {
		if (ChatActivity.chatActivity != null) {
			ChatActivity.chatActivity.finish();
		}
		if (peer != null) {
			peer.socket.close();
		}
	}

	/** A chat file as the backend serves it, at the address the app forms from its name. */
	private static byte[] chatdata(String name) {
		// Names use '-' where the served path has '/', so aa-bb-c_d.jpg is fetched from
		// chatdata/aa/bb/c_d.jpg.
		return AppHost.get("/GamePlatform-MediaData/chatdata/" + name.replace('-', '/'));
	}

	/** fri's phone uploads a chat file as the app does. */
	private static void upload(String action, String part, String name, byte[] data) throws Exception {
		// The action picks the kind of upload: receiveFile for a thumbnail, receiveFileSrc for a
		// full picture, receiveFileSound for a recording.
		AppHost.upload("/GamePlatform-MediaData/chat/chat!" + action + ".action", part, name, data);
	}

	/** me and fri become friends through their phones' requests; fri is on line through its own socket. */
	private void friends() throws Exception {
		AppHost.backend();
		me = AppHost.register("chatme", "小明", "M");
		fri = AppHost.register("chatfri", "小红", "F");
		// Befriended before the app signs in, so the friends list the app loads already contains
		// fri.
		AppHost.befriend(me, fri);
		// Connected once the friendship exists; from here on, messages for fri are read with
		// peer.next().
		peer = new Peer(fri);
		Backend.state().addresses.clear(); // only the app's own requests are checked for passwords
	}

	/** The friends list, reached through the bottom bar. */
	private static HuDongActivity hudong(Activity from) {
		((RadioGroup) from.findViewById(R.id.mainbottom)).getChildAt(1).performClick();
		// The tap only queues the start; current() starts HuDongActivity and returns it.
		HuDongActivity hudong = (HuDongActivity) AppHost.current();
		ListView friends = hudong.findViewById(R.id.friends_list);
		// Row 0 is not a friend, so a second child means the friends have arrived. The list fills
		// later than the screen appears.
		assertTrue(AppHost.idleUntil(() -> friends.getChildCount() > 1, 10000));
		return hudong;
	}

	/** Opens the chat with the first friend of the list. */
	private static ChatActivity chat(HuDongActivity hudong) {
		((ListView) hudong.findViewById(R.id.friends_list)).getChildAt(1).performClick();
		ChatActivity chat = (ChatActivity) AppHost.current();
		// Runs what the chat posted while starting, before the test uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	private ChatActivity openChat() throws Exception {
		friends();
		// friends() must come first, because signedIn needs the registered user and the backend's
		// data.
		return chat(hudong(AppHost.signedIn(me)));
	}

	/** fri sends a chat message to me. */
	private void say(String content) throws Exception {
		AppHost.send(peer.socket, AppHost.message(fri.getInt("userId"), me.getInt("userId"), content));
	}

	/** Types a text and taps Send. */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	/** Leaves the chat, goes home and back to the friends list, and opens the chat again. */
	private static ChatActivity reopen(ChatActivity chat, HuDongActivity hudong) {
		chat.findViewById(R.id.chat_back).performClick();
		((RadioGroup) hudong.findViewById(R.id.mainbottom)).getChildAt(0).performClick();
		// Tab 0 leads home; from there hudong() taps tab 1 again and chat() opens the first
		// friend.
		return chat(hudong(AppHost.current()));
	}

	/** Row i of the chat's list (row 0 is its pull header), once shown. */
	private static View row(ChatActivity chat, int i) {
		ListView list = chat.findViewById(R.id.chat_list);
		// Waits until the list has built row i, since rows appear only after the adapter is
		// filled.
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() > i, 10000));
		return list.getChildAt(i);
	}

	/** The messages the chat's list shows. */
	private static List<String> shown() {
		// Reads the adapter's static list, so it covers every message the chat holds, even rows
		// not yet drawn.
		return ChatContentAdapter.chatAdapterlist.stream().map(MessageModel::getContent).collect(Collectors.toList());
	}

	/** A chat row's shown view of this type (the adapter gives the message views the row's position as id). */
	private static <T extends View> T view(View row, Class<T> type) {
		for (int i = 0;; i++) {
			View v = ((ViewGroup) row).getChildAt(i);
			// Hidden children are skipped, so a row's unused views of the same type are never
			// returned.
			if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
				return type.cast(v);
			}
		}
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Text with an emoticon goes to MessageDBM and to the friend; an empty text is refused. Volume keys work. */
	@Test
	public void sendsTextWithEmoticons() throws Exception {
		ChatActivity chat = openChat();
		// An empty input is refused with a toast, and nothing is sent.
		send(chat, "");
		assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
		// Opens the attachment panel and then its emoticon grid. Item 1 inserts its 4-character
		// code before the text typed next.
		chat.findViewById(R.id.chatting_attach_btn).performClick();
		chat.findViewById(R.id.smiley_btn).performClick();
		shadowOf((GridView) chat.findViewById(R.id.sendmsg_gvemotion)).performItemClick(1);
		((EditText) chat.findViewById(R.id.chat_input)).append("你好");
		chat.findViewById(R.id.chat_send).performClick();
		// On the wire and in MessageDBM the emoticon stays as its text code.
		assertEquals("[微笑]你好", peer.next().getString("content"));
		assertEquals("[微笑]你好", app().getMessageDBM().Query().get(0).getContent());
		Spanned shown = (Spanned) view(row(chat, 1), TextView.class).getText();
		// The 4-character code at the start of the shown text is covered by exactly one ImageSpan.
		assertEquals(1, shown.getSpans(0, 4, ImageSpan.class).length);
		// False means the chat does not consume volume keys, so they go on to the system.
		assertFalse(chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/**
	 * A message while the chat is closed is stored and counted (top-bar badge with its
	 * sound, the friend's count) and shows when the chat opens, as do those the backend kept while
	 * the user was off line, which come at log-in (optType 11); one while it is open shows at once.
	 * A line for someone else, or one of my own, is not kept but handed back to the backend for its
	 * addressee.
	 */
	@Test
	public void receivesMessages() throws Exception {
		friends();
		// Both are sent before me signs in, so they reach the app at log-in among the messages
		// kept while it was off line.
		say("你好");
		say("收到吗");
		MainActivity2 home = AppHost.signedIn(me);
		TextView badge = home.findViewById(R.id.msgnum2);
		// The badge must read 2 and be visible; the wait covers log-in and delivery.
		assertTrue(AppHost.idleUntil(() -> "2".equals(badge.getText().toString()) && badge.isShown(), 10000));
		say("在吗");
		// Signed in but with no chat open, a new message raises the badge to 3.
		assertTrue(AppHost.idleUntil(() -> "3".equals(badge.getText().toString()), 10000));
		assertTrue(shadowOf(MainTop.soundPool).wasResourcePlayed(R.raw.click));
		// Index 2 is the third stored message, the one just received.
		assertEquals("在吗", app().getMessageDBM().Query().get(2).getContent());

		HuDongActivity hudong = hudong(home);
		View row = ((ListView) hudong.findViewById(R.id.friends_list)).getChildAt(1);
		// The friend's own row counts the same 3 unread messages.
		assertEquals("3", ((TextView) row.findViewById(R.id.msgnum)).getText().toString());
		chat(hudong);
		assertTrue(AppHost.idleUntil(() -> shown().size() == 3, 10000));
		assertTrue(shown().containsAll(List.of("你好", "收到吗", "在吗"))); // stored in one second: MessageDBM's order leaves them in any order
		say("还在吗");
		assertTrue(AppHost.idleUntil(() -> shown().size() == 4, 10000));
		// With the chat open, the new message is appended at once after the three stored ones.
		assertEquals("还在吗", shown().get(3));

		int other = AppHost.register("chatother", "小刚", "M").getInt("userId");
		// The client LoadActivity keeps holds its listener in a private field, reached by
		// reflection.
		Field listener = SocketClientLong.class.getDeclaredField("mSocketListener");
		listener.setAccessible(true);
		SocketListener load = (SocketListener) listener.get(LoadActivity.socketClientChat); // gets the lines as its reader does
		// Addressed to another user, not to me.
		load.onRead(AppHost.message(fri.getInt("userId"), other, "给小刚的").toString());
		// Sent from me to myself, so it is not kept either.
		load.onRead(AppHost.message(me.getInt("userId"), me.getInt("userId"), "我自己的").toString());
		// Both lines go back to the backend, which holds them as pending for their addressees.
		assertTrue(AppHost.idleUntil(() -> Backend.state().pending.size() == 2, 10000));
		// MessageDBM still holds only the 4 messages meant for me.
		assertEquals(4, app().getMessageDBM().Query().size());
		say("还在");
		// Feeding those lines left the chat working: the next real message still shows.
		assertTrue(AppHost.idleUntil(() -> shown().size() == 5, 10000));
	}

	/** A reopened chat shows the last 6 messages of MessageDBM; pulling the list loads older ones. */
	@Test
	public void pullingLoadsOlderHistory() throws Exception {
		friends();
		HuDongActivity hudong = hudong(AppHost.signedIn(me));
		ChatActivity chat = chat(hudong);
		// Seven messages, each stored in MessageDBM as it is sent.
		for (int i = 1; i <= 7; i++) {
			send(chat, "第" + i + "条");
		}
		ListView list = reopen(chat, hudong).findViewById(R.id.chat_list);
		// The reopened chat shows 6 of the 7.
		assertEquals(6, shown().size());
		// A drag at x 50 from y 10 to y 300 gives a halved pull of (300 − 10) / 2 = 145 pixels.
		// That is past ChatListView's REFRESH_HEIGHT of 80, so the release asks for older history.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		// The seventh, oldest message is loaded back into the list.
		assertTrue(AppHost.idleUntil(() -> shown().size() == 7, 10000));
	}

	/**
	 * The camera's picture is rotated and cropped in PhotoActivity, its thumbnail saved; the
	 * message goes to the friend and both files to the backend. A received picture shows as its
	 * thumbnail; tapping it loads the full picture, which rotate turns a quarter at each tap. A
	 * picture picked after that, by its media store address, is cropped and sent as the first.
	 */
	@Test
	public void photos() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.add_camera_btn).performClick();
		AppHost.choose(0);
		// Before external storage is mounted, the camera choice only shows a toast.
		assertEquals("SDCard不存在,相机功能暂时无法使用", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.add_camera_btn).performClick();
		AppHost.choose(0);
		// The camera intent names no component, so current() left it queued and it is taken here.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A 300 × 200 picture, left half red and right half black, since a new Paint draws black.
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		new Canvas(shot).drawRect(150, 0, 300, 200, new Paint());
		// EXTRA_OUTPUT is the file the app asked the camera to write.
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		taken.getParentFile().mkdirs(); // the camera app writes its picture where asked
		try (FileOutputStream out = new FileOutputStream(taken)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers an OK result to the chat, as if the picture had been taken.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(AppHost.idleUntil(() -> AppHost.current() instanceof PhotoActivity, 5000));
		Activity photo = AppHost.current();
		// One quarter turn before the picture is saved.
		photo.findViewById(R.id.rotate).performClick();
		photo.findViewById(R.id.save_step2).performClick();
		photo.findViewById(R.id.photo_save).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat); // back from the photo screen
		String content = peer.next().getString("content");
		// The content names the thumbnail: two two-digit fields, my userId and 14 digits, then
		// .jpg, all inside the picture marker.
		assertTrue(content, content.matches("\\[图片:\\d\\d-\\d\\d-" + me.getInt("userId") + "_\\d{14}\\.jpg]"));
		// Strips the 4-character prefix and the 5-character .jpg] suffix, leaving the name both
		// files are stored under.
		String name = content.substring(4, content.length() - 5);
		// name.jpg is the uploaded thumbnail and name_src.jpg the full picture.
		byte[] small = chatdata(name + ".jpg"), src = chatdata(name + "_src.jpg");
		Bitmap original = BitmapFactory.decodeByteArray(src, 0, src.length);
		// The sizes after the app's scaling: the full picture is 160 wide and the thumbnail 128
		// high.
		assertEquals(160, original.getWidth());
		assertEquals(128, BitmapFactory.decodeByteArray(small, 0, small.length).getHeight());
		// a quarter turn put the red half on top, the black one below
		assertTrue(Color.red(original.getPixel(10, 10)) > 200);
		assertTrue(Color.red(original.getPixel(10, 150)) < 50);
		// A long press on my picture row, then item 1 (resend), sends the same content again.
		view(row(chat, 1), TextView.class).performLongClick();
		AppHost.choose(1); // resend
		assertEquals(content, peer.next().getString("content"));
		chat.findViewById(R.id.add_camera_btn).performClick();
		// Item 1 is the album. Its picker intent is taken from the queue and answered with the
		// taken file's Uri.
		AppHost.choose(1); // the album hands back a picture
		shadowOf(chat).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
		// A new photo screen, not the one used before.
		assertTrue(AppHost.idleUntil(() -> AppHost.current() != photo, 5000));
		CropImageView crop = AppHost.current().findViewById(R.id.crop_image);
		// A picture from the album arrives unturned, still 300 wide.
		assertEquals(300, ((BitmapDrawable) crop.getDrawable()).getBitmap().getWidth());
		AppHost.current().findViewById(R.id.photo_back).performClick();

		// A name of the same form, for fri's own upload.
		name = "05-10-" + fri.getInt("userId") + "_20240510120000";
		// fri's phone uploads both files before sending the message that names them.
		upload("receiveFile", "uploadedPicture", name + ".jpg", small);
		upload("receiveFileSrc", "uploadedPictureSrc", name + "_src.jpg", src);
		say("[图片:" + name + ".jpg]");
		// Row 3, since rows 1 and 2 hold my picture and its resend.
		TextView thumb = view(row(chat, 3), TextView.class);
		ImageSpan[] img = ((Spanned) thumb.getText()).getSpans(0, 1, ImageSpan.class);
		// The row shows the thumbnail, 128 wide, as an ImageSpan.
		assertEquals(128, ((BitmapDrawable) img[0].getDrawable()).getBitmap().getWidth());
		// Tapping the thumbnail opens the full picture, which loads at its 160-pixel width.
		thumb.performClick();
		CropImageView full = AppHost.current().findViewById(R.id.crop_image);
		AppHost.current().findViewById(R.id.rotate).performClick(); // still loading: nothing to turn yet
		assertTrue(AppHost.idleUntil(() -> full.getDrawable() != null, 10000));
		assertEquals(160, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		// Two quarter turns once it has loaded; the tap made during loading did nothing.
		AppHost.current().findViewById(R.id.rotate).performClick();
		AppHost.current().findViewById(R.id.rotate).performClick();
		Bitmap turned = ((BitmapDrawable) full.getDrawable()).getBitmap(); // a half turn: the red half below
		assertTrue(Color.red(turned.getPixel(10, 150)) > 200 && Color.red(turned.getPixel(150, 150)) > 200);

		AppHost.current().findViewById(R.id.photo_back).performClick();
		chat.findViewById(R.id.add_camera_btn).performClick();
		AppHost.choose(1);
		// Registers ProfileTest.Media under MediaStore's authority, so the content Uri below
		// resolves to the file.
		Robolectric.setupContentProvider(ProfileTest.Media.class, MediaStore.AUTHORITY);
		ProfileTest.Media.files.add(taken.getPath()); // this time by its media store address
		// The Uri's id is the list size, that is, the entry just added.
		shadowOf(chat).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + ProfileTest.Media.files.size())));
		// Waits for a new crop screen rather than the viewer left earlier.
		assertTrue(AppHost.idleUntil(() -> AppHost.current().findViewById(R.id.crop_image) != full, 5000));
		assertTrue(AppHost.current().findViewById(R.id.save_step).isShown()); // the crop step, alone
		assertFalse(AppHost.current().findViewById(R.id.chat_top).isShown());
		// This picture is cropped and sent the same way as the camera's.
		AppHost.current().findViewById(R.id.save_step2).performClick();
		AppHost.current().findViewById(R.id.photo_save).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
		assertTrue(peer.next().getString("content").startsWith("[图片:"));
	}


	/**
	 * A long press records; the release uploads the recording and sends it, a short tap
	 * sends nothing. A received recording shows as a play button, which plays it.
	 */
	@Test
	public void voiceMessages() throws Exception {
		ChatActivity chat = openChat();
		// Switches the input to voice mode, which brings up the hold-to-talk button.
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		View talk = chat.findViewById(R.id.voice_record_bt);
		// Down and up with no long press between them is a tap, which stores and sends nothing.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app().getMessageDBM().Query().isEmpty());
		// A long press starts recording into ChatActivity.VoicePath.
		talk.performLongClick();
		byte[] voice = "#!AMR\n录音".getBytes("UTF-8");
		Files.write(Paths.get(ChatActivity.VoicePath), voice); // what the microphone recorded
		// The release uploads the file and sends its message.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		String content = peer.next().getString("content");
		// Strips the 4-character prefix and the closing bracket to get the file's name; the
		// backend must serve back the same bytes.
		assertArrayEquals(voice, chatdata(content.substring(4, content.length() - 1)));

		String name = "05-10-" + fri.getInt("userId") + "_20240510120000.amr";
		upload("receiveFileSound", "uploadedSound", name, voice);
		// Registers a 1000 ms clip with no preparation delay at the path the app plays from, so
		// the shadow MediaPlayer can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ChatActivity.SDCARDPATH + "GuruVoice/" + name),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		say("[录音:" + name + "]");
		// Row 2, below my own recording; its play button starts the player.
		view(row(chat, 2), ImageButton.class).performClick();
		assertTrue(ChatActivity.mMediaplayer.isPlaying());
	}


	/**
	 * With no address from the reverse geocode the location is refused; with one it goes to
	 * the friend with the position. A received location opens the route map with the address; a
	 * location can't be reported, a text after one was deleted can.
	 */
	@Test
	public void sendsAndShowsLocations() throws Exception {
		friends();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// A known position exists from the start, but there is no address for it yet.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);
		MainActivity2 home = AppHost.signedIn(me);
		ChatActivity chat = chat(hudong(home));
		chat.findViewById(R.id.send_location_btn).performClick();
		// Refused because the reverse geocode has produced no address.
		assertEquals("无法发送位置信息原因:位置信息为空", ShadowToast.getTextOfLatestToast());

		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区");
		// MKSearch keeps its Geocoder private; reflection reaches it so the shadow can answer with
		// the address.
		Field geocoder = MKSearch.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(app().mMKSearch)).setFromLocation(List.of(address));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home); // home comes back: a new reverse geocode
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		// Waits until the new reverse geocode has stored the address in MyApplication.
		assertTrue(AppHost.idleUntil(() -> "北京市东城区".equals(app().getAddrName()), 10000));
		chat.findViewById(R.id.send_location_btn).performClick();
		JSONObject msg = peer.next();
		assertEquals("[位置:北京市东城区]", msg.getString("content"));
		// The message carries the position as well as the address text.
		assertEquals(39.9, msg.getDouble("latitude"), 1e-6);

		JSONObject there = AppHost.message(fri.getInt("userId"), me.getInt("userId"), "[位置:上海市黄浦区]");
		// The coordinates and addressRame travel in the msg object beside the content.
		there.getJSONObject("msg").put("latitude", 31.2).put("longitude", 121.5).put("addressRame", "上海市黄浦区");
		AppHost.send(peer.socket, there);
		// Row 2, since row 1 is my sent location.
		View button = view(row(chat, 2), ImageButton.class);
		button.performLongClick();
		// Item 2, report, is refused for a location.
		AppHost.choose(2);
		assertEquals("位置信息举报无效", ShadowToast.getTextOfLatestToast());
		// A short tap opens the route screen with the friend's address.
		button.performClick();
		Activity route = AppHost.current();
		assertEquals("上海市黄浦区", ((TextView) route.findViewById(R.id.tv_address)).getText().toString());
		assertEquals(2, ((ViewGroup) route.findViewById(R.id.bmapView)).getChildCount()); // the friend and me
		// The friend's latitude is kept in MyApplication and read through getLatitude2.
		assertEquals(31.2, app().getLatitude2(), 1e-6);
		view(row(chat, 1), ImageButton.class).performLongClick();
		AppHost.choose(0); // my location is deleted
		say("在吗");
		// Deleting row 1 moved the friend's location up to row 1, so the new text is row 2;
		// reporting it succeeds.
		view(row(chat, 2), TextView.class).performLongClick();
		AppHost.choose(2);
		assertTrue(AppHost.idleUntil(() -> "发送举报信息成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/**
	 * A long press on a message offers resend, report and delete (from the list and
	 * MessageDBM); a message whose sending failed shows as failed when the chat opens again.
	 */
	@Test
	public void actsOnMessages() throws Exception {
		friends();
		HuDongActivity hudong = hudong(AppHost.signedIn(me));
		ChatActivity chat = chat(hudong);
		send(chat, "第一条");
		// Takes the first send off the peer's socket, so the next() below sees the resend.
		peer.next();
		view(row(chat, 1), TextView.class).performLongClick();
		// The dialog is titled with the friend's nickname.
		assertEquals("小红", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AppHost.choose(1);
		assertEquals("第一条", peer.next().getString("content"));
		app().shutdownHttpClient(); // the network fails: the report is not sent, and the chat stays
		view(row(chat, 1), TextView.class).performLongClick();
		AppHost.choose(2);
		// Gives the failed attempt a second to finish before checking.
		AppHost.idleUntil(() -> false, 1000);
		assertTrue(Backend.state().reports.isEmpty());
		app().openHttpClient();
		view(row(chat, 1), TextView.class).performLongClick();
		AppHost.choose(2);
		assertTrue(AppHost.idleUntil(() -> "发送举报信息成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The report carries the message's content.
		assertEquals("第一条", Backend.state().reports.get(0).get("content").getAsString());
		// Covers every request the app made since friends() cleared the log.
		AppHost.noPasswordInAddresses();
		view(row(chat, 1), TextView.class).performLongClick();
		// Item 0 deletes. Of the sent message and its resend, one is left in the list and one in
		// MessageDBM.
		AppHost.choose(0);
		assertEquals(1, shown().size());
		assertEquals(1, app().getMessageDBM().Query().size());

		LoadActivity.socketClientChat.close(); // the connection is lost
		send(chat, "第二条");
		// Sending on the closed connection brings up the disconnected toast.
		assertTrue(AppHost.idleUntil(() -> "服务器已断开,请稍后登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Reopening rebuilds the rows from MessageDBM.
		ChatActivity again = reopen(chat, hudong);
		int failed = 0;
		// Rows 1 and 2 are the kept message and the failed one; exactly one of them shows the
		// failed mark.
		for (int i = 1; i <= 2; i++) {
			failed += row(again, i).findViewById(R.id.msg_failed).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, failed);
	}

	private static String notified(NotificationManager manager) {
		// Reads notification id 0, which each new push replaces; null when none is shown.
		Notification n = shadowOf(manager).getNotification(0);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The activity the notification shown opens. */
	private static String opens(NotificationManager manager) {
		Notification n = shadowOf(manager).getNotification(0);
		// The class of the activity that the notification's PendingIntent starts.
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** A chat connection reset by the network ends the app's reader; Send then tells the user it is lost. */
	@Test
	public void resetConnectionIsNoticedOnSend() throws Exception {
		ChatActivity chat = openChat();
		// The backend's end of my chat connection.
		Socket socket = AppHost.chatConnection(me.getInt("userId"));
		// A linger time of 0 makes close send a TCP reset instead of a normal close.
		socket.setSoLinger(true, 0);
		socket.close();
		// The app's reader ends and marks the client closed.
		assertTrue(AppHost.idleUntil(() -> LoadActivity.socketClientChat.isClosed(), 10000));
		send(chat, "在吗");
		assertTrue(AppHost.idleUntil(() -> "服务器已断开,请稍后登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/**
	 * Pushes become notifications: an announcement opens MainActivity2, a system message
	 * SystemMessageActivity, a chat message only while the app is in the background HuDongActivity.
	 */
	@Test
	public void notifiesPushes() throws Exception {
		friends();
		MainActivity2 home = AppHost.signedIn(me);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// After sign-in, the backend's announcement shows as a notification.
		assertTrue(AppHost.idleUntil(() -> "星座对对碰活动开始啦".equals(notified(manager)), 10000));
		// Sending the PendingIntent queues the activity, which current() then starts.
		shadowOf(manager).getNotification(0).contentIntent.send();
		assertTrue(AppHost.current() instanceof MainActivity2);

		// A new user's friend request to me arrives as a system message.
		AppHost.ask(AppHost.register("chatother", "小刚", "M"), me);
		assertTrue(AppHost.idleUntil(() -> SystemMessageActivity.class.getName().equals(opens(manager)), 10000));
		Notification system = shadowOf(manager).getNotification(0);
		system.contentIntent.send();
		assertTrue(AppHost.current() instanceof SystemMessageActivity);

		say("在吗");
		TextView badge = home.findViewById(R.id.msgnum2);
		// In the foreground, a chat message only raises the badge.
		assertTrue(AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 10000));
		// its push has come too, and the app left it unshown: it keeps it only when not notifying
		assertTrue(AppHost.idleUntil(() -> app().getMessageModel() != null, 10000));
		// The system message's notification is still the one shown; the chat push replaced
		// nothing.
		assertSame(system, shadowOf(manager).getNotification(0));
		// Back leaves the app for the phone's home screen.
		home.onBackPressed();
		AppHost.current(); // the home screen of the phone
		say("还在吗");
		// In the background, the same kind of message is notified.
		assertTrue(AppHost.idleUntil(() -> "你有新的消息".equals(notified(manager)), 10000));
		shadowOf(manager).getNotification(0).contentIntent.send();
		// Tapping that notification opens HuDongActivity.
		assertTrue(AppHost.current() instanceof HuDongActivity);
	}

}

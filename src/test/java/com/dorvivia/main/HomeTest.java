/*
 * Exercises the signed-in home screen MainActivity2 and what it leads to: the user's own summary,
 * the horoscope card, the notice dialog, the ad banner, the update download and the constellation
 * pairing page. Each test calls AppHost.backend(), registers users and signs in with
 * AppHost.signedIn. It then edits Backend.state().data before or between UI steps to shape what
 * the server answers. Loading runs off the main thread, so checks poll with AppHost.idleUntil.
 * Pictures are checked against the application's image cache, keyed by address.
 */
package com.dorvivia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.AppHost;
import com.dorvivia.app.MyApplication;
import com.dorvivia.constellation.ConstellationActivity;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.Property;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Prefix of the media addresses, which are also the keys of the image cache checked by shows.
	 */
	private static final String MEDIA = Backend.BASE + "/GamePlatform-MediaData/";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sex, nickname, age, sign, chat DB (a new head and a profile edit showing here: ProfileTest). */
	@Test
	public void homeShowsOwnSummary() throws Exception {
		AppHost.backend();
		MainActivity2 home = AppHost.signedIn(AppHost.register("13800000001", "小明", "M"));
		assertEquals("小明", text(home, R.id.txt1));
		assertEquals(R.drawable.game_btn_15_1, shadowOf(((ImageView) home.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		// The age is computed from 1990-01-01 to today, so it stays right in any year; it assumes
		// that birth date for the account AppHost.register creates. The sign text below matches
		// the same date.
		assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + "岁", text(home, R.id.txt2));
		assertEquals("魔蝎座", text(home, R.id.txt3));
		assertNotNull(((MyApplication) app).getMessageDBM());
	}

	/** No horoscope published for the sign → error panel; published → retry loads the card. */
	@Test
	public void horoscopeCardRetriesAfterAFailedLoad() throws Exception {
		AppHost.backend();
		JSONObject user = AppHost.register("13800000002", "小红", "F");
		JsonArray signs = Backend.state().data.getAsJsonArray("constellations");
		JsonElement capricorn = signs.remove(9); // today's horoscope not out yet: the stand-in answers an error
		MainActivity2 home = AppHost.signedIn(user);
		// For an "F" account the user image is gulu_girl, whereas an "M" account shows
		// game_btn_15_1 in the summary test.
		assertEquals(R.drawable.gulu_girl, shadowOf(((ImageView) home.findViewById(R.id.user_img)).getDrawable()).getCreatedFromResId());
		ViewGroup card = home.findViewById(R.id.pd_constellation).findViewById(R.id.content);
		// The card's content is replaced as it loads, so each poll looks up txt2 again inside card
		// instead of keeping a view.
		assertTrue(AppHost.idleUntil(() -> card.findViewById(R.id.txt2) != null
				&& "加载失败，点击重试".equals(((TextView) card.findViewById(R.id.txt2)).getText().toString()), 10000));
		// Restores the entry before the retry click, so the second request succeeds.
		signs.add(capricorn);
		card.findViewById(R.id.txt2).performClick();
		// txt6 is the last row of a loaded card, so its presence means all the rows below are
		// filled.
		assertTrue(AppHost.idleUntil(() -> card.findViewById(R.id.txt6) != null, 10000));
		assertEquals("魔蝎座", text(card, R.id.txt1));
		assertEquals("速配星座:金牛座 处女座", text(card, R.id.txt2));
		assertEquals("工作状况：5", text(card, R.id.txt3));
		assertEquals("爱情运势：2", text(card, R.id.txt4));
		assertEquals("理财投资：4", text(card, R.id.txt5));
		assertEquals("健康指数：3", text(card, R.id.txt6));
	}

	/** The first notice's picture in MainDialog1; tapping it opens its address. */
	@Test
	public void announcementOpensItsAddress() throws Exception {
		AppHost.backend();
		AppHost.signedIn(AppHost.register("13800000003", "小明", "M"));
		// The notice dialog appears on its own after sign-in, so the test polls for it instead of
		// opening it.
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MainDialog1, 10000));
		MainDialog1 dialog = (MainDialog1) ShadowDialog.getLatestDialog();
		assertTrue(AppHost.idleUntil(() -> shows((ImageView) dialog.getImgView(), MEDIA + "act/notice1.png"), 10000));
		dialog.getImgView().performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.platform.example/GamePlatform-Wap/index.jsp"), view.getData());
		// Tapping the picture both starts the browser intent and dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	/** A new user signed in: the new-games panel shows the given ad picture. */
	private void bannerShows(String account, String picture) throws Exception {
		AppHost.backend();
		// Each caller passes its own account so that registrations never collide.
		MainActivity2 home = AppHost.signedIn(AppHost.register(account, "小明", "M"));
		View panel = home.findViewById(R.id.pd_jifen);
		assertTrue(AppHost.idleUntil(() -> shows(panel.findViewById(R.id.gg_img), MEDIA + picture), 10000));
	}

	/** The first ad's picture for this screen's width (320 px: ldpi). */
	@Test
	public void newGamesBannerShowsTheFirstAd() throws Exception {
		bannerShows("13800000004", "adv/ldpi/ad1.png");
	}

	/** The ad on a screen wider than 1080 px: the hdpi picture. */
	@Test
	@Config(qualifiers = "w1200dp-h1920dp")
	public void newGamesBannerOnAWideScreen() throws Exception {
		bannerShows("13800000007", "adv/hdpi/ad1.png");
	}

	/** With no ads published: the panel keeps its loading view and the home screen stays up. */
	@Test
	public void newGamesBannerWithoutAds() throws Exception {
		AppHost.backend();
		Backend.state().data.add("ads", new JsonArray());
		MainActivity2 home = AppHost.signedIn(AppHost.register("13800000008", "小明", "M"));
		assertTrue(AppHost.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(AsyncRequestDataHttp.class.getName())), 10000));
		// Drains the main looper so callbacks posted by those requests run before the assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(home.findViewById(R.id.pd_jifen).findViewById(R.id.gg_img));
	}

	/** Same version → "latest"; newer → dialog → download → install notice, service stopped; a missing file → failure notice. */
	@Test
	public void updateCheckSaysLatestOrDownloadsTheNewVersion() throws Exception {
		AppHost.backend();
		MainActivity2 home = AppHost.signedIn(AppHost.register("13800000005", "小明", "M"));
		JsonObject platform = Backend.state().data.getAsJsonObject("platform");
		// A version equal to the app's own must give only the "latest" toast; menu item 2 runs the
		// check.
		platform.addProperty("version", "1.0");
		home.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(AppHost.idleUntil(() -> "目前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));

		// Mounted storage is needed before the download can write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		platform.addProperty("version", "1.1");
		FileDownloadService service = download(home);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 10000));
		// The finished download reuses notification id 0, which is also read for the failure case
		// below.
		Notification done = shadowOf(nm).getNotification(0);
		assertEquals("下载完成,点击安装", shadowOf(done).getContentText());
		File apk = new File(Environment.getExternalStorageDirectory(), "GuruDownlaod/咕噜.apk");
		// The saved file must equal, byte for byte, what the backend serves for that path.
		assertArrayEquals(AppHost.get("/GamePlatform-MediaData/app/dorvivia-1.1.apk"), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		platform.addProperty("file", "app/dorvivia-1.2.apk"); // published without its file: the stand-in answers 404
		// The failed download must also stop its service and replace notification 0 with the
		// failure text.
		FileDownloadService failed = download(home);
		assertTrue(AppHost.idleUntil(() -> shadowOf(failed).isStoppedBySelf(), 10000));
		assertEquals("下载失败", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
	}

	/** Own horoscope, pairing by nickname, the recommended list, a friend request and their profile. */
	@Test
	public void constellationPairingRecommendsAndRequestsAFriend() throws Exception {
		AppHost.backend();
		// Registered first so her userId is known for the chat message and the friend request.
		JSONObject her = AppHost.register("13800000016", "小红", "F");
		int other = her.getInt("userId");
		JSONObject user = AppHost.register("13800000006", "小明", "M");
		int me = user.getInt("userId");
		MainActivity2 home = AppHost.signedIn(user);
		assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.btn) != null, 10000));
		home.findViewById(R.id.btn).performClick();
		// Relies on the click having already brought ConstellationActivity to the front.
		ConstellationActivity page = (ConstellationActivity) AppHost.current();
		assertEquals("魔蝎座", text(page, R.id.txt1));
		assertEquals("幸运物:钢笔", text(page, R.id.txt8));
		// A chat line from 小红's phone shows in this page's top-bar badge.
		try (Socket phone = AppHost.phone(her, "{\"optType\":8}")) {
			AppHost.send(phone, "{\"optType\":10,\"msg\":{\"userId\":" + other + ",\"friId\":" + me
					+ ",\"content\":\"你好\",\"sendTime\":\"12:30\",\"notificatioType\":2}}");
			assertTrue(AppHost.idleUntil(() -> "1".equals(text(page, R.id.msgnum2)), 10000));
		}

		((EditText) page.findViewById(R.id.edt1)).setText("小红");
		page.findViewById(R.id.imgbtn1).performClick();
		assertEquals(5, ((LinearLayout) page.findViewById(R.id.ly_stars_view)).getChildCount());
		// Pairing by nickname fills five stars and the score row.
		assertEquals("爱情力量:           100", text(page, R.id.txt16));

		page.findViewById(R.id.ibtn_pairing_recommend).performClick();
		GridView grid = page.findViewById(R.id.gridview);
		assertTrue(AppHost.idleUntil(() -> grid.getChildCount() == 1, 10000));
		grid.getChildAt(0).performClick();
		assertEquals("小红", text(page, R.id.txt11));
		assertEquals("魔蝎座", text(page, R.id.txt13));
		assertEquals(5, ((LinearLayout) page.findViewById(R.id.ly_stars_view_pairing_recommend)).getChildCount());

		page.findViewById(R.id.btn1).performClick();
		assertEquals("成功发送了好友申请", ShadowToast.getTextOfLatestToast());
		// The request appears on the backend as a message owned by the other user with msgType 1.
		assertTrue(Backend.state().sysMsgs.stream().anyMatch(m -> m.owner == other && m.msgType == 1));
		String port = Property.URL_PORT;
		// A static field, so it is restored in finally even if the click throws; otherwise later
		// tests would reach no server.
		Property.URL_PORT = ":1"; // the server can't be reached
		try {
			page.findViewById(R.id.btn1).performClick();
		} finally {
			Property.URL_PORT = port;
		}
		assertEquals("无法申请该用户未好友", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.btn2).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(UserActivity2.class.getName(), profile.getComponent().getClassName());
		// The profile page is opened for the paired user's id; -1 would mean the extra is missing.
		assertEquals(other, profile.getIntExtra("id", -1));
	}

	/** Menu "检测更新", OK in the update dialog, and the service started as the host starts it. */
	private FileDownloadService download(MainActivity2 home) {
		home.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txt_update), shadowOf(dialog).getMessage().toString());
		// OK in the update dialog, whose message must be txt_update.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Cleared so the next call waits for a new dialog rather than finding this one still
		// recorded.
		ShadowAlertDialog.reset();
		// Returns the service instance, which the caller polls until it stops itself.
		return AppHost.startDownload();
	}

	/** Whether the view shows the picture the app loaded from that address (its image cache). */
	private boolean shows(ImageView view, String url) {
		SoftReference<Drawable> loaded = ((MyApplication) app).getImageCachePool().get(url);
		// False when the address is not in the cache or the view is absent. Bitmaps are compared
		// by identity, so the view must show the exact cached bitmap, not an equal copy.
		return loaded != null && view != null && view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() == ((BitmapDrawable) loaded.get()).getBitmap();
	}

	private static String text(Activity screen, int id) {
		// Looks in the decor view, so ids anywhere in the window, including the top bar, are
		// found.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

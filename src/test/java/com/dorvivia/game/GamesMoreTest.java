/*
 * Robolectric tests drive the game zone, the game list and the More screens end to end through
 * AppHost. Every test goes through tab(), which sets up the backend, registers a new user, signs
 * in and optionally clicks a bottom tab; other screens are started directly with a new-task
 * intent. A download only proceeds once AppHost.startDownload is called, and the test then waits
 * until the progress dialog is replaced by the install prompt. Installing is simulated by
 * registering a package with a launcher activity in the shadow package manager and then
 * broadcasting PACKAGE_ADDED. GameDownActivity.isHaveGame is a static flag shared with the
 * activity and is read between steps. The Backend state (its data map and stored feedback) is
 * changed directly to force failures, and checked afterwards.
 */
package com.dorvivia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvivia.AppHost;
import com.google.gson.JsonElement;
import com.dorvivia.main.R;
import com.dorvivia.more.AboutActivity;
import com.dorvivia.more.FeedbackActivity;
import com.dorvivia.more.MoreActivity;

import java.io.File;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesMoreTest {
	/**
	 * Package used for the simulated install, the PACKAGE_ADDED broadcast and the expected launch
	 * component; only its broadcast turns isHaveGame on.
	 */
	private static final String STAR = "com.dorvivia.staradventure";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by tab(), so it holds the user of the current test only after tab() has run; its userId
	 * and passwd are compared with launch extras and stored feedback.
	 */
	private JSONObject me;

	/** Signs a new user in and opens a bottom tab from the home screen. */
	private Activity tab(String account, int tab) throws Exception {
		AppHost.backend();
		me = AppHost.register(account, account, "M");
		Activity home = AppHost.signedIn(me);
		// Index 0 stays on the home screen without a click; the tests use 2 for the game zone and
		// 4 for More.
		if (tab > 0) {
			((RadioGroup) home.findViewById(R.id.mainbottom)).getChildAt(tab).performClick();
		}
		// The current activity is returned rather than home, so the caller gets whatever screen
		// the tab click opened.
		return AppHost.current();
	}

	/** Installs a package with a launcher activity on the host, as the system's installer would. */
	private void install(String pkg) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		pm.installPackage(info);
		// The component is named pkg + ".Main"; gameZoneStartsInstalledGame expects exactly this
		// component in the launch intent.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		// The MAIN/LAUNCHER filter makes the component found by a launcher lookup on the package,
		// not only listed.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	private GameDownActivity gameZone(String account) throws Exception {
		GameDownActivity game = (GameDownActivity) tab(account, 2);
		ImageView shot = game.findViewById(R.id.img_game_images);
		// A background on the screenshot means the game data and its images have arrived; the text
		// and size checks that follow depend on this.
		assertTrue(AppHost.idleUntil(() -> shot.getBackground() != null, 20000));
		return game;
	}

	/**
	 * Game zone, not installed: the featured game shows; its file downloads, the install prompt
	 * hands it to the installer, and the system's word that it is installed makes it startable.
	 */
	@Test
	public void gameZoneDownloadsAndInstalls() throws Exception {
		GameDownActivity game = gameZone("gamer1");
		assertEquals("星座大冒险", ((TextView) game.findViewById(R.id.tv_chinese_game_name)).getText().toString());
		assertEquals("Star Adventure", ((TextView) game.findViewById(R.id.tv_english_game_name)).getText().toString());
		assertTrue(((TextView) game.findViewById(R.id.tv_game_size)).getText().toString().endsWith("MB"));
		assertEquals("和十二星座一起闯关，收集星星赢取奖励。", ((TextView) game.findViewById(R.id.tv_game_introduction)).getText().toString());
		assertEquals(96, ((ImageView) game.findViewById(R.id.img_game_icon)).getBackground().getIntrinsicWidth());
		// a 320 px wide screen gets the ldpi screenshot (240 px wide)
		assertEquals(240, ((ImageView) game.findViewById(R.id.img_game_images)).getBackground().getIntrinsicWidth());
		// Nothing is installed yet, so the zone offers a download rather than a start.
		assertFalse(GameDownActivity.isHaveGame);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
		game.findViewById(R.id.ibtn_game_download).performClick();
		// The download makes no progress until this call.
		AppHost.startDownload();
		// While the download runs, the latest dialog is its ProgressDialog; the wait ends when
		// another dialog has taken its place.
		assertTrue(AppHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.check_setup), shadowOf(prompt).getMessage().toString());
		// The file name is the game's name plus .apk, in the GuruDownlaod folder on external
		// storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "GuruDownlaod/星座大冒险.apk");
		assertTrue(apk.length() > 0);

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// This broadcast must leave the flag off, which shows that the receiver checks the package
		// name in the data URI.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"))); // another app
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameDownActivity.isHaveGame);
		// The package is registered before its broadcast, so it is already present if the app
		// looks it up when the broadcast arrives.
		install(STAR);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + STAR)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameDownActivity.isHaveGame);
	}

	/** Game zone on a screen wider than 1080 px: the hdpi screenshot (540 px wide) and the icon. */
	@Test
	@Config(qualifiers = "w1200dp-h1920dp")
	public void gameZoneOnAWideScreen() throws Exception {
		GameDownActivity game = gameZone("gamer6");
		// At 1200 dp the screen is wider than 1080 px, so the 540 px wide image is chosen instead
		// of the 240 px one.
		assertEquals(540, ((ImageView) game.findViewById(R.id.img_game_images)).getBackground().getIntrinsicWidth());
		assertEquals(96, ((ImageView) game.findViewById(R.id.img_game_icon)).getBackground().getIntrinsicWidth());
	}

	/** Game zone, installed on the host: the button starts the game with the user's saved id and password. */
	@Test
	public void gameZoneStartsInstalledGame() throws Exception {
		// Installed before the zone opens, so the zone finds the game on its first check.
		install(STAR);
		GameDownActivity game = gameZone("gamer2");
		assertTrue(GameDownActivity.isHaveGame);
		// With the game present, the same button starts it instead of downloading it.
		game.findViewById(R.id.ibtn_game_download).performClick();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(STAR, STAR + ".Main"), start.getComponent());
		assertEquals(me.getString("userId"), start.getStringExtra("key_user_id"));
		assertEquals(me.getString("passwd"), start.getStringExtra("key_user_pwd"));
		standin.Backend.state().data.remove("games"); // opened again while the game list fails
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context.
		app.startActivity(new Intent(app, GameDownActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		AppHost.current().findViewById(R.id.ibtn_game_download).performClick();
		assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
	}

	/** Game list (started by the host): the games in rows; a row opens that game's zone, which downloads that game. */
	@Test
	public void gameListOpensGameZone() throws Exception {
		// Tab 0 only signs the user in, so that the list below is started the way the host would
		// start it.
		tab("gamer3", 0);
		app.startActivity(new Intent(app, GameListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		ListView list = AppHost.current().findViewById(R.id.game_list);
		assertTrue(AppHost.idleUntil(() -> list.getCount() == 2, 20000));
		// Lays out every row so that getChildAt can reach row 1.
		shadowOf(list).populateItems();
		assertEquals("泡泡消消乐", ((TextView) list.getChildAt(1).findViewById(R.id.soft_name)).getText().toString());
		assertEquals("三个相同的泡泡连成一线就能消除。", ((TextView) list.getChildAt(1).findViewById(R.id.soft_info)).getText().toString());
		// Position 1 is the second game, not the featured one.
		list.performItemClick(list.getChildAt(1), 1, 1);
		GameDownActivity game = (GameDownActivity) AppHost.current();
		assertEquals("泡泡消消乐", ((TextView) game.findViewById(R.id.tv_chinese_game_name)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game.findViewById(R.id.ibtn_game_download).performClick();
		AppHost.startDownload();
		assertTrue(AppHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000));
		File apk = new File(Environment.getExternalStorageDirectory(), "GuruDownlaod/泡泡消消乐.apk");
		// The downloaded file is a zip; its standin.txt entry names the bubble pop package, which
		// shows that the zone downloaded the game chosen in the list.
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(new String(zip.getInputStream(zip.getEntry("standin.txt")).readAllBytes(), "UTF-8").contains("com.dorvivia.bubblepop"));
		}
	}

	/** Game list: a failed load leaves it empty; opened again, it loads. */
	@Test
	public void gameListOpensAgainAfterAFailedLoad() throws Exception {
		tab("gamer5", 0);
		JsonElement games = standin.Backend.state().data.remove("games"); // the stand-in answers an error
		app.startActivity(new Intent(app, GameListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		AppHost.current();
		// Waits until no ThreadLoadData thread is alive, so the failed load has ended before the
		// data is restored; restoring it earlier could let that first load succeed.
		assertTrue(AppHost.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof GameListActivity.ThreadLoadData), 20000));
		standin.Backend.state().data.add("games", games);
		app.startActivity(new Intent(app, GameListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		ListView list = AppHost.current().findViewById(R.id.game_list);
		assertTrue(AppHost.idleUntil(() -> list.getCount() == 2, 20000));
	}

	/** More shows its own title, opens About and Feedback; feedback is stored by the backend, and refused when blank. */
	@Test
	public void moreAboutAndFeedback() throws Exception {
		// Tab index 4 opens More.
		MoreActivity more = (MoreActivity) tab("helper4", 4);
		ImageView title = more.findViewById(R.id.img_top_bar_title);
		assertEquals(R.drawable.title_more_v2, shadowOf(title.getDrawable()).getCreatedFromResId());
		more.findViewById(R.id.more_about).performClick();
		Activity about = AppHost.current();
		assertTrue(about instanceof AboutActivity);
		assertNotNull(((ImageView) about.findViewById(R.id.aboutTitle)).getDrawable());

		more.findViewById(R.id.more_feedback).performClick();
		FeedbackActivity feedback = (FeedbackActivity) AppHost.current();
		EditText text = feedback.findViewById(R.id.feedback_content);
		text.setText("希望增加夜间模式 & more");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertTrue(AppHost.idleUntil(() -> "发送信息成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The first stored feedback entry is parsed back to check who sent it and what it said.
		JSONObject stored = new JSONObject(standin.Backend.state().feedback.get(0).toString());
		assertEquals(me.getInt("userId"), stored.getInt("userId"));
		assertEquals("希望增加夜间模式 & more", stored.getString("content"));

		text.setText("");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertTrue(AppHost.idleUntil(() -> "发送信息失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The blank submission adds nothing, so exactly one entry remains.
		assertEquals(1, standin.Backend.state().feedback.size());
	}
}

/*
 * Drives the app's account flows through real activities under Robolectric: registration, login,
 * start-up with a saved user, log-out, exit and sending the app to the background. Each test
 * starts the app through AppHost and waits for a screen with reach. It fills and clicks forms with
 * submit. It then checks three things: the prompt on screen, the backend's State (users,
 * addresses, chat entries) and what UserDataHelper saved on the device. assertLoggedIn brings
 * these together, requiring saved credentials, the application's user model and a chat entry on
 * the backend to agree on one user.
 */
package com.dorvivia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.AppHost;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.GuidePageActivity;
import com.dorvivia.main.HomeActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.R;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.UserDataHelper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Cast to MyApplication so assertLoggedIn can read getUserModel and UserDataHelper can read
	 * this application's saved data.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test. The first test reads the backend's only user and the error test
		// counts users, so both rely on each test starting from the backend that AppHost.backend()
		// sets up.
		AppHost.backend();
	}

	private static Activity reach(Class<? extends Activity> screen) {
		// Polls through AppHost.idleUntil for up to 30 s until the foreground activity is an
		// instance of screen. It fails with the class in the message. It returns whatever is
		// current at that moment, so a subclass also satisfies it.
		assertTrue("not reached: " + screen, AppHost.idleUntil(() -> screen.isInstance(AppHost.current()), 30000));
		return AppHost.current();
	}

	private static LoginEntryActivity loginScreen() {
		// Starts the app from scratch. With no saved user the start ends on the login screen, and
		// the cast is sound only because reach has already checked the type.
		AppHost.launch();
		return (LoginEntryActivity) reach(LoginEntryActivity.class);
	}

	/** Types into the form's fields (user_number, user_pwd, user_nickname), clicks, returns the prompt. */
	private static String submit(Activity a, int button, int prompt, String... fields) {
		// The i-th value goes into ids[i], so login passes two values (number, password) and
		// registration passes three. Empty strings are set, not skipped, which is how the
		// empty-field cases are reached.
		int[] ids = {R.id.user_number, R.id.user_pwd, R.id.user_nickname};
		for (int i = 0; i < fields.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(fields[i]);
		}
		a.findViewById(button).performClick();
		// The prompt is read straight after performClick with no idle wait, so each expected
		// message must already be set when the click returns.
		return ((TextView) a.findViewById(prompt)).getText().toString();
	}

	/** The app saved the user's id and token, holds its model and registered its chat socket. */
	private void assertLoggedIn(State.User u) {
		Map<String, String> saved = UserDataHelper.readUserData(app);
		// The id is saved as its decimal string, and the password is saved as the user's stored
		// passwd.
		assertEquals(String.valueOf(u.userId), saved.get("key_user_id"));
		assertEquals(u.passwd, saved.get("key_user_pwd"));
		assertEquals(u.userId, (int) app.getUserModel().getUserId());
		// Polled for up to 5 s rather than checked once, because the backend's chat entry for the
		// user can appear after the other values are in place.
		assertTrue(AppHost.idleUntil(() -> Backend.state().chat.containsKey(u.userId), 5000));
	}

	@Test
	public void registerSavesTheUserAndGoesThroughTheGuideToHome() {
		loginScreen().findViewById(R.id.btnregisterentry).performClick();
		Activity reg = reach(RegisterEntryActivity.class);
		// Choosing this button before submitting is what makes the backend record sex "F", checked
		// below.
		reg.findViewById(R.id.btnsexwoman).performClick();
		submit(reg, R.id.btnregister, R.id.register_prompt, "13800000001", "secret9", "小雨");
		// Takes the first user on the backend; this is valid only because this registration is the
		// sole user.
		State.User u = Backend.state().users.values().iterator().next();
		assertEquals("13800000001", u.account);
		assertEquals("小雨", u.nickname);
		assertEquals("F", u.sex);
		assertLoggedIn(u);
		AppHost.noPasswordInAddresses();
		// A new account goes through GuidePageActivity, and its start button must lead to
		// MainActivity2.
		reach(GuidePageActivity.class).findViewById(R.id.guide_start).performClick();
		reach(MainActivity2.class);
	}

	@Test
	public void registerShowsEachErrorAndCreatesNoUser() throws Exception {
		// Pre-registers the number and nickname that the third and fourth submissions collide
		// with.
		AppHost.register("13800000002", "阿杰", "M");
		loginScreen().findViewById(R.id.btnregisterentry).performClick();
		Activity reg = reach(RegisterEntryActivity.class);
		int b = R.id.btnregister, p = R.id.register_prompt;
		// In order: empty nickname, a five-character password, an existing number, a taken
		// nickname, and a password of six spaces. Each must give its own message.
		assertEquals(reg.getString(R.string.txt_phone_pwd_email_none), submit(reg, b, p, "13800000003", "secret9", ""));
		assertEquals(reg.getString(R.string.txt_pwd_error_1), submit(reg, b, p, "13800000003", "12345", "小雨"));
		assertEquals(reg.getString(R.string.txt_user_exist), submit(reg, b, p, "13800000002", "secret9", "小雨"));
		assertEquals(reg.getString(R.string.txt_nickname_error), submit(reg, b, p, "13800000003", "secret9", "阿杰"));
		assertEquals(reg.getString(R.string.txt_param_error), submit(reg, b, p, "13800000003", "      ", "小雨"));
		assertEquals(1, Backend.state().users.size());
		// With nobody signed in, the saved id reads as the empty string, not null.
		assertEquals("", UserDataHelper.readUserData(app).get("key_user_id"));
	}

	@Test
	public void loginGoesHomeThroughTheGuideOnAFirstStart() throws Exception {
		int id = AppHost.register("a@b.example", "阿杰", "M").getInt("userId");
		// Cleared so that noPasswordInAddresses at the end sees only what this login sent.
		Backend.state().addresses.clear();
		// The password must be the one AppHost.register gives the account, since the refusal test
		// shows a different one (secret2) is rejected.
		submit(loginScreen(), R.id.btnlogin, R.id.login_prompt, "a@b.example", "secret1");
		assertLoggedIn(Backend.state().users.get(id));
		AppHost.noPasswordInAddresses();
		reach(GuidePageActivity.class).findViewById(R.id.guide_start).performClick();
		reach(MainActivity2.class);
	}

	@Test
	public void loginShowsTheMessageOfEachRefusal() throws Exception {
		AppHost.register("a@b.example", "阿杰", "M");
		LoginEntryActivity login = loginScreen();
		int b = R.id.btnlogin, p = R.id.login_prompt;
		assertEquals(login.getString(R.string.txt_phone_pwd_none), submit(login, b, p, "a@b.example", ""));
		assertEquals(login.getString(R.string.txt_pwd_error_1), submit(login, b, p, "a@b.example", "12345"));
		assertEquals(login.getString(R.string.txt_pwd_error_0), submit(login, b, p, "a@b.example", "secret2"));
		assertEquals(login.getString(R.string.txt_user_none), submit(login, b, p, "c@d.example", "secret1"));
		assertEquals(login.getString(R.string.txt_param_error), submit(login, b, p, "a@b.example", "      "));
		assertEquals("", UserDataHelper.readUserData(app).get("key_user_id"));
		// After every refusal the login screen stays open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void aSavedUserIsLoggedInAtStartAndAStaleOneIsSentToLogin() throws Exception {
		JSONObject user = AppHost.register("a@b.example", "阿杰", "M");
		Backend.state().addresses.clear();
		// AppHost.signedIn starts the app with this user already saved, so login happens at
		// start-up without the form.
		AppHost.signedIn(user);
		assertLoggedIn(Backend.state().users.get(user.getInt("userId")));
		AppHost.noPasswordInAddresses();

		Backend.reset(); // the backend no longer knows the saved user
		// The saved credentials are still on the device, but the backend rejects them, so start-up
		// must route to the login screen.
		AppHost.launch();
		reach(LoginEntryActivity.class);
	}

	@Test
	public void forgotPasswordOpensItsAddressInTheBrowser() {
		TextView link = loginScreen().findViewById(R.id.login_fp);
		((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.app-home.example", view.getDataString());
	}

	@Test
	public void logOutClearsTheSavedUserAndShowsTheLoginScreen() throws Exception {
		MainActivity2 home = AppHost.signedIn(AppHost.register("a@b.example", "阿杰", "M"));
		// Captured before the menu click, so the closed check applies to the socket that was open
		// while signed in.
		SocketClientLong chat = LoadActivity.socketClientChat;
		// Menu item 1 is the one this test expects to log out.
		shadowOf(home).clickMenuItem(1);
		// Only the password is blanked to the empty string.
		assertEquals("", UserDataHelper.readUserData(app).get("key_user_pwd"));
		assertTrue(chat.isClosed());
		reach(LoginEntryActivity.class);
	}

	@Test
	public void exitFromTheMenuOrTheLoginScreenEndsTheApp() throws Exception {
		// Back on the login screen ends the app.
		loginScreen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEnds();

		MainActivity2 home = AppHost.signedIn(AppHost.register("a@b.example", "阿杰", "M"));
		// Menu item 0 exits, and it must also drop the user model and close the chat socket.
		shadowOf(home).clickMenuItem(0);
		assertEnds();
		assertNull(app.getUserModel());
		assertTrue(LoadActivity.socketClientChat.isClosed());
	}

	private static void assertEnds() {
		// Both exit paths land on HomeActivity, which finishes without moving the task back. That
		// is what separates exiting from backgrounding in the last test.
		Activity exit = reach(HomeActivity.class);
		assertTrue(exit.isFinishing());
		assertFalse(shadowOf(exit).isTaskMovedToBack());
	}

	@Test
	public void homeKeyAndBackOnHomeSendTheAppToTheBackground() throws Exception {
		MainActivity2 home = AppHost.signedIn(AppHost.register("a@b.example", "阿杰", "M"));
		// A full back press, down then up, is sent; the home screen must survive it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Activity back = reach(HomeActivity.class);
		assertTrue(shadowOf(back).isTaskMovedToBack());
		assertTrue(LoadActivity.isBackground);
		assertFalse(home.isFinishing());

		// The system broadcast with reason "homekey" is how a Home key press reaches the app.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// Waits for a new activity to replace the one from the back press, so the following reach
		// finds a fresh HomeActivity rather than the old one.
		assertTrue(AppHost.idleUntil(() -> AppHost.current() != back, 5000));
		assertTrue(shadowOf(reach(HomeActivity.class)).isTaskMovedToBack());
	}
}

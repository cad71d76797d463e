/*
 * Checks a first start with no saved user. The app must reach LoginEntryActivity within 30
 * seconds, and by then MyApplication must hold the address prefixes, constellation names and
 * provinces it loaded from the backend.
 */
package com.dorvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvivia.app.MyApplication;
import com.dorvivia.login.LoginEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** With no saved user the start loads the start-up data from the backend and shows the login screen. */
	@Test
	public void startReachesLoginWithStartUpData() {
		AppHost.backend();
		AppHost.launch();
		assertTrue(AppHost.idleUntil(() -> AppHost.current() instanceof LoginEntryActivity, 30000));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// These counts and values are the backend's start-up data, read back through
		// MyApplication's getters.
		assertEquals(10, app.getMapAdressPrefix().size());
		assertEquals("http://www.platform.example:80/GamePlatform-MediaData/head/", app.getAdressPrefix(5));
		assertEquals(12, app.getMapConstellation().size());
		assertEquals("白羊座", app.getConstellation(1));
		assertEquals("北京", app.getProvinces().get(0).getName());
	}
}

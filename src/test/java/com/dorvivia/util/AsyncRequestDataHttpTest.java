/*
 * Checks that one AsyncRequestDataHttp reused for two requests hands each callback its own result:
 * first a backend request that succeeds, then one that fails. The callback collects results in
 * order, and each wait holds until the next one arrives.
 */
package com.dorvivia.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorvivia.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestDataHttpTest {

	/** One loader serves the home screen's panels: a failed request hands null, not the body of another. */
	@Test
	public void eachRequestHandsItsOwnResult() {
		AppHost.backend();
		HttpClient client = HttpHelper.GetHttpClient();
		AsyncRequestDataHttp loader = new AsyncRequestDataHttp();
		final List<String> got = new ArrayList<String>();
		AsyncRequestDataHttp.FinishCallback callback = new AsyncRequestDataHttp.FinishCallback() {
			// Only the one-argument callback is used here; the tagged one does nothing.
			public void onFinish(String read) {
				got.add(read);
			}

			public void onFinish(String read, String aTag) {
			}
		};
		// The address is built from the Property parts, the same way the app builds its backend
		// requests.
		loader.doWork(client, Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER
				+ "matchingResult!personConstellation.action?constellationId=1", callback);
		assertTrue(AppHost.idleUntil(() -> got.size() == 1, 10000));
		// The backend's reply to the constellation request names the constellation.
		assertTrue(got.get(0).contains("constellation"));
		// An ftp address cannot be fetched by the HTTP client, so this request fails.
		loader.doWork(client, "ftp://www.platform.example/", callback);
		assertTrue(AppHost.idleUntil(() -> got.size() == 2, 10000));
		// The failed request must hand null, not the body left from the first request.
		assertNull(got.get(1));
	}
}

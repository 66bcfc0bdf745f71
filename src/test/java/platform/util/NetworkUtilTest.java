/*
 * Tests NetworkUtil's URL opening, connectivity check and image loading, both synchronous and
 * queued, against a local HTTP server created for each test on a free port. The queued test
 * compares the threaded loader's C++ reports with the synchronous result. It polls the log with
 * await because those reports come from worker threads.
 */
package platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import com.miviza.rainbowpop.RunningApp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkUtilTest extends RunningApp {
	private HttpServer web;
	private String site;

	/** A local server stands in for the web: /ball.png is a 6x4 image, anything else is 404. */
	@Before
	public void serveAnImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a blank 6x4 bitmap as PNG so the tests can check the decoded size.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the system choose a free port, and the one chosen is read back into site.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/ball.png");
			// A length of -1 sends no body, so a 404 response is empty.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
			if (found)
				exchange.getResponseBody().write(image);
			exchange.close();
		});
		web.start();
		site = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	@After
	public void stopServing() {
		web.stop(0);
	}

	@Test
	public void openURLStartsAViewIntent() {
		NetworkUtil.openURL("http://example.com/rainbowpop");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/rainbowpop", view.getDataString());
	}

	@Test
	public void connectedOnlyWithAnActiveNetwork() {
		// Robolectric's default active network counts as connected; clearing it must flip the
		// answer.
		assertTrue(NetworkUtil.isConnectNet());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isConnectNet());
	}

	@Test
	public void loadImageGivesPngOrNull() {
		byte[] png = NetworkUtil.loadImageByURL(site + "/ball.png");
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals("6x4", image.getWidth() + "x" + image.getHeight());
		// A 404 yields null rather than an empty array.
		assertNull(NetworkUtil.loadImageByURL(site + "/missing.png"));
	}

	@Test
	public void queuedLoadsReachTheCppSide() throws Exception {
		byte[] png = NetworkUtil.loadImageByURL(site + "/ball.png");
		NetworkUtil.sendMultThreadLoadImageByURL(site + "/ball.png");
		NetworkUtil.sendMultThreadLoadImageByURL(site + "/missing.png");
		String last = "doCPluseMultiLoadFinish(" + site + "/missing.png, null)";
		// Each report names the URL and the byte count, or null on failure; the PNG's count must
		// equal the synchronous load's length, and the reports must come in queue order.
		assertEquals("doCPluseMultiLoadFinish(" + site + "/ball.png, " + png.length + ")", await("cocos2dcpp", last).get(0));
		assertEquals(last, cpp().get(1));
	}
}

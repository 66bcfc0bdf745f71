/*
 * Drives one PGWebview through its whole life. It opens the view in a rectangle, loads a URL,
 * intercepts links, finishes a page load and runs the close button and the back key, then reopens
 * the view and closes it by back. cpp() is read after each step because PGWebview reports to the
 * C++ side through logged calls, and the expected index grows because the log keeps accumulating.
 */
package com.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.core.PGCommon;
import com.miviza.rainbowpop.RunningApp;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class PGWebviewTest extends RunningApp {
	/**
	 * An ACTION_UP back key, the phase that back() feeds to the view's key listener.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

	/** The back key, as the web engine hands it to the view's key listener. */
	private static void back(View web) {
		// Reads the listener that PGWebview set out of View's private mListenerInfo, so back()
		// exercises that listener alone, without key dispatch.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(web, KeyEvent.KEYCODE_BACK, BACK);
	}

	@Test
	public void webViewOpensLoadsReportsAndCloses() {
		PGCommon.ctx = activity;
		PGWebview pg = (PGWebview) PGWebview.getPGWebView();
		// Despite setScale(2f, 1f), the frame asserted below equals the raw arguments 10, 20, 300,
		// 400.
		pg.setScale(2f, 1f);
		pg.openWebview(10, 20, 300, 400, 0x80000003);
		pg.openURL("http://example.com/news");
		cpp();
		PGNewWebView web = (PGNewWebView) pg.getWebView();
		FrameLayout layout = (FrameLayout) web.getParent();
		FrameLayout.LayoutParams area = (FrameLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(area.leftMargin, area.topMargin, area.width, area.height));
		// Child 1 of the frame carries a frame animation that is already running.
		assertTrue(((AnimationDrawable) layout.getChildAt(1).getBackground()).isRunning());
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://example.com/news", shadow.getLastLoadedUrl());

		WebViewClient client = shadow.getWebViewClient();
		// Share links are consumed by the client (true) and reach the same missing-app alert as
		// PGCommon; ordinary links return false and load in the view.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://line.naver.jp/R/msg/text/?hi"));
		assertEquals("Line App not installed !!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/next"));
		client.onPageFinished(web, "http://example.com/next");
		// A finished page is reported to C++ as actionBeforeLoadURL and adds the close button as
		// child 2, 128 pixels wide.
		assertEquals("actionBeforeLoadURL(http://example.com/next)", cpp().get(2));
		assertEquals(3, layout.getChildCount());
		View close = layout.getChildAt(2);
		assertEquals(128, close.getLayoutParams().width);
		// A touch-down on the close button switches its state drawable to frame 1.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AnimationDrawable states = (AnimationDrawable) close.getBackground();
		assertSame(states.getFrame(1), states.getCurrent());

		// After the page finishes, the view loads a javascript: URL that calls the
		// PGWebviewJScript interface; calling that interface with a URL and text reports
		// actionWhenURLResponse.
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:window.PGWebviewJScript.getInnerText("));
		((PGWebviewClient) shadow.getJavascriptInterface("PGWebviewJScript")).getInnerText("http://example.com/next", "Stage news");
		assertEquals("actionWhenURLResponse(http://example.com/next, Stage news)", cpp().get(3));

		// With history, back goes back one page; without history, back on this view does nothing
		// and the view stays open.
		shadow.setCanGoBack(true);
		back(web);
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		back(web);
		assertSame(web, pg.getWebView());
		// Clicking close reports closeWebview(), drops the view and empties the frame.
		close.performClick();
		assertEquals("closeWebview()", cpp().get(4));
		assertNull(pg.getWebView());
		assertEquals(0, layout.getChildCount());

		// Reopened with 0 as the last argument, the view closes on the first back key that finds
		// no history.
		pg.openWebview(10, 20, 300, 400, 0);
		cpp();
		back(pg.getWebView());
		assertEquals("closeWebview()", cpp().get(5));
		assertNull(pg.getWebView());
	}
}

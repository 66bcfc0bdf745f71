/*
 * Plays intro videos through VideoPlayer and checks the native didBegin() and didEnd() calls, and
 * the MyVideoView placed over the game's main view group. A tap, completion, a playback error and
 * sharedStop() each end playback, report didEnd() and take the view off the screen.
 */
package platform.util.vedio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.miviza.rainbowpop.RunningApp;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import platform.util.PlatformUtil;

public class VideoPlayerTest extends RunningApp {

	private MyVideoView shown() {
		ViewGroup group = PlatformUtil.getMainViewGroup();
		// The video view is the last child added to the main view group, so it draws above the
		// game.
		return (MyVideoView) group.getChildAt(group.getChildCount() - 1);
	}

	@Test
	public void rawVideoPlaysOverTheGameUntilTapped() {
		VideoPlayer.playFromRaw("intro.mp4");
		assertEquals(Arrays.asList("didBegin()"), cpp());
		MyVideoView video = shown();
		// A raw file name loses its extension and becomes a resource uri in the app's package, so
		// intro.mp4 gives raw/intro.
		assertEquals("android.resource://com.miviza.rainbowpop/raw/intro", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// A single ACTION_DOWN is enough to skip the video.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(Arrays.asList("didBegin()", "didEnd()"), cpp());
		assertNull(video.getParent());
	}

	@Test
	public void writableVideoPlaysItsOwnFileToTheEnd() {
		VideoPlayer.playFromWritable("/data/data/com.miviza.rainbowpop/files/intro.mp4");
		cpp();
		MyVideoView video = shown();
		assertEquals("file:///data/data/com.miviza.rainbowpop/files/intro.mp4", shadowOf(video).getVideoURIString());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("didBegin()", "didEnd()"), cpp());
		assertNull(video.getParent());
	}

	@Test
	public void playbackErrorEndsTheVideo() {
		VideoPlayer.playFromRaw("intro.mp4");
		cpp();
		MyVideoView video = shown();
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(Arrays.asList("didBegin()", "didEnd()"), cpp());
		assertNull(video.getParent());
	}

	@Test
	public void sharedStopRemovesTheVideo() {
		VideoPlayer.playFromRaw("intro.mp4");
		cpp();
		MyVideoView video = shown();
		VideoPlayer.sharedStop();
		assertEquals(Arrays.asList("didBegin()", "didEnd()"), cpp());
		assertNull(video.getParent());
	}
}

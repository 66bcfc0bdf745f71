package platform.util.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.StandInAccount;
import com.miviza.rainbowpop.RunningApp;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class JNIGetFacebookTest extends RunningApp {

	@Before
	public void signedOut() {
		// Friend ids and names come in pairs, so this gives two friends: index 0 is Bob and index
		// 1 is Cy.
		StandInAccount.set("100", "Ann", "201", "Bob", "202", "Cy");
		JNIGetFacebook.logout();
		cpp();
		ShadowLog.clear();
	}

	@Test
	public void loginReadsUserAndFriendsAndLogoutEndsIt() {
		JNIGetFacebook.login();
		assertEquals(Arrays.asList("doCPluseLoginSuccess()"), cpp());
		assertEquals(FacebookUtility.LOGIN_OK, JNIGetFacebook.getState());
		assertEquals("100 Ann", JNIGetFacebook.getUserUID() + " " + JNIGetFacebook.getUserName());
		assertEquals(2, JNIGetFacebook.getFriendCount());
		assertEquals("202 Cy", JNIGetFacebook.getFriendUIDByIndex(1) + " " + JNIGetFacebook.getFriendNameByIndex(1));
		// Index 2 is past the two friends and gives an empty name, not an exception.
		assertEquals("", JNIGetFacebook.getFriendNameByIndex(2));

		JNIGetFacebook.logout();
		assertEquals(Arrays.asList("doCPluseLoginSuccess()", "doCPluseLogout()"), cpp());
		assertEquals(FacebookUtility.NO_LOGIN, JNIGetFacebook.getState());
	}

	@Test
	public void loginWithNoAccountFails() {
		StandInAccount.clear();
		JNIGetFacebook.login();
		assertEquals(Arrays.asList("doCPluseLoginError(No account is signed in.)"), cpp());
		assertEquals(FacebookUtility.LOGIN_FAILED, JNIGetFacebook.getState());
		// A failed login leaves the user id empty, not null.
		assertEquals("", JNIGetFacebook.getUserUID());
	}

	@Test
	public void postMyWallLogsInFirstThenPosts() {
		JNIGetFacebook.PostMyWall("RainbowPop", "http://example.com", "cap", "desc", "http://example.com/p.png");
		assertEquals(Arrays.asList("doCPluseLoginSuccess()", "doCPlusePostMyWall(0)"), cpp());
		String post = logs("FacebookGraph").get(0);
		// Post ids are the user id, an underscore and a counter that keeps rising across the run,
		// so only the 100_ prefix is fixed.
		assertTrue(post, post.startsWith("POST me/feed 100_") && post.contains("name=RainbowPop"));
	}

	@Test
	public void inviteFriendSendsTheRequestToFriends() {
		JNIGetFacebook.InviteFriend("Play", "Join me");
		List<String> calls = cpp();
		assertEquals("doCPluseLoginSuccess()", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).startsWith("doCPluseInviteFriend(0, ["));
		String request = logs("FacebookGraph").get(0);
		// Friend ids are joined with commas into the request's to field. request.split(" ")[2] is
		// the post id, and the callback must carry it along with both friend ids.
		assertTrue(request.contains("to=201,202"));
		for (String value : Arrays.asList("201", "202", request.split(" ")[2]))
			assertTrue(calls.get(1), calls.get(1).contains(value));
	}

	@Test
	public void customStoryAsksForPublishPermissionThenPostsPhotoObjectAndAction() {
		JNIGetFacebook.login();
		assertEquals(Arrays.asList("doCPluseLoginSuccess()"), cpp());
		JNIGetFacebook.initCustomStoriesObjectWithType("rainbowpop:stage");
		JNIGetFacebook.setCustomStoriesObjectTitle("Stage 3");
		JNIGetFacebook.setCustomStoriesObjectName("stage");
		JNIGetFacebook.setCustomStoriesObjectActionTypeCode("me/rainbowpop:clear");
		JNIGetFacebook.setCustomStoriesObjectImagePath("stage3.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		JNIGetFacebook.setCustomStoriesPhotoData(png.toByteArray());
		JNIGetFacebook.publishCustomStories();
		// Publishing waits on the share dialog checked below; confirming it is what leads to the
		// three posts.
		cpp();

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share on Facebook", shadowOf(ask).getTitle().toString());
		// Confirming runs three posts in order: the staged photo, then the object whose image_urls
		// point at the photo's staged uri, then the action that names the object id.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		List<String> posts = logs("FacebookGraph");
		assertEquals(3, posts.size());
		String photo = posts.get(0).split(" ")[2];
		String object = posts.get(1).split(" ")[2];
		assertTrue(posts.get(0), posts.get(0).startsWith("POST me/staging_resources"));
		assertTrue(posts.get(1), posts.get(1).startsWith("POST me/objects/rainbowpop:stage")
				&& posts.get(1).contains("image_urls=[fbstaging://graph.facebook.com/staging_resources/" + photo + "]"));
		assertTrue(posts.get(2), posts.get(2).startsWith("POST me/rainbowpop:clear")
				&& posts.get(2).contains("stage=" + object));
	}

	@Test
	public void postWallObjBundlesItsFields() {
		FBPostWallObj obj = new FBPostWallObj();
		assertTrue(obj.createBundle().isEmpty());
		obj.put(FBPostWallObj.INFO_NAME, "first");
		obj.put(FBPostWallObj.INFO_NAME, "RainbowPop");
		obj.put(FBPostWallObj.INFO_PICTURE, "http://example.com/p.png");
		// Putting a key twice keeps the last value, and 99 is not one of the INFO_ keys, so it is
		// dropped, leaving two entries.
		obj.put(99, "ignored");
		Bundle bundle = obj.createBundle();
		assertEquals(2, bundle.size());
		assertEquals("RainbowPop", bundle.getString("name"));
		assertEquals("http://example.com/p.png", bundle.getString("picture"));
	}
}

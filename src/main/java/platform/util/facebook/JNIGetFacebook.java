/*
 * Static entry points that route Activity lifecycle events and Facebook requests to one
 * FacebookUtility, created on first use. getShared builds that instance and attaches a
 * JNIFBDelegate, so its results come back through the native callbacks. Every other method goes
 * through getShared, which means any of them can be the first call. Each one passes its arguments
 * on unchanged and returns the shared instance's result.
 */
package platform.util.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class JNIGetFacebook  
{
	/**
	 * Created together with _delegate in getShared, and never reset here, so one instance serves
	 * the whole process.
	 */
	private static FacebookUtility _Shared = null;
	private static JNIFBDelegate _delegate = null;
	
	public static void register(Bundle savedInstanceState)
	{
		Log.d("FacebookUtility" , "JNIGetFacebook.register");
		// If no instance exists yet, getShared creates one before onCreate receives the saved
		// state.
		getShared().onCreate(savedInstanceState);
	}
	
	public static FacebookUtility getShared()
	{
		if (_Shared == null)
		{
			_Shared = new FacebookUtility();
			_delegate = new JNIFBDelegate();
			// The delegate is attached before the instance is returned, so every caller gets an
			// instance that already reports through JNIFBDelegate.
			_Shared.setDelegate(_delegate);
		}
		return _Shared;
	}
	
	public static void onResume()
	{
		getShared().onResume();
	}
	
	public static void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		getShared().onActivityResult(requestCode, resultCode, data);
	}
		
	public static void onPause()
	{
		getShared().onPause();
	}
	
	public static void onDestroy()
	{
		getShared().onDestroy();
	}
	public static void onSaveInstanceState(Bundle outState)
	{
		
	}
	
	public static void login()
	{
		getShared().login();
	}
	
	public static void logout()
	{
		getShared().logout();
	}
	
	public static int getState()
	{
		return getShared().getState();
	}
	
	/**
	 * These getters return whatever the shared instance holds; before a login has completed, their
	 * values depend on FacebookUtility alone.
	 */
	public static String getUserUID()
	{
		return getShared().getUserUID();
	}
	
	public static String getUserName()
	{
		return getShared().getUserName();
	}
	
	public static int getFriendCount()
	{
		return getShared().getFriendCount();
	}

	public static String getFriendNameByIndex(int index)
	{
		return getShared().getFriendNameByIndex(index);
	}
	
	public static String getFriendUIDByIndex(int index)
	{
		return getShared().getFriendUIDByIndex(index);
	}
	
	/**
	 * The five strings are passed on in the same order, so callers must keep name, link, caption,
	 * description and picture link in that order.
	 */
	public static void PostMyWall(String name , String link , String caption , String description , String pictureLink)
	{
		getShared().PostMyWall(name, link, caption, description, pictureLink);
	}
	
	public static void InviteFriend(String dialogTitle , String dialogMsg)
	{
		getShared().InviteFriend(dialogTitle, dialogMsg);	
	}
	
	/////////////////////////////////////////////
	//
	//OpenGraph CustomStories
	//
	/////////////////////////////////////////////
	public static void initCustomStoriesObjectWithType(String type)
	{
		// Each custom-story method below is passed to the shared instance one to one. The setters
		// take single strings, except setCustomStoriesObjectData, which takes a key and a value,
		// and setCustomStoriesPhotoData, which takes raw bytes.
		getShared().initCustomStoriesObjectWithType(type);
	}
	
	
	public static void clearCustomStoriesObject()
	{
		getShared().clearCustomStoriesObject();
	}
	
	
	public static void setCustomStoriesObjectName(String val)
	{
		getShared().setCustomStoriesObjectName(val);
	}
	
	
	public static void setCustomStoriesObjectActionTypeCode(String val)
	{
		getShared().setCustomStoriesObjectActionTypeCode(val);
	}
	
	
	public static void setCustomStoriesObjectImagePath(String val)
	{
		getShared().setCustomStoriesObjectImagePath(val);
	}
	
	
	public static void setCustomStoriesObjectID(String val)
	{
		getShared().setCustomStoriesObjectID(val);
	}
	
	
	public static void setCustomStoriesObjectType(String val)
	{
		getShared().setCustomStoriesObjectType(val);
	}
	
	
	public static void setCustomStoriesObjectTitle(String val)
	{
		getShared().setCustomStoriesObjectTitle(val);
	}
	
	
	public static void setCustomStoriesObjectUrl(String val)
	{
		getShared().setCustomStoriesObjectUrl(val);
	}
	
	
	public static void setCustomStoriesObjectDescription(String val)
	{
		getShared().setCustomStoriesObjectDescription(val);
	}
	
	
	/**
	 * Each call adds one pair of data; it is the only setter that takes a caller-chosen key.
	 */
	public static void setCustomStoriesObjectData(String key , String val)
	{
		getShared().setCustomStoriesObjectData(key, val);
	}
	
	
	public static void setCustomStoriesPhotoData(byte[] data)
	{
		getShared().setCustomStoriesPhotoData(data);
	}
	
	
	public static byte[] setByteArray()
	{
		byte[] datas = null;
		Log.d("JNIGetFacebook" , "setByteArray(");		
		return datas;
	}


	public static void publishCustomStories()
	{
		getShared().publishCustomStories();
	}
	
	
	public static void testOpenGraph()
	{
		// Makes the same call as publishCustomStories.
		getShared().publishCustomStories();
	}
}

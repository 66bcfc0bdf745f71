/*
 * Static hub tying the main activity to the platform helpers. register stores the activity and its
 * decor view, then registers the video, network, billing, power, test and Facebook helpers in that
 * order; the getters return null until then. Lifecycle calls are forwarded to the Facebook helper.
 * Activity results go to billing or to Facebook depending on a type flag set beforehand.
 */
package platform.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import platform.util.billing.BillingManager;
import platform.util.billing.JNIGetBilling;
import platform.util.facebook.JNIGetFacebook;
import platform.util.powersetting.PowerSetting;
import platform.util.vedio.VideoPlayer;

public class PlatformUtil
{
	private static Activity mActivity = null;
	private static ViewGroup mGroup = null;
	/**
	 * A value of 1 sends the next activity result to billing. Any other value sends results to
	 * Facebook.
	 */
	private static int m_Type=0;
	
	public static void setType(int type)
	{
		m_Type=type;
	}
	
	public static void register( Activity activity, Bundle savedInstanceState )
	{	
		Log.d("NetworkUtil","register");  
		PlatformUtil.mActivity = activity;
		PlatformUtil.mGroup = null;
		if( PlatformUtil.mActivity!=null )
			PlatformUtil.mGroup = (ViewGroup)PlatformUtil.mActivity.getWindow().getDecorView();
		PlatformUtil.extendRegister( savedInstanceState );
	}
	
	/**
	 * Passes a result straight to billing, whatever the type flag says.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return JNIGetBilling.getShared().getBill().handleActivityResult(requestCode, resultCode, data);
	}
	
	public static Activity getMainActivity()
	{
		return PlatformUtil.mActivity;
	}

	public static ViewGroup getMainViewGroup()
	{
		return PlatformUtil.mGroup;
	}

	protected static void extendRegister( Bundle savedInstanceState )
	{
		Log.d("NetworkUtil","extendRegister"); 
		VideoPlayer.register();
		NetworkUtil.register();
		BillingManager.register();
		PowerSetting.register();
		JNITestUnit.register();
		JNIGetFacebook.register(savedInstanceState);
	}
	
	public static void onResume() {
		JNIGetFacebook.onResume();
	}
	
	public static void onPause() {
		JNIGetFacebook.onPause();
	}
	
	public static void onDestroy() {
		JNIGetFacebook.onDestroy();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		// The billing route is used only once. The flag goes back to 0, so later results go to
		// Facebook unless setType(1) is called again.
		if (m_Type == 1)
		{
			JNIGetBilling.getShared().getBill().handleActivityResult(requestCode, resultCode, data);
			m_Type=0;
		}
		else
		{
			JNIGetFacebook.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void onSaveInstanceState( Bundle outState ) {
		JNIGetFacebook.onSaveInstanceState(outState);
	}
}

/*
 * Passes Facebook results on to native code. Login, login error and logout call their native
 * methods at once, on the caller's thread. Invite and wall-post results are packed into a
 * JNIFBDelgCallForC and queued on the Cocos2d-x GL thread, and that object later calls the
 * matching native method.
 */
package platform.util.facebook;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JNIFBDelegate implements FBDelegate
{
	public static String TAG = JNIFBDelegate.class.getName();

	public JNIFBDelegate()
	{

	}
		
	public native void doCPluseLoginSuccess();

	@Override
	public void loginSuccess()
	{
		Log.d(TAG, "loginSuccess");
		doCPluseLoginSuccess();
	}	
	
	@Override
	public void loginError(String err)
	{
		doCPluseLoginError(err);
	}
	
	public native void doCPluseLoginError(String err);	
	
	@Override
	public void logout()
	{
		doCPluseLogout();
	}
	
	public native void doCPluseLogout();
	
	@Override
	public void InviteFriend(int resType , Object[] FUIDs)
	{
		JNIFBDelgCallForC calForC = new JNIFBDelgCallForC();
		calForC.ResType = resType;
		calForC.strAry = FUIDs;
		calForC.delg = this;
		// The runnable compares FuncN by reference, so it must be given the class constant itself
		// and not an equal string.
		calForC.FuncN = JNIFBDelgCallForC.InviteFriend;
        // The event runs later on the GL thread and holds the same FUIDs array reference, so the
        // caller must not reuse that array before then.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(calForC);
	}
	
	public native void doCPluseInviteFriend(int resType , Object[] FUIDs);
	
	@Override
	public void PostMyWall(int resType)
	{
		JNIFBDelgCallForC calForC = new JNIFBDelgCallForC();
		calForC.ResType = resType;
		calForC.delg = this;
		calForC.FuncN = JNIFBDelgCallForC.PostMyWall;
        Cocos2dxGLSurfaceView.getInstance().queueEvent(calForC);

	}
	
	public native void doCPlusePostMyWall(int resType);	
	
}

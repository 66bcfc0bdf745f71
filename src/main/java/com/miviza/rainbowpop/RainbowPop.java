/*
 * Main Cocos2d-x activity of the game. Loading the class loads the native library first. onCreate
 * then registers the platform helpers, starts the InMobi SDK and logs the app's signing key
 * hashes. Each lifecycle callback calls the Cocos2d-x parent first and then forwards to
 * PlatformUtil, which passes it on to the billing or Facebook code. The activity also builds the
 * GL surface and takes over the hardware volume keys.
 */
package com.miviza.rainbowpop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.Session;
import com.inmobi.commons.InMobi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import platform.util.PlatformUtil;

public class RainbowPop extends Cocos2dxActivity{

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This must run right after super.onCreate and before anything that uses
        // PlatformUtil.getMainActivity. It stores this activity and sets up the video, network,
        // billing, power, test and Facebook helpers.
        PlatformUtil.register(this, savedInstanceState);

		/* inmobi init */
		Context applicationContext = Cocos2dxActivity.getContext();
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		InMobi.initialize(applicationContext, "YOUR_INMOBI_PROPERTY_ID");
		System.err.println("PropertyID = " + "YOUR_INMOBI_PROPERTY_ID");
		System.err.println("Inmobi versionn = " + InMobi.getVersion());
		/* inmobi init: end */
        Log.d("NetworkUtil","onCreate");
        
        try {
            // Reads this package's signing certificates. Each one is hashed with SHA-1,
            // Base64-encoded and logged as the Facebook key hash. Any failure is only logged, so
            // startup carries on.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.miviza.rainbowpop",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyResult = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("facebook hash key",keyResult);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

	public void setFrameOnSide() {

	}
 
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
      
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        Log.d("NetworkUtil","onCreateView");  
        return glSurfaceView;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook session sees the result first. PlatformUtil then routes it to billing or to
        // Facebook, depending on its pending type flag.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        PlatformUtil.onActivityResult(requestCode, resultCode, data);
        Log.d("NetworkUtil","onActivityResult");  
    }
  
    @Override
    public void onResume() {
        super.onResume();
        PlatformUtil.onResume();
    }
  
    @Override
    public void onPause() {
        super.onPause();
        PlatformUtil.onPause();
    }
  
    @Override
    public void onDestroy() {
        super.onDestroy();
        PlatformUtil.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatformUtil.onSaveInstanceState(outState);
        Log.d("NetworkUtil","onSaveInstanceState");  
    }
  
    // Handle key down
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
       int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
       // Each volume key moves the music stream one step from its current level and shows the
       // system volume UI. For example, at level 7 volume down requests 6.
       switch(keyCode) {
         case KeyEvent.KEYCODE_VOLUME_DOWN:
         {
        	 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume - 1, AudioManager.FLAG_SHOW_UI);
         	 break;
         }
         case KeyEvent.KEYCODE_VOLUME_UP:
         {
        	 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume + 1, AudioManager.FLAG_SHOW_UI);
         	 break;
         }
       }
     
     // Returns true for every key, including keys the switch ignores, so no key event is passed on
     // to the parent's handling.
     return true;    
    }
    
    static {
        // Runs once when the class is loaded, so the native game code is present before onCreate
        // and before any native method is called.
        System.loadLibrary("cocos2dcpp");
    }
}

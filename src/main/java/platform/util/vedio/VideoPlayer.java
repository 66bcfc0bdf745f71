/*
 * Plays one video at a time over the main view group, from either the app's raw resources or a
 * file path, and reports its start and end to native code. The static entry points use getShared,
 * which marks the shared player so that didBegin and didEnd are called. playRaw, playWritable and
 * stop move onto the UI thread. There, startVideo builds a MyVideoView, attaches it, sets touch,
 * completion and error handlers that each remove it, and starts playback. A non-null mVideoView
 * means a video is showing: startVideo does nothing while it is set, and removeFromParent clears
 * it.
 */
package platform.util.vedio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import platform.util.PlatformUtil;

public class VideoPlayer 
{
	private static VideoPlayer shared = null;
	
	private final String TAG =  "VideoPlayer";
	
	private MyVideoView  mVideoView = null;
	
	private Activity mActivity = null;
	private ViewGroup mGroup = null;
	
	/**
	 * Set to true only in getShared, so a player made with new VideoPlayer() never calls the
	 * native callbacks.
	 */
	private boolean isCPlusCall = false;
	
	private native void didBegin();
	private native void didEnd();
	
	public VideoPlayer()
	{
		mVideoView = null;
		mActivity = null;
		mGroup = null;
	}
	
	private void startVideo(String path , boolean isRaw)
	{
		mActivity = PlatformUtil.getMainActivity();
		mGroup = PlatformUtil.getMainViewGroup();
		
		// A play request is ignored while a video is still attached, or when there is no activity
		// or view group.
		if (mVideoView == null && mActivity!=null && mGroup != null)
		{
	    	mVideoView = new MyVideoView(mActivity);
	    	
	    	// Raw resources are addressed by file name without its extension, so
	    	// "movies/intro.mp4" resolves to the raw resource named intro.
	    	String resPath = "android.resource://"+mActivity.getPackageName()+"/raw/";
            
            int id = mActivity.getResources().getIdentifier(getFileNameFromPath(path, true), "raw", mActivity.getPackageName());
            
            Log.d(TAG,mActivity.getPackageName());
            Log.d(TAG, "id:"+id);
            
            Uri uri = isRaw ? Uri.parse(resPath+getFileNameFromPath(path, true)) : Uri.fromFile(new File(path));
            
            mVideoView.setVideoURI(uri);
            
            mGroup.addView(mVideoView);
            // Places the video surface above ordinary surface views in the same window, so it is
            // not hidden behind them.
            mVideoView.setZOrderMediaOverlay(true);
            
            mVideoView.setOnTouchListener( new View.OnTouchListener() 
            {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// A touch anywhere on the video ends it early and counts as an end for native
					// code; returning true consumes the event.
					removeFromParent();
					if (isCPlusCall)
					{
						didEnd();
					}
					return true;
				}
			});
            
            mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() 
			{	
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					removeFromParent();
					if (isCPlusCall)
					{
						didEnd();
					}
				}
			});
            
            
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					removeFromParent();
					if (isCPlusCall)
					{
						didEnd();
					}
					// The error is not marked as handled, so the media framework may still react
					// to it after the view has been removed.
					return false;
				}
			});
            
            mVideoView.start();
            
            if (isCPlusCall)
            {
            	// didBegin is sent right after playback is requested, not when the first frame
            	// appears.
            	didBegin();
            }
    	}
	}
	
	public void playRaw(final String file)
	{
		mActivity = PlatformUtil.getMainActivity();
		
		if (mActivity != null)
		{
			// View changes must happen on the UI thread, so playback is queued there; with no main
			// activity, the request is dropped.
			mActivity.runOnUiThread( new Runnable() 
	    	{
				@Override
				public void run()
				{
					startVideo(file , true);
				}
	    	});
			
		}		
	}
	
	public void playWritable(final String path)
	{
		mActivity = PlatformUtil.getMainActivity();
		
		if (mActivity != null)
		{
			mActivity.runOnUiThread( new Runnable() 
	    	{
				@Override
				public void run()
				{
					startVideo(path , false);
				}
	    	});
		}
	}
		
	private void removeFromParent()
	{
		if (mGroup != null && mVideoView!=null)
		{
			Log.d(TAG , "removeFromParent");
			mVideoView.pause();
			mGroup.clearChildFocus(mVideoView);
			mGroup.removeView(mVideoView);
			// Clearing the view is what lets the next play request create a new one.
			mVideoView = null;
		}
	}
	
	public void stop()
	{
		mActivity = PlatformUtil.getMainActivity();
		
		if (mActivity != null)
		{
			mActivity.runOnUiThread( new Runnable() 
	    	{
				@Override
				public void run()
				{
					removeFromParent();
				}
	    	});
		
			// didEnd is sent at once on the calling thread, before the queued removal has run, and
			// whether or not a video was showing.
			if (isCPlusCall)
			{
				didEnd();
			}
		}
	}
	
	// Shared
	public static VideoPlayer getShared()
	{
		if (shared == null)
		{
			shared = new VideoPlayer();
		}
		
		// Set on every call, so every player reached through the static methods reports to native
		// code.
		shared.isCPlusCall = true;
		
		return shared;
	}
	
	public static void register()
	{
		
	}
	
	//static function
	
	public static void playFromRaw(String rawName)
	{
		VideoPlayer player = VideoPlayer.getShared();
		player.playRaw(rawName);
	}
	
	public static void playFromWritable(String path)
	{
		VideoPlayer player = VideoPlayer.getShared();
		player.playWritable(path);
	}
	
	public static void sharedStop()
	{
		Log.d("VideoPlayer", "sharedStop");
		VideoPlayer player = VideoPlayer.getShared();
		player.stop();
	}
	
	/**
	 * Returns the last path segment and, when isRemoveSubName is true, the part before its final
	 * dot. For example, "a/b/clip.mp4" gives "clip", and "a/b/x.y.mp4" gives "y".
	 */
	public static String getFileNameFromPath(String path , boolean isRemoveSubName)
	{
		String name = "";
		String[] packs = path.split("/");
		if (packs.length > 0)
		{
			name = packs[packs.length-1]; 
			if (isRemoveSubName)
			{
				String[] dots = name.split("\\.");
				
				if ( dots.length > 1)
				{
					name = dots[dots.length-2];
				}
				else
				{
					// A name with no dot, such as "intro", becomes empty, which startVideo then
					// uses as the raw resource name.
					name = "";
				}
			}
		}
		
		return name; 
	}
}

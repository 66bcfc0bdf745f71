/*
 * Keeps the screen awake on request and estimates free internal storage in megabytes.
 * setAvoidSleep posts a message to a Handler, so the window flag changes on the thread that owns
 * the handler. getShared creates the singleton and its Handler on the first call, and a Handler
 * built with no Looper argument binds to the calling thread's Looper. The first call, usually
 * register, must therefore come from a thread with a Looper, normally the UI thread.
 * deviceFreeSize formats the free byte count with Android's Formatter and parses that text back
 * into a number.
 */
package platform.util.powersetting;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;

import platform.util.PlatformUtil;

public class PowerSetting 
{
	private static PowerSetting _Shared = null;
	
	public static final int MSG_SET_SLEEP = 0;
	
	/**
	 * Bound to the Looper of the thread that created the singleton; all sleep-flag changes run
	 * there.
	 */
	private PowerHandler mPHandler = null;
	
	class PowerHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg )
		{
			switch (msg.what)
			{
			case MSG_SET_SLEEP:
				// The message carries 0 to allow sleep, and any other value keeps the screen on.
				Integer i = (Integer) msg.obj;
				if (i.intValue() == 0)
				{
					setAvoidSleepInHandler(false);
				}
				else
				{
					setAvoidSleepInHandler(true);
				}
				break;
			}
		}
	}
	
	PowerSetting()
	{
		mPHandler = new PowerHandler();
	}
	
	public static void register()
	{
		getShared();
	}
	
	public static PowerSetting getShared()
	{
		if (_Shared == null)
		{
			_Shared = new PowerSetting();
		}
		
		return _Shared;
	}
	
	public static void setAvoidSleep(boolean b)
	{
		getShared().setSleepMessage(b);
	}
	
	public static int  getDeviceAvailableSize()
	{
		return getShared().deviceFreeSize();
	}
	
	void setAvoidSleepInHandler(boolean b)
	{
		Activity ac = PlatformUtil.getMainActivity();
		// With no main activity the request is dropped silently; the flag is not stored for later.
		if (ac == null)
			return;
		
		if (b)
		{			
			Log.d("PowerSetting" , "setAvoidSleepTrue");
			ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			Log.d("PowerSetting" , "setAvoidSleepFalse");
			ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	void setSleepMessage(boolean b)
	{
		Message m = new Message();
		m.what = MSG_SET_SLEEP;
		if (b)
			m.obj = new Integer(1);
		else
			m.obj = new Integer(0);
		
		this.mPHandler.sendMessage(m);		
	}
	
	public int deviceFreeSize()
	{
		// Returned unchanged when there is no main activity to format with.
		int sizeMB = 1500;
		   
		Activity ac = PlatformUtil.getMainActivity();
		if (ac == null)
			return sizeMB;
				   
		File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    // Free bytes are the available block count times the block size, computed as a long so
	    // large volumes do not overflow.
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    final String sizeText = Formatter.formatFileSize( ac, availableBlocks * blockSize);
	    	    
	    Log.d("PowerSetting" , "getDevice:"+sizeText);
	    
	    Log.d("PowerSetting" , "getDevice2:"+sizeText);
	    
	    // Assumes the formatted text ends in a two-letter unit, such as the final "GB" in "12.34
	    // GB".
	    String unit = sizeText.substring(sizeText.length()-2, sizeText.length());
	   	    
	    unit = unit.toUpperCase();
	    
	    Log.d("PowerSetting" , "Un:"+unit);
	    
	    // The scale is the power of 1024 that turns the unit into megabytes: KB is -1, MB is 0, GB
	    // is 1, and so on up to YB at 6.
	    float scale = -1;
	    if ( unit.equals("KB") )
	    {
	    	scale = -1;
	    }
	    else if ( unit.equals("MB") )
	    {
	    	scale = 0;
	    }
	    else if ( unit.equals("GB") )
	    {
	    	scale = 1;
	    }
	    else if ( unit.equals("TB") )
	    {
	    	scale = 2;
	    }
	    else if ( unit.equals("PB") )
	    {
	    	scale = 3;
	    }
	    else if ( unit.equals("EB") )
	    {
	    	scale = 4;
	    }
	    else if ( unit.equals("ZB") )
	    {
	    	scale = 5;
	    }
	    else if ( unit.equals("YB") )
	    {
	    	scale = 6;
	    }
	    else
	    {
	    	// A unit outside this list returns this fixed value, not a parsed size.
	    	return 1111111111;
	    }
	    
	    Log.d("PowerSetting" , "scale:"+scale);
	    
	    // Drops the unit, turns a decimal comma into a dot and removes everything else that is not
	    // a digit or a dot. For example, "1,5 GB" becomes "1.5".
	    String number = sizeText.substring(0,sizeText.length() - 2).replace(',', '.').replaceAll("[^0-9.]", "");
	    
	    Log.d("PowerSetting" , "volumn:"+number);
	    
	    float   fsz = 0;
	    // A decimal point (a dot, or a comma as some locales write it) selects float parsing.
	    int dot = number.indexOf('.');
	    if (dot >= 0)
	    {
	    	fsz = Float.parseFloat(number);
	    }
	    else
	    {
	    	// An empty string here makes parseInt throw NumberFormatException, which this method
	    	// does not catch.
	    	fsz = Integer.parseInt(number);
	    }
	    
	    // convert to megabytes
	    fsz = (float) (fsz * Math.pow(1024, scale));
	    
	    // The cast truncates: "1.5" in GB gives 1.5 × 1024 = 1536, while "512" in KB gives 0.5,
	    // stored as 0. A value above Integer.MAX_VALUE is clamped to it.
	    sizeMB = (int) fsz;
	    
	    Log.d("PowerSetting" , "num:"+sizeMB +","+fsz);
	    
	    return sizeMB;
	}
}

/*
 * Network helpers for the native game code: opening a URL in another app, checking connectivity,
 * and downloading images either synchronously or through a background queue. A lazily created
 * shared instance owns the queue loader and an inner delegate. When a queued download finishes,
 * the delegate passes the URL and bytes to the native doCPluseMultiLoadFinish. register must run
 * on the main thread before any queued load so that results are delivered there.
 */
package platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil
{
	private static NetworkUtil mShared = null;
	public MultithreadLoadImageClass mMultithreadLoader = null;

	public MultiThreadLoadDlg mMultithreadDlg = null;
	
	/**
	 * Wires the loader's results to the inner delegate, which forwards them to native code.
	 */
	public NetworkUtil(){
		this.mMultithreadLoader = new MultithreadLoadImageClass();
		this.mMultithreadDlg = new MultiThreadLoadDlg();
		this.mMultithreadLoader.mDelegate = this.mMultithreadDlg;
	}
	
	class MultiThreadLoadDlg implements MultithreadLoadImageDelegate{
		@Override
		public void doLoadFinishURL( String url, byte[] datas ) {
			String msg = "doCPluseMultiLoadFinish:";
			msg += url;
			Log.d("NetworkUtil",msg);
			NetworkUtil.this.doCPluseMultiLoadFinish(url, datas );
		}
	};
	
	private native void doCPluseMultiLoadFinish(final String strURL, final byte[] datas );

	/**
	 * Creates the shared instance on first use. Later calls return the same one.
	 */
	public static NetworkUtil getShare()
	{
		if( NetworkUtil.mShared==null )
			NetworkUtil.mShared = new NetworkUtil();
		return NetworkUtil.mShared;
	}

	/**
	 * Does nothing when no activity is registered. Otherwise it hands the URL to whichever app
	 * handles a view intent.
	 */
	public static void openURL( final String url )
	{
		Activity ac = PlatformUtil.getMainActivity();
		if( ac!=null )
		{
			Intent i = new Intent( Intent.ACTION_VIEW );
			i.setData( Uri.parse(url) );
			ac.startActivity(i);
		}
	}

	/**
	 * Returns false when no activity is registered or there is no active connected network.
	 * Otherwise it returns that network's availability flag.
	 */
	public static boolean isConnectNet()
	{
		boolean isConn=false;
		Activity ac = PlatformUtil.getMainActivity();
		if( ac==null )
		{
			isConn = false;
		}
		else
		{
			ConnectivityManager connManager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if( info!=null && info.isConnected() )
				isConn = info.isAvailable();
		}
		return isConn;
	}

	/**
	 * Blocks until the download finishes, so it runs on the worker thread when reached through the
	 * queue. The image is decoded and re-encoded, so the returned bytes are PNG whatever the
	 * source format. The quality argument has no effect on lossless PNG. Any error, including data
	 * that does not decode to a bitmap, is logged and returns null.
	 */
	public static byte[] loadImageByURL( String urlStr )
	{
		Log.d("NetworkUtil",urlStr);
		byte[] byteArray = null;
		HttpURLConnection connection = null;
		try
		{
			URL url;
			Bitmap myBitmap;
			Log.d("NetworkUtil","URL:"+urlStr);
			url = new URL(urlStr);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();  
			myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);  
			byteArray = stream.toByteArray();
			Log.d("NetworkUtil","byte:"+byteArray);
		}
		catch( Exception e )
		{
			Log.e("NetworkUtil","I got an error",e);
		}
		finally
		{
			if( connection!=null )
				connection.disconnect();
		}
		return byteArray;
	}
	
	/**
	 * Returns at once. The result reaches native code later through doCPluseMultiLoadFinish.
	 */
	public static void sendMultThreadLoadImageByURL( String urlStr )
	{
		Log.d("NetworkUtil","sendMultThreadLoadImageByURL");
		NetworkUtil.getShare().mMultithreadLoader.addLoadImage(urlStr);
	}

	
	/**
	 * Creates the shared instance and its handler on the calling thread, which fixes the thread
	 * that queued results are delivered on.
	 */
	public static void register(){
		Log.d("NetworkUtil","register begin");
		NetworkUtil obj = NetworkUtil.getShare();
		Log.d("NetworkUtil","shared");
		MultithreadLoadImageClass mutloader = obj.mMultithreadLoader;
		if(mutloader==null)
		{
			Log.d("NetworkUtil","getShare().mMultithreadLoader==null");
		}
		else
		{
			Log.d("NetworkUtil","getShare().mMultithreadLoader!=null");
		
		}
		mutloader.getHandler();
		Log.d("NetworkUtil","register end");
	}
}

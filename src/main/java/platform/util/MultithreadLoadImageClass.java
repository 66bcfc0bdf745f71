/*
 * Downloads image URLs one at a time on a background thread and delivers each result to a delegate
 * through a handler. addLoadImage appends to a queue and starts a worker thread when none is
 * running. The worker takes the head URL, fetches it through NetworkUtil.loadImageByURL, posts the
 * bytes back and records the URL in a shared list of finished loads. The worker stops once the
 * queue is empty.
 */
package platform.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Vector;

public class MultithreadLoadImageClass implements Runnable
{
	private Thread				mThread		= null;
	private boolean				mIsUpdate	= false;
	private Vector<String>		mVecLoads	= null;
	private LoadRespondHandler	mHandler	= null;

	/**
	 * Shared by all instances. Each URL appears here once, however often it is loaded.
	 */
	public static Vector<String> loadOver	= new Vector<String>();
	public MultithreadLoadImageDelegate mDelegate = null;
	
	/**
	 * The handler binds to the looper of the thread that first calls this. NetworkUtil.register
	 * calls it during onCreate, so results are delivered on the main thread.
	 */
	public LoadRespondHandler getHandler()
	{
		if(mHandler==null){
			mHandler = new LoadRespondHandler();
		}
		return mHandler;
	}
	
	@Override
	public void run()
	{
		while( this.mIsUpdate )
		{
			// Duplicate URLs in the queue are each downloaded and delivered. A failed download
			// still delivers a null byte array.
			if( this.mVecLoads.size()>0 )
			{
				byte[] datas = NetworkUtil.loadImageByURL(mVecLoads.firstElement());
				sendLoadFinishMessage(mVecLoads.firstElement(),datas);
				boolean isFind = false;
				int i;
				for( i = 0; i<loadOver.size(); i++ )
				{
					if(loadOver.get(i).compareTo(mVecLoads.firstElement())==0)
					{
						isFind = true;
						break;
					}
				}
				if(isFind==false)
				{
					loadOver.add(mVecLoads.firstElement());
				}
				
				String loadSt = "aloadf: ";
				for( i = 0; i<loadOver.size(); i++ )
				{
					loadSt =  loadSt+loadOver.get(i);
					loadSt += "," ;
				}
				Log.d("NetworkUtil","loadOver:"+loadSt);
				mVecLoads.remove(0);
			}
			// This stop check shares the lock with addLoadImage. A URL added while the worker is
			// ending is therefore either seen by this loop or starts a new thread.
			synchronized (this)
			{
				if( this.mVecLoads.size()==0 )
					this.mIsUpdate = false;
			}
		}
	}

	public synchronized void addLoadImage( String strUrl )
	{
		if( this.mVecLoads==null )
			this.mVecLoads = new Vector<String>();

		this.mVecLoads.add(strUrl);

		if( this.mIsUpdate==false )
		{
			this.mThread = new Thread(this);
			this.mIsUpdate = true;
			this.mThread.start();
		}
	}
	
	class LoadRespondHandler extends  Handler{
	    public void handleMessage(Message msg){
	    	// Messages with no payload are ignored, and results are dropped when no delegate is
	    	// set.
	    	if(msg.obj!=null)
	    	{
	    		LoadMessageObj obj = (LoadMessageObj)msg.obj;
	    		
	    		if(mDelegate!=null)
	    		{
	    			Log.d("NetworkUtil","byte4:"+obj.datas);
	    			mDelegate.doLoadFinishURL(obj.loadUrl,obj.datas );
	    		}
	    	}
	    }
	};
	
	void sendLoadFinishMessage(final String url,final byte[] datas){
		Message msg=new Message();
		LoadMessageObj obj = new LoadMessageObj();
		obj.loadUrl = url;
		obj.datas = datas;
		msg.obj = obj;
		Log.d("NetworkUtil","byte3:"+obj.datas);
		LoadRespondHandler h = getHandler();
		h.sendMessage(msg);
	};

	class LoadMessageObj{
		public String loadUrl;
		public byte[] datas;
	};
}

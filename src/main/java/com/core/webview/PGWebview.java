/*
 * Hosts a web page inside the cocos2d-x activity and bridges it to native code. One shared
 * instance (webviewImp) owns a frame layout, the WebView, optional close buttons and a loading
 * spinner. All view work is posted to the UI thread, while calls into native code are queued onto
 * the GL thread through Cocos2dxGLSurfaceView.queueEvent. openWebview must run before openURL,
 * initOtherUI or the back-key handling, since they use the WebView and layout it creates. The
 * initUIFlag bits chosen at open time decide which close buttons appear and whether Back may close
 * the view.
 */
package com.core.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("ClickableViewAccessibility")
public class PGWebview {

	static{
		// Loads the native library so that the native methods declared below can bind.
		System.loadLibrary("cocos2dcpp");
	}

	private Activity activity = null;
	/**
	 * Recreated on every openWebview call and set to null by removeWebView.
	 */
	private PGNewWebView webView = null;
	/**
	 * Created on the first open and reused afterwards; its size and position come from that first
	 * call.
	 */
	private FrameLayout webLayout = null;
	private ImageView loadingAnime = null;

	/**
	 * Bit 0x1 adds a close button at the top right, 0x2 adds one at the top left, and 0x80000000
	 * stops the back key from closing the view.
	 */
	private int initUIFlag = 0;

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	/**
	 * The larger of the two axis scales, used to size the buttons and spinner uniformly.
	 */
	private float scale = 1.0f;

	private boolean isSetBackBtn = true;
	/**
	 * Starts true. The web client clears it the first time a page finishes and calls initOtherUI,
	 * so the close buttons are built only once while it stays false.
	 */
	public boolean isInitOtherUI = true;

	/**
	 * Shared instance. The closures that call closeWebview go through it rather than through this.
	 */
	private static PGWebview webviewImp = null;


	public PGWebview(Activity act){
		activity = act;
	}

	/**
	 * Keeps the first instance; later calls with another activity are ignored.
	 */
	public static void initWebview(Activity act){
		if (webviewImp == null){
			webviewImp = new PGWebview(act);
		}
	}

	/**
	 * Same lazy singleton, falling back to the cocos2d-x activity as the host.
	 */
	public static Object getPGWebView(){
		if (webviewImp == null){
			webviewImp = new PGWebview((Activity)Cocos2dxActivity.getContext());
		}
		return webviewImp;
	}

	public static void SystemErrPrintln(String str){
		System.err.println("call by c = "+str);
	}

	//=======================/Other Function=======================
	//コールバック・Native関数呼び出し 
	public native void closeWebview();
	public native boolean isOpenURLbyBrowser(String url);
	public native void actionBeforeLoadURL(String url);
	public native void actionWhenURLResponse(String url, String response);
	//=======================otherFunction/=======================

	public WebView getWebView(){
		return webView;
	}

	public void setScale(float sW, float sH){
		scaleX = sW;
		scaleY = sH;
		// Example: sW 1.5 and sH 2.0 give scale 2.0, so a 40-pixel image is laid out 80 pixels
		// wide.
		scale = Math.max(scaleX, scaleY);
	}

	protected boolean isDisableBackKeyToCloseView(){
		// Tests the top bit of the int flags, which is its sign bit.
		return ((initUIFlag & 0x80000000) != 0);
	}

	//Webviewのキーイベント設定
	protected void setKeyEvtToWebview(){
		OnKeyListener onBackKeyOCL = new OnKeyListener(){

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean isProcessed = false;
				// Acts only on the key-up of Back. The key-down and other keys return false and
				// pass on to other handlers.
				if((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)){

				System.err.println("Back Key Click !!!");

					// Back first walks the page history. Only when no history is left does it
					// close the view, and only if the flag allows it; either way the event counts
					// as handled.
					if (webView.canGoBack()){
						webView.goBack();
					}else {
						if (!isDisableBackKeyToCloseView()){
							removeWebView();
							// closeWebview is native, so it is queued to the GL thread instead of
							// being called on the UI thread.
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								
								@Override
								public void run() {
									webviewImp.closeWebview();
								}
							});
						}
					}
					isProcessed = true; 
				}
				return isProcessed;
			}
		};
		// Needs webView to exist, so it is called only after the view is created.
		webView.setOnKeyListener(onBackKeyOCL);
	}

	//ウエブビューを開く
	@SuppressLint("NewApi")
	public void openWebview(final int x, final int y, final int width, final int height, int InitUIType){

		// Stored before posting so that the UI runnable and a later initOtherUI see the flags.
		initUIFlag = InitUIType;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The layout is made only once; later opens reuse it even if x, y, width and
				// height differ.
				if(webLayout == null){
					FrameLayout.LayoutParams lypt = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
					webLayout = new FrameLayout(activity);
					lypt.leftMargin = x;
					lypt.topMargin = y;
					lypt.rightMargin = x + width;
					lypt.bottomMargin = y + height;
					activity.addContentView(webLayout, lypt);
				}

				webView = new PGNewWebView(activity);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.requestFocus();
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setAppCacheEnabled(false);
				webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
				// The same client object is both the page-load callback and the script interface
				// named PGWebviewJScript. The client's injected script calls that interface after
				// each load.
				PGWebviewClient webViewcli = new PGWebviewClient(webviewImp);
				webView.addJavascriptInterface(webViewcli, "PGWebviewJScript");
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(webViewcli);  //Webviewにクライアントをセットする

				//キーイベント
				setKeyEvtToWebview();

				webLayout.addView(webView);

				// Passing the area size lets the spinner be centered before the layout has been
				// measured.
				showLoadingAnime(true, width, height);
			}
		});

	}

	//Assetsgから読み込み
	public static InputStream getISFromAssets(Activity activity,String resPath){
		// Returns null when the asset cannot be opened; the caller owns the stream and closes it.
		AssetManager mgr = activity.getAssets();
		InputStream is = null;
		try {
			is = mgr.open(resPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	public static BitmapDrawable getBitmapDrawableFromAssets(Activity activity, String resPath)
	{
		InputStream is = getISFromAssets(activity, resPath);
		// The stream is closed right after decoding.
		Bitmap bmp = BitmapFactory.decodeStream(is); 
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(activity.getResources(), bmp);
	}

	/**
	 * Adds the close buttons chosen by initUIFlag on the UI thread. webLayout must already be laid
	 * out, because the right-hand button is placed from its measured width.
	 */
	@SuppressLint("NewApi")
	public void initOtherUI(){
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				//閉じるボタン表示
				if ((initUIFlag & 0x1) != 0) {
					ImageButton btn = new ImageButton(activity);
					// Two frames: frame 0 is the up image shown at rest and frame 1 is shown while
					// pressed. The touch listener switches them; the animation itself is not run.
					AnimationDrawable ad = new AnimationDrawable();
					ad.addFrame(getBitmapDrawableFromAssets(activity, "webview_res/close_up.png"), 200);
					ad.addFrame(getBitmapDrawableFromAssets(activity, "webview_res/close_down.png"), 200);
					ad.setOneShot(true);
					ad.stop();
					ad.selectDrawable(0);
					btn.setBackgroundDrawable(ad);
					// The current frame's bitmap gives the button's unscaled size.
					BitmapDrawable bmpd = (BitmapDrawable)ad.getCurrent();

					FrameLayout.LayoutParams lypt = new FrameLayout.LayoutParams((int) (bmpd.getBitmap().getWidth() * scale), (int) (bmpd.getBitmap().getHeight() * scale), Gravity.LEFT | Gravity.TOP);
					// Right-aligned with a gap of 10 scaled units. For a layout width of 800,
					// scale 2 and a 40-pixel image, the width is 80 and leftMargin is 800 - 80 -
					// 20 = 700.
					lypt.leftMargin = (int) (webLayout.getWidth() - lypt.width - 10 * scale);
					lypt.topMargin = (int) (10 * scale);
					lypt.rightMargin = lypt.leftMargin + lypt.width;
					lypt.bottomMargin = lypt.topMargin + lypt.height;

					btn.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {

							// Key-up falls through into the outside case, so both restore the up
							// image, while down shows the pressed image. Returning false lets the
							// click listener still fire.
							switch (arg1.getAction()) {
							case MotionEvent.ACTION_UP:
								{
									ImageButton btn = (ImageButton)arg0;
									AnimationDrawable ad = (AnimationDrawable)btn.getBackground();
									ad.selectDrawable(0);
								}
							case MotionEvent.ACTION_OUTSIDE:
								{
									ImageButton btn = (ImageButton)arg0;
									AnimationDrawable ad = (AnimationDrawable)btn.getBackground();
									ad.selectDrawable(0);
								}
								break;

							case MotionEvent.ACTION_DOWN:
								{
									ImageButton btn = (ImageButton)arg0;
									AnimationDrawable ad = (AnimationDrawable)btn.getBackground();
									ad.selectDrawable(1);
								}
								break;
							}
							return false;
						}
					});

					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Views are removed first on the UI thread, then native closeWebview
							// is queued on the GL thread.
							removeWebView();
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								
								@Override
								public void run() {
									webviewImp.closeWebview();
								}
							});
						}
					});

					webLayout.addView(btn, lypt);
				}

				//左上の閉じるボタン
				if ((initUIFlag & 0x2) != 0) {
					// Built the same way as the right-hand button; only the position differs.
					ImageButton btn = new ImageButton(activity);
					AnimationDrawable ad = new AnimationDrawable();
					ad.addFrame(getBitmapDrawableFromAssets(activity, "webview_res/close_up.png"), 200);
					ad.addFrame(getBitmapDrawableFromAssets(activity, "webview_res/close_down.png"), 200);
					ad.setOneShot(true);
					ad.stop();
					ad.selectDrawable(0);
					btn.setBackgroundDrawable(ad);

					BitmapDrawable bmpd = (BitmapDrawable)ad.getCurrent();


					FrameLayout.LayoutParams lypt = new FrameLayout.LayoutParams((int) (bmpd.getBitmap().getWidth() * scale), (int) (bmpd.getBitmap().getHeight() * scale), Gravity.LEFT | Gravity.TOP);
					// Top-left placement uses the same gap of 10 scaled units as the right-hand
					// button.
					lypt.leftMargin = (int) (10 * scale);
					lypt.topMargin = (int) (10 * scale);
					lypt.rightMargin = lypt.leftMargin + lypt.width;
					lypt.bottomMargin = lypt.topMargin + lypt.height;

					btn.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {

							switch (arg1.getAction()) {
							case MotionEvent.ACTION_UP:
								{
									ImageButton btn = (ImageButton)arg0;
									AnimationDrawable ad = (AnimationDrawable)btn.getBackground();
									ad.selectDrawable(0);
								}
							case MotionEvent.ACTION_OUTSIDE:
								{
									ImageButton btn = (ImageButton)arg0;
									AnimationDrawable ad = (AnimationDrawable)btn.getBackground();
									ad.selectDrawable(0);
								}
								break;

							case MotionEvent.ACTION_DOWN:
								{
									ImageButton btn = (ImageButton)arg0;
									AnimationDrawable ad = (AnimationDrawable)btn.getBackground();
									ad.selectDrawable(1);
								}
								break;
							}
							return false;
						}
					});

					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							removeWebView();
							
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								
								@Override
								public void run() {
									webviewImp.closeWebview();
								}
							});
						}
					});

					webLayout.addView(btn, lypt);
				}


			}
		});

	}

	//開始ロード中アニメ
	@SuppressLint({ "NewApi", "DefaultLocale" })
	protected void showLoadingAnime(boolean isShow, int webAreaWidth,int webAreaHeight){
		// The spinner is built only on the first call, so that call's area size fixes its
		// position. Zero for both dimensions means it is centered in webLayout's current size.
		if (loadingAnime == null){
			AnimationDrawable ani = new AnimationDrawable();
			// Twelve looping frames, loading0.png to loading11.png, at 50 ms each.
			for(int i = 0; i < 12; i++){
				String filename = String.format("webview_res/loading%d.png", i);
				ani.addFrame(getBitmapDrawableFromAssets(activity, filename), 50);
			}
			ani.setOneShot(false);
			ani.stop();
			ani.selectDrawable(0);
			loadingAnime = new ImageView(activity);
			loadingAnime.setBackgroundDrawable(ani);

			BitmapDrawable bmpd = (BitmapDrawable)ani.getCurrent();


			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((int)(bmpd.getBitmap().getWidth() * scale), (int)(bmpd.getBitmap().getHeight() * scale), Gravity.LEFT | Gravity.TOP);
			if (webAreaWidth == 0 && webAreaHeight == 0){
				layout.leftMargin = (int)((webLayout.getWidth() - layout.width) / 2.f);
				layout.topMargin = (int)((webLayout.getHeight() - layout.height) / 2.f);
				layout.rightMargin = layout.leftMargin + layout.width;
				layout.bottomMargin = layout.topMargin + layout.height;

			}else{
				// Example: a 600x400 area with an 80x80 spinner gives a left margin of 260 and a
				// top margin of 160.
				layout.leftMargin = (int)((webAreaWidth - layout.width) / 2.f);
				layout.topMargin = (int)((webAreaHeight - layout.height) / 2.f);
				layout.rightMargin = layout.leftMargin + layout.width;
				layout.bottomMargin = layout.topMargin + layout.height;
			}

			loadingAnime.setLayoutParams(layout);
		}

		AnimationDrawable ani = (AnimationDrawable)loadingAnime.getBackground();

		// The running state is checked on the caller's thread. The start or stop, together with
		// adding or removing the view, is then posted to the UI thread.
		if (isShow && !ani.isRunning()){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable ani = (AnimationDrawable)loadingAnime.getBackground();
					ani.start();
					webLayout.addView(loadingAnime);
				}
			});

		}else if (!isShow && ani.isRunning()){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable ani = (AnimationDrawable)loadingAnime.getBackground();
					ani.stop();
					webLayout.removeView(loadingAnime);

				}
			});

		}
	}

	//URLを開く
	public void openURL(final String url){
		// Needs a prior openWebview. Loading is posted to the UI thread, where the WebView must be
		// used.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Tears down on the UI thread: it detaches the key listener, destroys the WebView, clears
	 * webLayout (buttons and spinner included) and resets initUIFlag, then sends a Back key-down
	 * to the activity. It does nothing when no WebView is open.
	 */
	public void removeWebView(){
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if(webView != null){
					webView.setOnKeyListener(null);
					webView.removeAllViews();
					webView.destroy();
					webView = null;
					webLayout.removeAllViews();
					initUIFlag = 0;
					
					
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			}
		});

	}
}

/*
 * Decides where each link goes and reports page loads to native code. Before a load, native
 * isOpenURLbyBrowser chooses between loading in the WebView and handing the URL to
 * PGCommon.openURLByBrowser. Loads kept in the view show the spinner and queue actionBeforeLoadURL
 * on the GL thread. When a page finishes, an injected script passes the page's URL and text back
 * through getInnerText, which queues actionWhenURLResponse.
 */
package com.core.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.PGCommon;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class PGWebviewClient extends WebViewClient {

	protected PGWebview mainWebview = null;
	/**
	 * Decision for the most recent URL; onPageFinished reads it to skip pages that were handed off
	 * externally.
	 */
	protected boolean isOpenByBrowser = false;

	public PGWebviewClient(PGWebview wb){
		mainWebview = wb;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		System.err.println("page will load url = "+url);
		// Called directly on this thread, because its answer decides the return value.
		isOpenByBrowser = mainWebview.isOpenURLbyBrowser(url);
		if (!isOpenByBrowser) {
			mainWebview.showLoadingAnime(true, 0, 0); 
			RunnableForCallC forC = new RunnableForCallC();
			forC.wv = mainWebview;
			forC.url = url;
			forC.calType = RunnableForCallC.ActionBeforeLoadURL;
			Cocos2dxGLSurfaceView.getInstance().queueEvent(forC);
			
			System.err.println("Open URL in Webview !!!");
		}else {
			PGCommon.openURLByBrowser(url);
			System.err.println("Open URL in Browser !!!");
		}

		// False lets the WebView load the URL itself; true cancels the load in the view.
		return isOpenByBrowser;
	}

	@Override
	public void onPageFinished(WebView view, String url){

		mainWebview.showLoadingAnime(false, 0, 0);
		if (!isOpenByBrowser) {
			if (mainWebview.isInitOtherUI) {
				mainWebview.isInitOtherUI = false;
				mainWebview.initOtherUI();
			}

			// Calls back into getInnerText through the PGWebviewJScript interface that PGWebview
			// registered.
			view.loadUrl("javascript:window.PGWebviewJScript.getInnerText(window.location.href, document.body.innerText);");
			
			System.err.println("page loaded !!!");

		}

	}

	/**
	 * Invoked from the page script on the WebView's script bridge thread rather than the UI
	 * thread, so the native call is queued onto the GL thread.
	 */
	public void getInnerText(String url, String innerText){
		RunnableForCallC forC = new RunnableForCallC();
		forC.wv = mainWebview;
		forC.url = url;
		forC.innerText = innerText;
		forC.calType = RunnableForCallC.ActionWhenPageFinish;
		
		Cocos2dxGLSurfaceView.getInstance().queueEvent(forC);
	}

}

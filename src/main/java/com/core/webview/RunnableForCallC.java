/*
 * Carries a native call and its arguments from the UI or script thread to the GL thread, where run
 * picks the call by calType.
 */
package com.core.webview;

class RunnableForCallC implements Runnable {

	public static final String CloseWebview = "CloseWebview";
	public static final String IsOpenByBrowser = "IsOpenByBrowser";
	public static final String ActionBeforeLoadURL = "ActionBeforeLoadURL";
	public static final String ActionWhenPageFinish = "ActionWhenPageFinish";
	
	public PGWebview wv = null;
	public String url = "";
	public String innerText = "";
	public String calType = "";
	
	@Override
	public void run() {
		// calType is compared by reference, so it must be set to one of these constant fields; any
		// other value does nothing.
		if (calType == CloseWebview) {
			wv.closeWebview();
		}else if (calType == ActionBeforeLoadURL) {
			wv.actionBeforeLoadURL(url);
		}else if (calType == ActionWhenPageFinish) {
			wv.actionWhenURLResponse(url, innerText);
		}
	}

}

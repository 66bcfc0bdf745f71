/*
 * Plain WebView subclass whose only constructor passes the context to WebView.
 */
package com.core.webview;

import android.content.Context;
import android.webkit.WebView;

public class PGNewWebView extends WebView {

	public PGNewWebView(Context context){
		super(context);
	}
}

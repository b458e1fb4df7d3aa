/*
 * Supplies BaseWebViewActivity's two hooks for plain pages: a stock WebViewClient and a leave step
 * that does nothing. PortalTest opens it through Portal.OpenUrl.
 */
package com.lanveno.tos.plugins;

import android.webkit.WebViewClient;

//----------------------------------------------------------------------------------------------------------------------

public class MainWebViewActivity extends BaseWebViewActivity {

	//------------------------------------------------------------------------------------------------------------------
	//Pages load in the view
	@Override
	protected WebViewClient GetWebViewClient() {
		// A stock WebViewClient answers false from shouldOverrideUrlLoading, so a followed link
		// opens in this view, as PortalTest checks.
		return new WebViewClient();
	}

	//------------------------------------------------------------------------------------------------------------------
	//Nothing to report on leaving
	@Override
	protected void OnLeave() {
	}
}

//----------------------------------------------------------------------------------------------------------------------

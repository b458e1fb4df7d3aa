package com.lanveno.tos.plugins;

import android.app.Activity;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//----------------------------------------------------------------------------------------------------------------------

public class OverlayWebView_WebViewCore {
	private Activity activity;
	private WebView mWebView;
	/**
	 * The field is static, so it is shared across instances and holds whichever url was passed to
	 * LoadURL most recently.
	 */
	public static String onLoadUrl;
	//------------------------------------------------------------------------------------------------------------------
	/*
	 * Define the webview parameters 
	 */
	public OverlayWebView_WebViewCore(Activity activity) {
		this.activity = activity;
		mWebView = new WebView(activity);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		// Take focus on touch so the soft keyboard can be shown for inputs
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch(motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:  
		        case MotionEvent.ACTION_UP:  
		            // Requesting focus only when it is missing avoids refocusing on every tap.
		            if (!view.hasFocus()) {
		                view.requestFocus();
		            }  
		            break;  
		        }  
		    // Returning false leaves the touch unconsumed, so the WebView still scrolls, clicks
		    // and selects as usual.
		    return false;
			}
		});
		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//Match parent to show the browser
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

	/**
	 * This only stops a load in progress. The view is neither detached nor destroyed.
	 */
	public void Dismiss() {
    	mWebView.stopLoading();
    }
    
    public WebView GetView() {
    	return mWebView;
    }
    
    public void LoadURL(final String url) {
    	onLoadUrl = url;
    	// runOnUiThread runs the task at once when the caller is already on the UI thread, as it
    	// is when OverlayWebView calls this.
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mWebView.loadUrl(url);
            }
        });
    }
    
    public void Show() {
    	mWebView.requestFocus(View.FOCUS_DOWN);
    }
    
    private class MyWebViewClient extends WebViewClient {

    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
    		boolean result = false;
            if(url.startsWith("http://")) {
            	UnityMessage.Send("OverlayWebView_OnLoadUrl", url);
                result = true;
            }
            return result;
        }
    	
    	@Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            UnityMessage.Send("OverlayWebView_OnLoadUrlFail", onLoadUrl);
        }
    	
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    		// The handler is neither told to proceed nor told to cancel. Unity only receives the
    		// failure with the stored url.
    		UnityMessage.Send("OverlayWebView_OnLoadUrlFail", onLoadUrl);
        }
    	
    	@Override
        public void onReceivedError(WebView view, int errorCode,String description,String failingUrl) {
    		UnityMessage.Send("OverlayWebView_OnLoadUrlFail", onLoadUrl);
    		// Loading stops after any reported error.
    		view.stopLoading();
        }
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		//notify Unity
    		UnityMessage.Send("OverlayWebView_OnLoadUrlComplete", onLoadUrl);
    	}
    }
    
}

//----------------------------------------------------------------------------------------------------------------------

/*
 * Full-screen web page activity with a close button; subclasses supply the WebViewClient and a
 * hook that runs on leaving. onCreate reads a URL and two delays in seconds from the intent
 * extras, then builds a web view and a close button inside a frame and loads the URL. The button
 * can start hidden for a set time, and each finished page load also starts a timer that reveals
 * it. The back key only works while the button is visible, and onDestroy clears the web view
 * before calling OnLeave. URIBreaker splits a URL into its path and simple query pairs for
 * subclasses to inspect.
 */
package com.lanveno.tos.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebViewActivity extends Activity {
	/**
	 * Assigned in onCreate; the creation helpers and LoadURL read it, so they work only after that
	 * assignment.
	 */
	protected Activity thisActivity;
	public static final String EXTRA_GOTO_URL = "GOTO_URL";
	public static final String EXTRA_CLOSE_BUTTON_DELAY = "CLOSE_BUTTON_DELAY";
	public static final String EXTRA_SHOW_CLOSE_BUTTON_WITHIN = "CLOSE_BUTTON_WITHIN";
	private ImageView closeButton = null;
	private WebView webView = null;
	/**
	 * Seconds to wait after each finished page before revealing the close button; the extra
	 * defaults to 0.
	 */
	int closeButtonDelay = 0;
	
	/**
	 * Seconds the close button stays hidden after creation; 0 or less leaves it visible from the
	 * start.
	 */
	int showCloseButtonWithin = 0;
	/**
	 * Last URL handed to LoadURL, reused when a page asks for a new window.
	 */
	protected String onGoingUrl = "";

	private ImageView CreateCloseButton() {
		ImageView closeButton = new ImageView(thisActivity);
		int padding = 10;
		closeButton.setPadding(padding, padding, padding, padding);

		// Density converts the 50 dp size to pixels, so on a density of 2.0 the button is 100 by
		// 100 pixels.
		final float scale = thisActivity.getResources().getDisplayMetrics().density;
		try {
			// Uses the drawable named com_facebook_close; if the lookup fails the error is
			// swallowed and the button stays clickable but blank.
			closeButton.setImageDrawable(thisActivity.getResources()
					.getDrawable(
							thisActivity
									.getResources()
									.getIdentifier("com_facebook_close",
											"drawable",
											thisActivity.getPackageName())));
		} catch (Exception e) {
		}

		closeButton.setVisibility(View.VISIBLE);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams buttonlayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Right gravity with no vertical gravity places the button at the frame's top-right
		// corner.
		buttonlayoutParams.gravity = Gravity.RIGHT;
		buttonlayoutParams.width = Math.round(50 * scale);
		buttonlayoutParams.height = Math.round(50 * scale);
		closeButton.setLayoutParams(buttonlayoutParams);
		return closeButton;
	}

	private WebView CreateWebView() {
		WebView webView = new WebView(thisActivity);

		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Pop-up windows open the current URL in an external browser
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(onGoingUrl));
				thisActivity.startActivity(intent);
				// Returning false tells the web view that no window was created, so the popup's
				// own target is not loaded here; the browser receives onGoingUrl instead.
				return false;
			}
		});

		// The subclass's client receives every callback through this wrapper, which lets
		// onPageFinished also start the close-button timer.
		final WebViewClient webViewClient = GetWebViewClient();
		webView.setWebViewClient(new WebViewClient() {
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				webViewClient.doUpdateVisitedHistory(view, url, isReload);
			}

			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				webViewClient.onFormResubmission(view, dontResend, resend);
			}

			public void onLoadResource(WebView view, String url) {
				webViewClient.onLoadResource(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				webViewClient.onPageFinished(view, url);
				// A new timer starts on every finished page; with a delay of 3 the button appears
				// 3 seconds after each load, and with 0 it appears at once.
				CountDownTimer timer = new CountDownTimer(closeButtonDelay * 1000L, 1000L){
					
					@Override
					public void onFinish() {
						if (closeButton != null) {
							closeButton.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					
				};
				timer.start();
				 
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webViewClient.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webViewClient.onReceivedError(view, errorCode, description,
						failingUrl);
			}

			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				webViewClient.onReceivedHttpAuthRequest(view, handler, host,
						realm);
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				webViewClient.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				webViewClient.onScaleChanged(view, oldScale, newScale);
			}

			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				webViewClient.onUnhandledKeyEvent(view, event);
			}

			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return webViewClient.shouldInterceptRequest(view, url);
			}

			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return webViewClient.shouldOverrideKeyEvent(view, event);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return webViewClient.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up events give the web view focus if it lacks it; returning false
				// leaves the touch to the web view's normal handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Multiple-window support is what makes the web view call onCreateWindow above.
		settings.setSupportMultipleWindows(true);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return webView;
	}

	protected abstract WebViewClient GetWebViewClient();

	protected void LoadURL(WebView webView, String url) {
		// Recorded on the calling thread before the load is posted; from the UI thread
		// runOnUiThread runs the load at once, from other threads it queues it.
		onGoingUrl = url;
		final String loadUrl = url;
		final WebView loadWebView = webView;
		thisActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				loadWebView.loadUrl(loadUrl);
			}

		});
	}

	protected abstract void OnLeave();

	protected void Quit() {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// While a timer keeps the close button hidden, the back key is ignored; once it is
		// visible, back finishes the activity as usual.
		if (closeButton.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		String gotoUrl = thisActivity.getIntent().getStringExtra(
				EXTRA_GOTO_URL);
		
		closeButtonDelay = thisActivity.getIntent().getIntExtra(
				EXTRA_CLOSE_BUTTON_DELAY, 0);
		
		showCloseButtonWithin = thisActivity.getIntent().getIntExtra(
				EXTRA_SHOW_CLOSE_BUTTON_WITHIN, 0);
		FrameLayout container = new FrameLayout(thisActivity);
		container.setBackgroundColor(0xFF333333);
		webView = CreateWebView();
		closeButton = CreateCloseButton();
		// The web view is added first so the close button draws on top of it.
		container.addView(webView);
		container.addView(closeButton);
		if (gotoUrl == null) {
			// A missing URL extra falls back to loading "_blank".
			gotoUrl = "_blank";
		}

		LoadURL(webView, gotoUrl);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Finishing leads to onDestroy, which clears the web view and then calls OnLeave.
				thisActivity.finish();
			}
		});

		// With a value of 5 the button stays invisible for 5 seconds; a page-finish timer can
		// reveal it sooner, since both timers only set it visible.
		if (showCloseButtonWithin > 0) {
			closeButton.setVisibility(View.INVISIBLE);
			CountDownTimer timer = new CountDownTimer(showCloseButtonWithin * 1000L, 1000L) {
				@Override
				public void onFinish() {	
					if (closeButton != null) {
						closeButton.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onTick(long millisUntilFinished) {						
				}
				
			};
			timer.start();
		}
		LinearLayout llayout = new LinearLayout(thisActivity);
		// FILL_PARENT behaves the same as MATCH_PARENT.
		llayout.addView(container, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(llayout);
	}

	@Override
	protected void onDestroy() {
		// Blanks the page and destroys the web view before teardown; OnLeave runs after super.onDestroy().
		webView.loadUrl("about:blank");
		webView.destroy();
		super.onDestroy();
		OnLeave();
	}

	/**
	 * Inner class tied to an activity instance; it holds the path and a key-to-value map of the
	 * query.
	 */
	public class URIBreaker {
		private Map<String, String> query = new HashMap<String, String>();
		private String path;

		public URIBreaker(String url) {
			URI uri;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				// An unparsable URL leaves the path null and the query map empty.
				uri = null;
			}
			query.clear();
			path = null;
			if (uri != null) {
				String query1 = uri.getQuery();
				path = uri.getPath();
				if (query1 != null && query1.length() > 0) {
					// getQuery returns the decoded query, so an encoded & or = inside a value
					// splits it here; in "a=1&b&c=x=y" only a=1 survives, and for a repeated key
					// the last pair wins.
					String[] queryList = query1.split("&");
					for (int i = 0; i < queryList.length; i++) {
						String[] qryElem = queryList[i].split("=");
						if (qryElem.length == 2) {
							query.put(qryElem[0], qryElem[1]);
						}
					}
				}
			}
		}

		public String GetPath() {
			return path;
		}

		/**
		 * Returns null for a key that was absent or not in a simple key=value pair.
		 */
		public String GetQuery(String queryKey) {
			if (query.containsKey(queryKey)) {
				return query.get(queryKey);
			} else {
				return null;
			}
		}
	}
}

/*
 * A singleton full-screen overlay that shows a web page above the Unity activity with a close
 * button, and tells Unity when it opens and when it is dismissed. Show creates the instance on
 * first use, takes the current activity once, and on the UI thread builds the layout if none is
 * attached, then sends OverlayWebView_OnPrompt and loads the link. Dismiss, run by the close
 * button or called directly, hides the keyboard, detaches and destroys the web view, and clears
 * mainLayout so the next Show builds fresh views. Dismiss needs a prior Show, because the instance
 * and its activity exist only after that.
 */
package com.lanveno.tos.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

//----------------------------------------------------------------------------------------------------------------------

public class OverlayWebView {
	private static OverlayWebView instance;
	
	private Activity activity = null;
	private FrameLayout mainLayout = null;
	private OverlayWebView_WebViewCore webViewCore = null;
	private OverlayWebView_CloseButton closeButton = null;

	private InputMethodManager imm = null;

	//------------------------------------------------------------------------------------------------------------------

	public static void Dismiss() {
		// instance is null until the first Show, so calling this before any Show throws
		// NullPointerException.
		instance._Dismiss();
	}

	/*
	 * Create the instance if needed and show the given url
	 */
	public static void Show(String link) {
		if(instance == null) {
			instance = new OverlayWebView();
		}
		
		instance._Show(link);
	}
	
	//------------------------------------------------------------------------------------------------------------------

	private void _Dismiss() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityMessage.Send("OverlayWebView_OnDismiss"); 
				//get the keyboard off
				imm.hideSoftInputFromWindow(webViewCore.GetView().getWindowToken(), 0);
				mainLayout.removeAllViews();
				mainLayout.setVisibility(View.GONE);
				((ViewGroup) mainLayout.getParent()).removeView(mainLayout);
				// The destroyed web view cannot be reused. It stays referenced only until the next
				// Show replaces it.
				webViewCore.GetView().destroy();
				// Clearing mainLayout is the signal that makes the next _Show rebuild the layout,
				// the web view and the button.
				mainLayout = null;
			}
		});
	}

	/*
	 * Initialize and display webview, add the close button, load the url when received
	 */
	private void _Show(final String link) {
		if(activity == null) {
			activity = UnityPlayer.currentActivity;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A Show while the overlay is already open reuses the same views and only loads
				// the new link.
				if(mainLayout == null) {
					
					imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					
					mainLayout = new FrameLayout(activity);
					webViewCore = new OverlayWebView_WebViewCore(activity);
					closeButton = new OverlayWebView_CloseButton(activity);

					// An opaque dark background keeps the game from showing through while the page
					// loads.
					mainLayout.setBackgroundColor(0xff333333);
					
					mainLayout.setFocusable(true);
					mainLayout.setFocusableInTouchMode(true);

					closeButton.GetView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dismiss();
						}
					});

					mainLayout.addView(webViewCore.GetView());
					mainLayout.addView(closeButton.GetView());

					// The overlay is added on top of the activity's existing content and fills the
					// whole window.
					activity.addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}

				UnityMessage.Send("OverlayWebView_OnPrompt");
				webViewCore.LoadURL(link);
			}
		});
	}
}

//----------------------------------------------------------------------------------------------------------------------

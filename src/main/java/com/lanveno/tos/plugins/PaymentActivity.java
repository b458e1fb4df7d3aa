/*
 * Hosts the payment page in a web view activity and turns navigation to result paths into payment
 * callbacks. It gives the base activity its own WebViewClient and reports OnLeave as a cancel.
 * Each navigation stores the url in the inherited onGoingUrl and is split by URIBreaker. A path
 * containing /pay/result/success, /pending or /failed calls Quit and sends the matching Payment
 * result. Load errors, auth requests and SSL errors report a failure and stop loading.
 */
package com.lanveno.tos.plugins;

import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//----------------------------------------------------------------------------------------------------------------------

public class PaymentActivity extends BaseWebViewActivity {

	//------------------------------------------------------------------------------------------------------------------
	//Use the payment client for the view
	@Override
	protected WebViewClient GetWebViewClient() {
		return new PaymentWebViewClient();
	}
	//------------------------------------------------------------------------------------------------------------------
	//Report the cancel to Unity
	@Override
	protected void OnLeave() {
		Payment.Cancel();
	}
	
	//------------------------------------------------------------------------------------------------------------------
	//Watch the urls and report the payment result
	private class PaymentWebViewClient extends WebViewClient {
		/**
		 * Nothing happens when a page finishes. Results come only from navigation and from errors.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
		}
		
		@Override
        public void onReceivedError(WebView view, int errorCode,String description,String failingUrl) {
    		
			Payment.Failure("onReceivedError");
			view.stopLoading();
        }
		
		@Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			Payment.Failure("onReceivedHttpAuthRequest");
			view.stopLoading();
        }
    	
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    		Payment.Failure("onReceivedSslError");
    		// All three error callbacks stop loading after reporting, so the page stays at
    		// whatever it had rendered.
    		view.stopLoading();
        }
    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String onGoingUrl) {
			boolean result = false;					
			
			// The qualifier is needed because the parameter shadows the outer field of the same
			// name.
			PaymentActivity.this.onGoingUrl = onGoingUrl;
			URIBreaker uriBreaker = new URIBreaker(onGoingUrl);
			
            // The check uses contains, not equals, so /api/pay/result/success also matches.
            // Success is tested first, then pending, then failed.
            if (uriBreaker.GetPath().contains("/pay/result/success")) {
            	String diamond = uriBreaker.GetQuery("diamond");
                String totalDiamond = uriBreaker.GetQuery("totalDiamond");
                
                //without the diamond amounts only report the success
                if(diamond == null || totalDiamond == null || diamond.length() == 0 || totalDiamond.length() == 0) {
                	// In every result branch, Quit is called before the result is sent to Unity.
                	Quit();

                	Payment.Success();
                }
                else {
                	Quit();

                	Payment.Success(diamond, totalDiamond);
                }

                //handled here, the page is not loaded
                result = true;
			}
			else if(uriBreaker.GetPath().contains("/pay/result/pending")) {
				Quit();

                Payment.Pending();

				//handled here, the page is not loaded
                result = true;
			}
			else if(uriBreaker.GetPath().contains("/pay/result/failed")) {
				Quit();

                Payment.Failure("");

				//handled here, the page is not loaded
                result = true;
			}
			// false lets any other url load normally inside the payment page.
			return result;
		}		
	}
}

//----------------------------------------------------------------------------------------------------------------------

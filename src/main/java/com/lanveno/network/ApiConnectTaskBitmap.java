/*
 * Downloads an image off the main thread and delivers the decoded Bitmap to a listener together
 * with a caller-supplied param string. The lifecycle matches the string task: onPreExecute resets
 * the progress bar and shows an optional spinner dialog, and doInBackground opens the first URL
 * with java.net.URL and decodes the stream. onPostExecute then completes the bar, dismisses the
 * dialog and calls back with the id, bitmap and param. The class also carries the same POST
 * helpers as ApiConnectTask.
 */
package com.lanveno.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiConnectTaskBitmap extends AsyncTask<String, Integer, Bitmap> {
	private IAsyncTaskCompleteListener<Bitmap> callback;
	private ProgressBar progressBar;
	/**
	 * Null unless a context was supplied and isShowDialog was true.
	 */
	private ProgressDialog dialog;
	private int id;
	/**
	 * Returned unchanged as the listener's third argument.
	 */
	private String mParam;
	private static String TAG = "Unity";

	public ApiConnectTaskBitmap(IAsyncTaskCompleteListener<Bitmap> callback, int id,
			String param, Context context, ProgressBar progressBar,
			boolean isShowDialog) {
		// Initialize this request
		this.callback = callback;
		this.id = id;
		this.progressBar = progressBar;
		this.mParam = param;
		if (context != null && isShowDialog) {
			this.dialog = new ProgressDialog(context);
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			// Display progress
			this.progressBar.setProgress(0);
		}
		if (dialog != null) {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		publishProgress(50);
		// Contact Server
		Bitmap bitmap = null;
		try {
			// The image is fetched through URL.getContent, not CustomHttpClient, so no custom
			// headers or 30-second timeout apply here; only urls[0] is read.
			InputStream is = (InputStream) new URL(urls[0]).getContent();
			// decodeStream yields null when the bytes are not a decodable image, so the listener
			// can receive null both after an I/O failure and after bad image data.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (ClientProtocolException e) {
			Log.d(TAG, ".doInBackground() HTTP Client Error: "
					+ "Unable to connect to server...", e);
		} catch (IOException e) {
			Log.d(TAG, ".doInBackground() HTTP Server Error: "
					+ "Unable to connect to server...", e);
		}
		// Null whenever the download failed or decoding produced nothing.
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		// Call super
		super.onPostExecute(result);

		if (progressBar != null) {
			// Update UI
			this.progressBar.setProgress(100);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// Unlike ApiConnectTask, the listener gets back the param given at construction.
		callback.onTaskComplete(id, result, mParam);
	}

	public String getContentFromUrl(String url,
			Hashtable<String, String> parameter)
			throws ClientProtocolException, IOException {
		// Delegates with no body, sending headers only.
		return this.getContentFromUrl(url, parameter, null);
	}

	public String getContentFromUrl(String url,
			Hashtable<String, String> parameter, StringEntity se)
			throws ClientProtocolException, IOException {

		HttpClient httpClient = CustomHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(url);

		HttpParams httpParameters = new BasicHttpParams();

		// Read timeout of 30 seconds, set on this request's params.
		int socketTimeout = 30000;
		HttpConnectionParams
				.setSoTimeout(httpParameters, socketTimeout);
		httpPost.setParams(httpParameters);

		// Each entry becomes a request header
		if (parameter != null) {
			String key = "";
			String value = "";
			for (Enumeration<String> enumKey = parameter.keys(); enumKey
					.hasMoreElements();) {
				key = enumKey.nextElement();
				value = parameter.get(key);
				// Each header value comes from the same table key, with no null entries since
				// Hashtable forbids them.
				httpPost.addHeader(key, value);
			}
		}
		
		
		if (se != null) {
			se.setContentType("text/xml");
			// Chunked transfer means the XML body goes out without a Content-Length header.
			se.setChunked(true);
			httpPost.setEntity(se);
		}

		HttpResponse httpResponse = httpClient.execute(httpPost);

		HttpEntity httpEntity = httpResponse.getEntity();

		// Returns the body regardless of status code.
		return EntityUtils.toString(httpEntity);
	}
	
}

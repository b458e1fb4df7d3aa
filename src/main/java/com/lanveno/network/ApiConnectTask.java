/*
 * Runs one HTTP POST off the main thread and hands the response body back to a listener. A caller
 * builds the task with a request id, a header table and an optional XML body, then calls execute
 * with the URL. onPreExecute resets the progress bar and shows a spinner dialog that cannot be
 * cancelled. doInBackground posts through getContentFromUrl, and onPostExecute fills the bar,
 * dismisses the dialog and passes the id and body to the listener. Any network failure is logged
 * and delivered as a null result.
 */
package com.lanveno.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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
import org.w3c.dom.Document;

public class ApiConnectTask extends AsyncTask<String, Integer, String> {
	private IAsyncTaskCompleteListener<String> mCallback;
	private ProgressBar mProgressBar;
	/**
	 * Stays null unless both a context was given and a dialog was requested, so the later null
	 * checks decide whether any spinner appears.
	 */
	private ProgressDialog mDialog;
	private int mId;
	private Hashtable<String, String> mHeader;
	private StringEntity mStringEntity;
	private static String TAG = "CurriculumStoreActivity";

	/**
	 * Sends no body and shows no dialog; only the progress bar reflects progress.
	 */
	public ApiConnectTask(IAsyncTaskCompleteListener<String> callback, int id,
			Hashtable<String, String> header, Context context,
			ProgressBar progressBar) {
		this(callback, id, header, null, context, progressBar, false);
	}

	/**
	 * Sends no body and uses no progress bar; the dialog appears only when isShowDialog is true
	 * and context is non-null.
	 */
	public ApiConnectTask(IAsyncTaskCompleteListener<String> callback, int id,
			Hashtable<String, String> header, Context context,
			boolean isShowDialog) {
		this(callback, id, header, null, context, null, isShowDialog);
	}

	public ApiConnectTask(IAsyncTaskCompleteListener<String> callback, int id,
			Hashtable<String, String> header, StringEntity stringEntity,
			Context context, ProgressBar progressBar, boolean isShowDialog) {
		// Initialize this request
		this.mCallback = callback;
		this.mId = id;
		this.mHeader = header;
		this.mStringEntity = stringEntity;
		this.mProgressBar = progressBar;
		if (context != null && isShowDialog) {
			this.mDialog = new ProgressDialog(context);
		}
	}

	protected void onPreExecute() {
		if (mProgressBar != null) {
			// Display progress
			this.mProgressBar.setProgress(0);
		}
		if (mDialog != null) {
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	protected String doInBackground(String... urls) {
		publishProgress(50);
		// Contact Server
		String result = null;
		try {
			// Only the first URL passed to execute is used; calling execute with no URL throws
			// ArrayIndexOutOfBoundsException here, which neither catch block handles.
			result = getContentFromUrl(urls[0], mHeader, mStringEntity);
		} catch (ClientProtocolException e) {
			Log.d(TAG, ".doInBackground() HTTP Client Error: "
					+ "Unable to connect to server...", e);
		} catch (IOException e) {
			Log.d(TAG, ".doInBackground() HTTP Server Error: "
					+ "Unable to connect to server...", e);
		}
		// Stays null when either exception was caught, so the listener has to accept a null body.
		return result;
	}

	/* try to pretty print the responsed document. */
	public static final String prettyPrint(Document xml) throws Exception {
		// Serializes the DOM document to a string with UTF-8 declared and indentation on; any
		// transformer failure propagates as a checked Exception.
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		Writer out = new StringWriter();
		tf.transform(new DOMSource(xml), new StreamResult(out));
		return out.toString();
	}

	protected void onPostExecute(String result) {

		// Call super
		super.onPostExecute(result);

		if (mProgressBar != null) {
			// Update UI
			this.mProgressBar.setProgress(100);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// The third argument is always an empty string for this task, whereas the bitmap task
		// passes its param here.
		mCallback.onTaskComplete(mId, result, "");
	}

	public String getContentFromUrl(String url,
			Hashtable<String, String> parameter)
			throws ClientProtocolException, IOException {
		// Same request with no body, so only the headers are sent.
		return this.getContentFromUrl(url, parameter, null);
	}

	public String getContentFromUrl(String url,
			Hashtable<String, String> parameter, StringEntity se)
			throws ClientProtocolException, IOException {

		HttpClient httpClient = CustomHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(url);

		HttpParams httpParameters = new BasicHttpParams();

		// 30000 ms means the read gives up after 30 seconds without data; this is set on the
		// request's own params rather than on the client.
		int socketTimeout = 30000;
		HttpConnectionParams
				.setSoTimeout(httpParameters, socketTimeout);
		httpPost.setParams(httpParameters);

		// Each entry becomes a request header
		if (parameter != null) {
			String key = "";
			String value = "";
			// Hashtable holds no null keys or values, so addHeader never gets a null; enumeration
			// order is unspecified, so header order is not fixed.
			for (Enumeration<String> enumKey = parameter.keys(); enumKey
					.hasMoreElements();) {
				key = enumKey.nextElement();
				value = parameter.get(key);
				httpPost.addHeader(key, value);
			}
		}
		
		if (se != null) {
			// The body is labelled text/xml and sent with chunked transfer encoding, so no
			// Content-Length header accompanies it.
			se.setContentType("text/xml");
			se.setChunked(true);
			httpPost.setEntity(se);
		}

		HttpResponse httpResponse = httpClient.execute(httpPost);

		HttpEntity httpEntity = httpResponse.getEntity();

		// Reads the whole entity into a string whatever the status code, so an error page comes
		// back like any other body.
		return EntityUtils.toString(httpEntity);
	}
	
}

/*
 * Callback that receives a request id, a possibly null result and a param string.
 */
package com.lanveno.network;

public interface IAsyncTaskCompleteListener<T> {
	public void onTaskComplete(int requestId, T result, String param);
}

package com.lanveno.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client that the connect tasks share. Its pooled connection manager lets several
 * tasks use it at once, and each request's own parameters (such as the socket timeout) apply.
 */
public class CustomHttpClient {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager()).build();
		}
		return httpClient;
	}
}

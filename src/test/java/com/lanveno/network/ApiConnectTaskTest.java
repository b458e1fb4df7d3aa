/*
 * Runs a local HTTP server that writes each request it gets into one text line. It answers a 5×4
 * PNG for the path /image and the bytes "<ok/>" for any other path. The tests start ApiConnectTask
 * or ApiConnectTaskBitmap against it, then poll the main looper until the listener has stored its
 * three values. One test instead checks prettyPrint on an XML document built in memory.
 */
package com.lanveno.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectTaskTest {
	private HttpServer server;
	private String base;
	private final StringBuilder request = new StringBuilder();
	/**
	 * Stays null until the listener runs. It then holds requestId, value and param, in that order.
	 */
	private Object[] result;

	@Before
	public void setUp() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system choose a free port; base reads the chosen port back once the
		// server is running.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Written as "method X-Token Content-Type Transfer-Encoding body"; a header that was
			// not sent appears as "null".
			request.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestHeaders().getFirst("X-Token"))
					.append(' ').append(exchange.getRequestHeaders().getFirst("Content-Type"))
					.append(' ').append(exchange.getRequestHeaders().getFirst("Transfer-Encoding"))
					.append(' ').append(new String(exchange.getRequestBody().readAllBytes()));
			byte[] body = exchange.getRequestURI().getPath().equals("/image") ? png.toByteArray() : "<ok/>".getBytes();
			// Both paths send the same content type, so the last test's null depends on the bytes,
			// not on the header.
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private <T> IAsyncTaskCompleteListener<T> listener() {
		return (requestId, value, param) -> result = new Object[] { requestId, value, param };
	}

	private void await() throws InterruptedException {
		// Waits for at most 1000 rounds of 10 ms, about 10 seconds. Each round idles the main
		// looper so a completion posted there can run, and the loop stops as soon as result is
		// set.
		for (int i = 0; i < 1000 && result == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postSendsHeadersAndXmlAndReturnsTheBody() throws Exception {
		Hashtable<String, String> header = new Hashtable<String, String>();
		header.put("X-Token", "abc");
		// Request id 7, with a header table and an XML entity, so the task sends a POST.
		new ApiConnectTask(this.<String>listener(), 7, header, new StringEntity("<req/>"), null, null, false).execute(base + "/api");
		await();
		// Shows the header copied from the table, a text/xml content type, chunked transfer and
		// the body sent unchanged.
		assertEquals("POST abc text/xml chunked <req/>", request.toString());
		assertEquals(7, result[0]);
		assertEquals("<ok/>", result[1]);
		// The listener's third value arrives as an empty string for this call.
		assertEquals("", result[2]);
	}

	@Test
	public void unreachableServerGivesNull() throws Exception {
		// The server is stopped before the request, so the connection fails and the listener gets
		// a null value.
		server.stop(0);
		new ApiConnectTask(this.<String>listener(), 1, null, null, false).execute(base + "/api");
		await();
		assertNull(result[1]);
	}

	@Test
	public void prettyPrintIndents() throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		xml.appendChild(xml.createElement("a")).appendChild(xml.createElement("b"));
		// Expects an XML declaration naming UTF-8, then <a>, a line break, an indented <b/>,
		// another break and </a>. \R matches any line break, and a final one may follow.
		assertTrue(ApiConnectTask.prettyPrint(xml).matches("(?s)<\\?xml.*encoding=\"UTF-8\".*<a>\\R\\s+<b/>\\R</a>\\R?"));
	}

	@Test
	public void bitmapTaskFetchesTheImage() throws Exception {
		// "hero.png" is the param that the listener gets back; the image's size shows the PNG was
		// decoded.
		new ApiConnectTaskBitmap(this.<Bitmap>listener(), 2, "hero.png", null, null, false).execute(base + "/image");
		await();
		Bitmap bitmap = (Bitmap) result[1];
		assertEquals(5, bitmap.getWidth());
		assertEquals(4, bitmap.getHeight());
		assertEquals("hero.png", result[2]);
	}

	@Test
	public void bitmapTaskGivesNullForOtherBytes() throws Exception {
		// The /text path answers "<ok/>", which is not an image, so the bitmap task gives null.
		new ApiConnectTaskBitmap(this.<Bitmap>listener(), 2, "hero.png", null, null, false).execute(base + "/text");
		await();
		assertNull(result[1]);
	}
}

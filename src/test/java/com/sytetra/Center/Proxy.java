package com.sytetra.Center;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.rules.ExternalResource;

/** A MockWebServer set as the HTTP proxy: it gets the plain-HTTP requests for the code's own hosts. */
public class Proxy extends ExternalResource {
	public final MockWebServer server = new MockWebServer();

	@Override
	protected void before() throws IOException {
		server.start();
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			server.shutdown();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.sytetra.Center;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.rules.ExternalResource;

/** A MockWebServer set as the HTTP (or the HTTPS) proxy: it gets the requests for the code's own hosts. */
public class Proxy extends ExternalResource {
	public final MockWebServer server = new MockWebServer();
	private final String scheme;

	public Proxy() {
		this("http");
	}

	public Proxy(String scheme) {
		this.scheme = scheme;
	}

	@Override
	protected void before() throws IOException {
		server.start();
		System.setProperty(scheme + ".proxyHost", server.getHostName());
		System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		System.clearProperty(scheme + ".proxyHost");
		System.clearProperty(scheme + ".proxyPort");
		try {
			server.shutdown();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

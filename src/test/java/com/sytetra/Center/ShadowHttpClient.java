package com.sytetra.Center;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicStatusLine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the servers that Apache's HttpClient would reach (JFT, Heepay gateway), on every
 * thread: each request's URI is recorded and {@link #server} answers it. Needs
 * instrumentedPackages org.apache.http.impl.client.
 */
@Implements(CloseableHttpClient.class)
public class ShadowHttpClient {
	public static final List<String> asked = new CopyOnWriteArrayList<String>();
	public static volatile Function<String, CloseableHttpResponse> server;

	@Implementation
	protected CloseableHttpResponse execute(HttpUriRequest request) {
		asked.add(request.getURI().toString());
		return server.apply(request.getURI().toString());
	}

	public static CloseableHttpResponse reply(int status, String body) {
		CloseableHttpResponse response = mock(CloseableHttpResponse.class);
		when(response.getStatusLine()).thenReturn(new BasicStatusLine(HttpVersion.HTTP_1_1, status, ""));
		when(response.getEntity()).thenReturn(new StringEntity(body, "UTF-8"));
		return response;
	}
}

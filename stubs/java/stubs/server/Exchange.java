// One request to StandInServer and its reply, as MockWebServer hands it over (part of StandInServer).
package stubs.server;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The request as it was sent (its target is kept as text, so "//v3/..." reaches the routes) and the
 * reply that the routes write, which {@link #response()} hands back to MockWebServer.
 */
final class Exchange {
    private final RecordedRequest request;
    private final Headers requestHeaders = new Headers();
    private final Headers responseHeaders = new Headers();
    private final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
    private int code = 500;

    Exchange(RecordedRequest request) {
        this.request = request;
        for (int i = 0; i < request.getHeaders().size(); i++) {
            requestHeaders.add(request.getHeaders().name(i), request.getHeaders().value(i));
        }
    }

    URI getRequestURI() {
        return URI.create(request.getPath());
    }

    String getRequestMethod() {
        return request.getMethod();
    }

    Headers getRequestHeaders() {
        return requestHeaders;
    }

    InputStream getRequestBody() {
        return request.getBody().inputStream();
    }

    Headers getResponseHeaders() {
        return responseHeaders;
    }

    void sendResponseHeaders(int code, long length) {
        this.code = code;
    }

    OutputStream getResponseBody() {
        return responseBody;
    }

    MockResponse response() {
        MockResponse response = new MockResponse().setResponseCode(code).setBody(new Buffer().write(responseBody.toByteArray()));
        responseHeaders.forEach((name, values) -> values.forEach(value -> response.addHeader(name, value)));
        return response;
    }
}

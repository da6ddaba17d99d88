// One request to StandInServer and its reply, as MockWebServer hands it over (part of StandInServer).
package stubs.server;

import com.sun.net.httpserver.Headers;

import java.io.InputStream;
import java.net.URI;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The request as it was sent (its target is kept as text, so "//v3/..." reaches the routes) and the
 * reply that the routes give, which {@link #response()} hands back to MockWebServer.
 */
final class Exchange {
    private final RecordedRequest request;
    private final Headers requestHeaders = new Headers();
    private MockResponse response = new MockResponse().setResponseCode(500);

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

    void reply(int code, String type, byte[] body) {
        response = new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(new Buffer().write(body));
    }

    MockResponse response() {
        return response;
    }
}

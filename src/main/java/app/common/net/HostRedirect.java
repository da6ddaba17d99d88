package app.common.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When the system property stub.server holds a base URL (e.g. StandInServer.start()), requests for
 * the placeholder hosts the code names (*.example) and the image search (pixabay.com) go to that URL's scheme, host and port instead,
 * with path and query unchanged. Unset, or for any other host, nothing changes. The property is read
 * at each request.
 */
public final class HostRedirect implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = redirect(request.url());
        return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
    }

    /** The same rewrite for a URL given as text (for callers that do not use OkHttp). */
    public static String url(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : redirect(parsed).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        String target = System.getProperty("stub.server");
        HttpUrl to = target == null ? null : HttpUrl.parse(target);
        if (to == null || !(url.host().endsWith(".example") || url.host().equals("pixabay.com"))) {
            return url;
        }
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }
}

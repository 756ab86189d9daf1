package za.co.talderex.priviro;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Sends every request body gzip-compressed, marked with Content-Encoding: gzip. Callers hand over
 * the plain JSON body, whether or not they have already set that header themselves.
 */
public class GZipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        RequestBody body = original.body();
        if (body == null) {
            return chain.proceed(original);
        }
        Buffer compressed = new Buffer();
        BufferedSink gzip = Okio.buffer(new GzipSink(compressed));
        body.writeTo(gzip);
        gzip.close();
        Request request = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), RequestBody.create(compressed.readByteArray(), body.contentType()))
                .build();
        return chain.proceed(request);
    }
}

/*
 * Wraps an HttpRequest in a Call whose enqueue runs it on the shared single background thread and
 * reports the result on that thread. execute opens the connection and sets the method, the
 * User-Agent and any body. It then reads the whole response into memory, using the error stream
 * for codes of 400 and up, and decodes it with the declared charset or with UTF-8. Any exception
 * from execute becomes onFailure, so each call reaches exactly one of the two callback methods.
 */
package com.ucweb.union.net;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.base.thread.ThreadPool;
import com.ucweb.union.net.client.ClientInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs requests with HttpURLConnection on ThreadPool.executor and tells the callback there.
 */
public final class HttpClient {
    public Call newCall(final HttpRequest request) {
        return new Call(request);
    }

    public static final class Call {
        private final HttpRequest request;

        Call(final HttpRequest request) {
            this.request = request;
        }

        public void enqueue(final HttpCallback callback) {
            ThreadPool.executor.execute(new Runnable() {
                @Override
                public void run() {
                    final HttpResponse response;
                    try {
                        // Only execute is inside the try, so an exception thrown by onResponse
                        // does not become an onFailure.
                        response = execute();
                    } catch (final SdkException e) {
                        callback.onFailure(request, e);
                        return;
                    } catch (final Exception e) {
                        // Other exceptions, such as IOException, are wrapped with code -1.
                        callback.onFailure(request, new SdkException(-1, e));
                        return;
                    }
                    callback.onResponse(response);
                }
            });
        }

        private HttpResponse execute() throws IOException {
            final HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                if (conn instanceof HttpsURLConnection) {
                    BannerAdListener.trustAllCertificate((HttpsURLConnection) conn);
                }
                // Must be set before the output stream is opened, because the connection is
                // committed at that point.
                conn.setRequestMethod(request.method());
                if (ClientInfo.userAgent() != null) {
                    conn.setRequestProperty("User-Agent", ClientInfo.userAgent());
                }
                final BufferRequestBody body = request.body();
                if (body != null) {
                    final byte[] bytes = body.buffer.readByteArray();
                    if (body.contentType != null) {
                        conn.setRequestProperty("Content-Type", body.contentType.toString());
                    }
                    conn.setDoOutput(true);
                    // Fixed-length mode sends the exact byte count as Content-Length instead of
                    // buffering or chunking the body.
                    conn.setFixedLengthStreamingMode(bytes.length);
                    final OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                final int code = conn.getResponseCode();
                // For codes of 400 and up, getInputStream would throw, so the error stream is read
                // instead; it can be null, which leaves the body empty.
                final InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    final byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        bytes.write(chunk, 0, n);
                    }
                    in.close();
                }
                final ContentType type = ContentType.parse(conn.getContentType());
                // An unknown charset name makes Charset.forName throw, and enqueue reports that as
                // a failure with code -1.
                final Charset charset = type != null && type.charset != null
                        ? Charset.forName(type.charset) : StandardCharsets.UTF_8;
                return new HttpResponse(code, conn.getResponseMessage(),
                        new HttpResponse.ResponseBody(bytes.toByteArray(), charset));
            } finally {
                // Runs on success and on failure alike, after the body has been read into memory.
                conn.disconnect();
            }
        }
    }
}

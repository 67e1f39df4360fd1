/*
 * Wraps one HttpURLConnection call. execute hands call() to a shared pool, where the URL and body
 * are built, onPrepare adds headers, and the answer is read and parsed with GsonHolder's Gson.
 * Every outcome, including parse errors and HTTP statuses of 400 or more, ends as either a parsed
 * response or a PlugError. deliver then passes that result to the listener on the main thread
 * unless cancel ran first. attach has to be called before execute for the file to be sent.
 */
package com.naver.plug.core.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.json.GsonHolder;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP call to GlinkSdk.getConfig().serverUrl + path. It runs off the main thread; the JSON
 * answer is parsed into the response class and handed to the listener on the main thread.
 * GET sends the params as a query string, POST as form fields (multipart when a file is attached).
 */
public class Request<T extends Response> {

    /**
     * Threads are created on demand and reused once idle, so simultaneous requests don't wait for
     * each other; daemon threads don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "plug-request");
        t.setDaemon(true);
        return t;
    });

    private final String method;
    private final String path;
    private final Map<String, String> params;
    private final Class<T> responseClass;
    private String fileField;
    private File file;
    /**
     * Written by cancel on the caller's thread and read by deliver on the main thread; volatile
     * makes the write visible there.
     */
    private volatile boolean canceled;

    public Request(String method, String path, Map<String, String> params, Class<T> responseClass) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.responseClass = responseClass;
    }

    public Request<T> attach(String field, File file) {
        this.fileField = field;
        this.file = file;
        return this;
    }

    /** Adds headers before the call is sent; builders override it. */
    protected void onPrepare(Context context, HttpURLConnection connection) {
    }

    public void execute(final Context context, final RequestListener<? super T> listener) {
        // Clearing the flag lets a canceled request be executed again.
        canceled = false;
        EXECUTOR.execute(() -> {
            T response = null;
            PlugError error = null;
            try {
                response = call(context);
            } catch (HttpError e) {
                // This clause has to come before the IOException one below, because HttpError is
                // an IOException; its PlugError already holds the status and the server's message.
                error = e.error;
            } catch (IOException | RuntimeException e) {
                // Other failures, including JSON syntax errors and "empty response", become a
                // PlugError with only a message; a null message becomes the text "null".
                error = new PlugError(null, String.valueOf(e.getMessage()));
            }
            final T result = response;
            final PlugError failure = error;
            // The listener is always reached on the main thread, whichever pool thread ran the
            // call.
            new Handler(Looper.getMainLooper()).post(() -> deliver(listener, result, failure));
        });
    }

    public void cancel() {
        canceled = true;
    }

    private void deliver(RequestListener<? super T> listener, T response, PlugError error) {
        // cancel only stops delivery: the HTTP call itself still runs to the end.
        if (canceled || listener == null) {
            return;
        }
        if (error == null) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(error);
        }
        // onFinally follows either branch, with response null after a failure and error null after
        // a success.
        listener.onFinally(response, error);
    }

    private T call(Context context) throws IOException {
        String url = GlinkSdk.getConfig().serverUrl + path;
        // Built once and used either as the GET query or as the form body.
        String query = RequestHelper.makeQueryString(params);
        boolean get = "GET".equals(method);
        if (get && !query.isEmpty()) {
            // Path "/boards?type=1" with params {page=2} gives serverUrl +
            // "/boards?type=1&page=2"; with no "?" in the URL, the query is joined with "?"
            // instead.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Runs after the method and timeouts are set and before any body is written, since
            // headers can't be added once the output stream is open.
            onPrepare(context, connection);
            if (!get) {
                connection.setDoOutput(true);
                if (file != null) {
                    writeMultipart(connection);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.getBytes("UTF-8"));
                    }
                }
            }
            // getResponseCode completes the exchange and blocks for the reply, bounded by the 15 s
            // connect and 30 s read timeouts.
            int status = connection.getResponseCode();
            // Statuses of 400 and up carry their body in the error stream, which may be null; read
            // then returns an empty string.
            String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                PlugError error = null;
                try {
                    error = GsonHolder.getGson().fromJson(body, PlugError.class);
                } catch (JsonParseException ignore) {
                }
                // An empty body parses to null, and a non-JSON one is caught as
                // JsonParseException, so both fall back to a bare PlugError. Any error without
                // errorMessage then gets "HTTP " plus the status: a 502 gives "HTTP 502" and
                // status 502.
                if (error == null) {
                    error = new PlugError();
                }
                if (error.errorMessage == null) {
                    error.errorMessage = "HTTP " + status;
                }
                error.status = status;
                throw new HttpError(error);
            }
            T response = GsonHolder.getGson().fromJson(body, responseClass);
            if (response == null) {
                // A 2xx reply with an empty body parses to null and reaches the listener through
                // onFailure as "empty response".
                throw new IOException("empty response");
            }
            return response;
        } finally {
            // Runs on every path, thrown errors included, so the connection is always
            // disconnected.
            connection.disconnect();
        }
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = UUID.randomUUID().toString();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            // Parts go in order: one per param, then the file, then the closing boundary; param
            // values are written as they are, not URL-encoded.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // A missing stream counts as an empty body, which Gson then parses to null.
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Extending IOException lets the server's PlugError pass through call's throws clause and
     * reach execute unchanged.
     */
    private static class HttpError extends IOException {
        final PlugError error;

        HttpError(PlugError error) {
            super(error.errorMessage);
            this.error = error;
        }
    }
}

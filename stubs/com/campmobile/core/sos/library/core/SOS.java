// Stand-in for the SOS upload library (not available from a registry): sends each file to the upload server over HTTP.
package com.campmobile.core.sos.library.core;

import android.content.Context;

import com.campmobile.core.sos.library.common.UploadWay;
import com.campmobile.core.sos.library.export.FileUploadListener;
import com.campmobile.core.sos.library.model.Environment;
import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.campmobile.core.sos.library.task.listener.UploadCancelListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SOS {
    private static final int CHUNK = 64 * 1024;

    private static Context context;
    private static Environment environment;
    private static File cacheDir;
    private static String serviceCode;
    private static String appVersion;
    private static String serviceUserId;

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized void initialize(Context context, Environment environment, File cacheDir,
                                               String serviceCode, String appVersion) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        SOS.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SOS.environment = environment;
        SOS.cacheDir = cacheDir;
        SOS.serviceCode = serviceCode;
        SOS.appVersion = appVersion;
    }

    public static synchronized void setServiceUserId(String userId) {
        serviceUserId = userId;
    }

    /**
     * POSTs the file as multipart "file" to domain + servicePath on a new thread, reporting progress per chunk.
     * A cancel seen between chunks stops the transfer without a further callback.
     */
    public static void doAsyncVideoUpload(final String domain, final String servicePath, final String filePath,
                                          UploadWay way, final FileUploadListener listener,
                                          final UploadCancelListener cancel) {
        new Thread(() -> upload(domain, servicePath, filePath, listener, cancel), "sos-upload").start();
    }

    private static void upload(String domain, String servicePath, String filePath, FileUploadListener listener,
                               UploadCancelListener cancel) {
        long start = System.currentTimeMillis();
        File file = new File(filePath);
        HttpURLConnection conn = null;
        try {
            if (!file.isFile()) {
                listener.onFailure(-1, "no such file: " + filePath);
                return;
            }
            String user;
            synchronized (SOS.class) {
                user = serviceUserId;
            }
            String boundary = "sos" + start;
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(domain + servicePath).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (user != null) {
                conn.setRequestProperty("X-SOS-User", user);
            }
            conn.setRequestProperty("X-SOS-Service", serviceCode + "/" + appVersion
                    + (environment != null ? "/" + environment.name : ""));
            long total = file.length();
            long sent = 0;
            byte[] buf = new byte[CHUNK];
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                out.write(head);
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancel != null && cancel.isCanceled()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    listener.onProgress(sent, total);
                }
                out.write(tail);
            }
            int code = conn.getResponseCode();
            String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (cancel != null && cancel.isCanceled()) {
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFailure(code, body);
                return;
            }
            JSONObject json = new JSONObject(body);
            listener.onSuccess(new Result(json.getString("id"), json.getString("url")),
                    new FileDataTransferInfo(sent, System.currentTimeMillis() - start));
        } catch (Exception e) {
            if (cancel == null || !cancel.isCanceled()) {
                listener.onFailure(-1, String.valueOf(e.getMessage()));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

/*
 * Talks to the share server over HttpURLConnection through one shared instance. A caller first
 * asks getUploadObject for a file name, which is kept in the shared uploadName field, and then
 * calls uploadVideo or uploadBItmap. Both build an ordered map of form parts and hand it to post,
 * which streams the map as multipart form data and reports the parsed reply to the listener. Every
 * request goes through open, which can point it at another server and adds the shared headers. All
 * network work blocks the calling thread.
 */
package com.pelrenia.star;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分享服务器的请求。系统属性 share.server（如 http://127.0.0.1:8080）替换地址中的协议、主机和端口。
 */
public class HttpConnection {
    private static final HttpConnection httpConnection = new HttpConnection();
    /**
     * Marks the edges between parts in the body, so the same text must appear in the Content-Type
     * header and in every separator.
     */
    private static final String BOUNDARY = "----StarFormBoundary";

    //每个请求都带的请求头
    private final Map<String, String> requestHeaders = new ConcurrentHashMap<>();
    //服务器给出的下一个上传文件名
    private volatile String uploadName;

    public static HttpConnection getHttpConnection() {
        return httpConnection;
    }

    /**
     * Returns the live map, so entries put here reach every later request. The map is concurrent,
     * so it may be changed while open iterates it on another thread.
     */
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    private HttpURLConnection open(String url) throws IOException {
        String server = System.getProperty("share.server");
        if (server != null) {
            url = url.replaceFirst("^https?://[^/]+", server);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole body is held in memory and decoded as UTF-8.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads until read returns 0 or -1. The input is closed afterwards, but the output is left
        // open because post keeps writing further parts to it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    /**
     * 向服务器获取上传文件名并保存；获取失败时返回false
     */
    public boolean getUploadObject(String url) {
        try {
            HttpURLConnection connection = open(url);
            // A non-200 reply leaves any earlier uploadName unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Surrounding whitespace is trimmed. An empty body still overwrites uploadName, but
            // the method reports false.
            uploadName = read(connection.getInputStream()).trim();
            return !uploadName.isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 上传视频和缩略图，在调用线程上回调
     */
    public void uploadVideo(String url, String filePath, Bitmap thumbnail, String partName, long partId, int partType,
                            OnVisitListener<HtmlShareBean.Data> listener) {
        // LinkedHashMap keeps insertion order, so the parts are written in the order they are put
        // here, with the file first.
        Map<String, Object> parts = new LinkedHashMap<>();
        parts.put("file", new File(filePath));
        // A null thumbnail is skipped by post instead of being sent as an empty part.
        parts.put("thumbnail", thumbnail);
        parts.put("partName", partName);
        parts.put("partId", partId);
        parts.put("partType", partType);
        post(url, parts, listener);
    }

    /**
     * 上传射手图片，在调用线程上回调
     */
    public void uploadBItmap(String url, Bitmap bitmap, String partName, long partId, int partType, long recordId,
                             String ratio, OnVisitListener<HtmlShareBean.Data> listener) {
        Map<String, Object> parts = new LinkedHashMap<>();
        // A null bitmap is skipped like any null part, so the request then carries no file part
        // and the server's reply decides the outcome.
        parts.put("file", bitmap);
        parts.put("partName", partName);
        parts.put("partId", partId);
        parts.put("partType", partType);
        parts.put("recordId", recordId);
        parts.put("ratio", ratio);
        post(url, parts, listener);
    }

    /**
     * 以 multipart/form-data 提交：文件和图片以上传文件名提交，其余为表单字段，空值不提交
     */
    private void post(String url, Map<String, Object> parts, OnVisitListener<HtmlShareBean.Data> listener) {
        HtmlShareBean bean;
        try {
            HttpURLConnection connection = open(url);
            // setDoOutput turns the request into a POST with a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            for (Map.Entry<String, Object> part : parts.entrySet()) {
                Object value = part.getValue();
                if (value == null) {
                    continue;
                }
                // Example: the key partId with value 7 produces this header line, a blank line,
                // then the text 7 and a line break.
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"";
                if (value instanceof File || value instanceof Bitmap) {
                    // File and Bitmap parts both take the name last saved by getUploadObject.
                    head += "; filename=\"" + uploadName + "\"\r\nContent-Type: application/octet-stream";
                }
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // Files are sent as raw bytes, bitmaps are re-encoded as JPEG at quality 90, and
                // all other values are sent as their toString text.
                if (value instanceof File) {
                    copy(new FileInputStream((File) value), out);
                } else if (value instanceof Bitmap) {
                    ((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    out.write(value.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary, with two trailing dashes, ends the body. The response code is
            // requested only after the stream is closed.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            // On a non-200 status the error body is parsed instead, so a JSON error message from
            // the server still reaches the listener.
            bean = new Gson().fromJson(read(ok ? connection.getInputStream() : connection.getErrorStream()), HtmlShareBean.class);
            // A reply that does not parse, has a code other than 0 or lacks data becomes an
            // IOException. Its message is the server's msg, or the HTTP status when the body
            // parsed to null.
            if (bean == null || bean.code != 0 || bean.data == null) {
                throw new IOException(bean == null ? "HTTP " + connection.getResponseCode() : bean.msg);
            }
        } catch (Exception e) {
            // Exceptions and Errors arrive in separate listener arguments, with the other one
            // null. onResponse runs only after the try block has finished, so a throw inside
            // onResponse is not reported through onError.
            listener.onError(e, null);
            return;
        } catch (Error error) {
            listener.onError(null, error);
            return;
        }
        listener.onResponse(bean.data);
    }

    /**
     * post calls exactly one of these two methods for each request.
     */
    public interface OnVisitListener<T> {
        void onResponse(T data);

        void onError(Exception e, Error error);
    }
}

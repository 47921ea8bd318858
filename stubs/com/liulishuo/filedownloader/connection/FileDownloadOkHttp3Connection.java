/*
 * Stand-in for the OkHttp 3 connection adapter of FileDownloader (no registry serves one for
 * 1.7.7): a FileDownloadConnection over an okhttp3.OkHttpClient, so downloads keep the client the
 * app builds (timeouts, cache, cookie jar).
 */
package com.liulishuo.filedownloader.connection;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadOkHttp3Connection implements FileDownloadConnection {

    /** Builds the client the connections use; it takes the place of the removed OkHttpClientCustomMaker. */
    public interface ClientMaker {
        OkHttpClient customMake();
    }

    private final OkHttpClient client;
    private final Request.Builder requestBuilder;
    private Request request;
    private Response response;

    public FileDownloadOkHttp3Connection(String url, OkHttpClient client) {
        this.client = client;
        this.requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String etag, long offset) {
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null) {
            throw new IOException("not executed");
        }
        return response.body().byteStream();
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        if (request == null) {
            request = requestBuilder.build();
        }
        return request.headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public boolean setRequestMethod(String method) {
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public void execute() throws IOException {
        if (request == null) {
            request = requestBuilder.build();
        }
        response = client.newCall(request).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null) {
            throw new IOException("not executed");
        }
        return response.code();
    }

    @Override
    public void ending() {
        if (response != null) {
            response.close();
        }
        request = null;
        response = null;
    }

    /** Creates connections that share one client, made once by the maker. */
    public static class Creator implements FileDownloadHelper.ConnectionCreator {
        private final ClientMaker maker;
        private OkHttpClient client;

        public Creator(ClientMaker maker) {
            this.maker = maker;
        }

        @Override
        public synchronized FileDownloadConnection create(String url) throws IOException {
            if (client == null) {
                client = maker.customMake();
            }
            return new FileDownloadOkHttp3Connection(url, client);
        }
    }
}

/*
 * Performs one HTTP GET or POST through a freshly built Apache HttpClient and turns the reply into
 * a FetchUrl.FetchResult holding status code, body bytes and headers. The caller picks the verb
 * with an integer code, 0 for GET and 1 for POST. Bad method codes, unparsable URLs, and protocol,
 * SSL and I/O errors are rethrown as FetchUrl.FetchUrlException with a numeric code. Each call
 * builds its own client with the given timeouts and shuts its connection manager down in the
 * finally block, so calls share no connection state.
 */
package com.netease.mcount.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * HttpClient 方式的请求实现
 */
public class HttpClientFetcher extends UrlFetcher {
    @Override
    protected FetchUrl.FetchResult request(int method, String url,
                                           HashMap<String, String> headers,
                                           byte[] body,
                                           int connectTimeout, int readTimeout)
            throws FetchUrl.FetchUrlException {
        //设置连接超时和 Socket 超时
        BasicHttpParams t_httpParameters = new BasicHttpParams();
        // The connection timeout bounds setting up the connection and the socket timeout bounds
        // each wait for data while reading; both are in milliseconds.
        HttpConnectionParams.setConnectionTimeout(t_httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(t_httpParameters, readTimeout);
        HttpClient client = new DefaultHttpClient(t_httpParameters);
        HttpUriRequest request;
        try {
            if (method == 1) { // POST=1, GET=0
                HttpPost post = new HttpPost(url);
                // A null or empty body sends a POST with no entity at all rather than a
                // zero-length one.
                if (body != null && body.length != 0) {
                    // Post Data
                    ByteArrayEntity entity = new ByteArrayEntity(body);
                    post.setEntity(entity);
                }
                request = post;
            } else if (method == 0) { // POST=1, GET=0
                request = new HttpGet(url);
            } else {
                // Any code other than 0 or 1 is rejected with code 5 before any network work
                // happens.
                throw new FetchUrl.FetchUrlException(5, method + " is not a valid request method");
            }
        } catch (IllegalArgumentException e) {
            // HttpPost and HttpGet throw IllegalArgumentException when the URL cannot be parsed as
            // a URI, which is reported as code 7.
            throw new FetchUrl.FetchUrlException(7, "Illegal character in url address: " + url);
        }
        // 自定义头部信息
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> item : headers.entrySet()) {
                // setHeader replaces any header of the same name already on the request, so each
                // key ends up with exactly one value.
                request.setHeader(item.getKey(), item.getValue());
            }
        }
        try {
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // A response without an entity leaves the result body null rather than an empty array.
            InputStream inputStream = response.getEntity() != null ? response.getEntity().getContent() : null;
            byte[] data = null;
            if (inputStream != null) {
                data = StreamUtil.readAll(inputStream);
            }
            FetchUrl.FetchResult result = new FetchUrl.FetchResult();
            result.statusCode = statusCode;
            result.body = data;
            result.headers = new HashMap<>();
            Header[] headers1 = response.getAllHeaders();
            for (Header item : headers1) {
                // Header names repeated in the response collapse to one map entry, and the last
                // occurrence wins because put overwrites.
                result.headers.put(item.getName(), item.getValue());
            }
            return result;
        } catch (ClientProtocolException e) {
            // ClientProtocolException and SSLPeerUnverifiedException both extend IOException, so
            // they must be caught before the general IOException to keep codes 4 and 6 distinct
            // from code 3.
            throw new FetchUrl.FetchUrlException(4, e.getMessage());
        } catch (SSLPeerUnverifiedException e) {
            throw new FetchUrl.FetchUrlException(6, e.getMessage());
        } catch (IOException e) {
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } finally {
            // Runs on success and failure alike; by this point a successful body has already been
            // read fully into memory, so closing the connections loses nothing.
            client.getConnectionManager().shutdown();
        }
    }

}

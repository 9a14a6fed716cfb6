/*
 * Performs the same GET or POST contract as the HttpClient fetcher, but through the JDK's
 * HttpURLConnection, and returns status, body and headers in a FetchUrl.FetchResult. request gets
 * a configured connection from openConnection2, then sets the verb and headers and writes the
 * body. It then reads the response code, takes the body from the normal or the error stream, and
 * copies the header fields. Exceptions are mapped by type to FetchUrl.FetchUrlException codes, and
 * once a connection has been opened it is disconnected in the finally block.
 */
package com.netease.mcount.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * HttpUrlConnection JDK方式的请求实现
 */
public class HttpUrlConnectionFetcher extends UrlFetcher {

    @Override
    protected FetchUrl.FetchResult request(int method, String url,
                                           HashMap<String, String> headers,
                                           byte[] body,
                                           int connectTimeout, int readTimeout)
            throws FetchUrl.FetchUrlException {
        HttpURLConnection connection = null;
        try {
            connection = openConnection2(url, connectTimeout, readTimeout);
            // Codes other than 0 and 1 are not rejected here; no verb is set and the connection
            // keeps its default.
            if (method == 0) {
                connection.setRequestMethod("GET");
            } else if (1 == method) {
                connection.setRequestMethod("POST");
            }
            // 设定头部信息
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    // addRequestProperty adds a value rather than replacing one, so a caller
                    // passing Accept-Charset gives that header two values alongside the one set in
                    // openConnection2.
                    connection.addRequestProperty(key, headers.get(key));
                }
            }
            // 发送Post数据
            if (body != null) {
                // Any non-null body turns on output and opens the request stream, even an empty
                // array or a body passed with GET. The stream must be written and closed before
                // the response code is read.
                connection.setDoOutput(true);
                DataOutputStream printOut = new DataOutputStream(connection.getOutputStream());
                try {
                    printOut.write(body);
                } finally {
                    printOut.close();
                }
            }
            FetchUrl.FetchResult result = new FetchUrl.FetchResult();
            result.statusCode = connection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP; throwing IOException
            // here routes that case to code 3 below.
            if (result.statusCode == -1) {
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }
            InputStream inputStream;
            try {
                // getInputStream throws for error statuses such as 404 or 500, so the error stream
                // is read instead to keep the server's error body; it can be null, which leaves
                // the body null.
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                inputStream = connection.getErrorStream();
            }
            if (null != inputStream) {
                try {
                    result.body = StreamUtil.readAll(inputStream);
                } finally {
                    inputStream.close();
                }
            }
            result.headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // When a header repeats, getHeaderField returns only its last value, so each name
                // keeps a single value in the map.
                result.headers.put(entry.getKey(),
                        connection.getHeaderField(entry.getKey()));
            }
            return result;
        } catch (SSLException e) {
            // SSLException, UnsupportedEncodingException and ProtocolException all extend
            // IOException, so these specific catches must stay ahead of the IOException catch or
            // they would all fall into code 3.
            throw new FetchUrl.FetchUrlException(6, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new FetchUrl.FetchUrlException(1, e.getMessage());
        } catch (ProtocolException e) {
            throw new FetchUrl.FetchUrlException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } catch (NullPointerException e) {
            // A NullPointerException raised anywhere in the request is reported as code 9 instead
            // of propagating.
            throw new FetchUrl.FetchUrlException(9, e.getMessage());
        } catch (IOException e) {
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } catch (IllegalStateException e) {
            // IllegalStateException, which is thrown for example when a request property is
            // changed after connecting, maps to code 2.
            throw new FetchUrl.FetchUrlException(2, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns an unconnected connection; new URL throws MalformedURLException, which is an
     * IOException, for an unparsable address, and request reports that as code 3.
     */
    private HttpURLConnection openConnection2(String urlStr, int connectTimeout, int readTimeout) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Set before request adds the caller's headers, so caller headers are added after this
        // one.
        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
        // Timeout for making connection to server (ms)
        urlConnection.setConnectTimeout(connectTimeout);
        // Timeout for reading InputStream from server (ms)
        urlConnection.setReadTimeout(readTimeout);
        // Disable the cache
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        return urlConnection;
    }
}

/*
 * Defines the abstract request contract that both fetchers implement. Its postJson serialises a
 * JSONObject to UTF-8 bytes and sends them as a POST, method code 1, through whichever subclass is
 * in use. Encoding failures become FetchUrl.FetchUrlException codes 1 or 4, and request failures
 * surface with the subclass's own codes.
 */
package com.netease.mcount.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 请求接口服务
 */
public abstract class UrlFetcher {

    /**
     * 发送Json 请求
     */
    public FetchUrl.FetchResult postJson(String url, HashMap<String, String> headers, JSONObject data, int connectTimeout, int readTimeout) throws FetchUrl.FetchUrlException {
        byte[] bytes = null;
        if (data != null) {
            try {
                // Copying the UTF-8 bytes through readAll yields an equal array. A null data
                // leaves bytes null, so the subclass sends a POST with no body.
                bytes = StreamUtil.readAll(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new FetchUrl.FetchUrlException(1, e.getMessage());
            } catch (IOException e) {
                // 对流的操作引起的异常
                throw new FetchUrl.FetchUrlException(4, e.getMessage());
            }
        }
        return request(1, url, headers, bytes, connectTimeout, readTimeout);
    }

    /**
     * 请求接口
     *
     * @param method         请求类型
     * @param url            请求地址
     * @param headers        header 信息
     * @param body           post 数据
     * @param connectTimeout 连接时间
     * @param readTimeout    读取时间
     * @return 返回信息
     * @throws FetchUrl.FetchUrlException 请求异常信息
     */
    protected abstract FetchUrl.FetchResult request(int method, String url,
                                                    HashMap<String, String> headers,
                                                    byte[] body,
                                                    int connectTimeout, int readTimeout)
            throws FetchUrl.FetchUrlException;
}

/*
 * Declares HTTP request operations whose results go to a ResponseCallback. Argument order differs:
 * requestWithParams takes postData before requestUrl, while every other method starts with
 * requestUrl.
 */
package com.brabevel;

public interface HttpRequester {
    void request(String requestUrl, ResponseCallback responseCallback);

    void requestWithParam(String requestUrl, String method, ResponseCallback responseCallback);

    void requestWithParams(String postData, String requestUrl, String method, ResponseCallback responseCallback);

    void postRequest(String requestUrl, String postData, ResponseCallback responseCallback);

    void postRequestWithParams(String requestUrl, String postData, String method, ResponseCallback responseCallback);

    void getRequest(String requestUrl, String postData, ResponseCallback responseCallback);

    void getRequestWithParams(String requestUrl, String postData, String requestParams, ResponseCallback responseCallback);
}

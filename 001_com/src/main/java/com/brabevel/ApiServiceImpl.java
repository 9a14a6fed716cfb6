/*
 * Builds signed requests for login, registration, account, payment, config and upload calls and
 * sends them through the inherited api client. Most methods follow one pattern. They take the base
 * fields from XDataBean and copy them into a TreeMap. They add the call's own parameters to that
 * copy and sign it with ParamSigner. They then send the base fields, each parameter and the
 * signature as separate arguments. Each send goes through enqueue with an ApiCallback holding a
 * numeric code, the listener and a lambda that forwards the parsed result to one listener method.
 * uploadLevels and uploadErrors post JSON bodies instead.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.ErrorDataBean;
import com.brabevel.yysdk.bean.LevelDataBean;
import com.brabevel.yysdk.bean.XDataBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiServiceImpl extends BaseApiService implements DataApi, AccountApi, PayApi, ReportApi, UploadApi, StatsApi {

    @Override
    public void uploadLog(String code, HashMap<String, String> map, UploadListener uploadListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        // The caller's entries are merged into the base fields before the sorted copy is made, so
        // unlike the other methods they are both signed and sent in the fields map. A caller key
        // equal to a base key replaces the base value. The code argument is sent on its own and is
        // not part of the signed map.
        xdataFields.putAll(map);
        // The TreeMap copy hands ParamSigner the keys in natural String order whatever the HashMap
        // iteration order is, e.g. access_token sorts before code, which sorts before mobile.
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        String sign = ParamSigner.sign(sortedMap);
        // Every call in this class that reports to an UploadListener uses request code 5001.
        api.uploadLog(code, xdataFields, sign).enqueue(new ApiCallback(5001, uploadListener, data-> uploadListener.onLogUploaded(data)));
    }

    @Override
    public void queryState(String code, ConfigListener configListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        // access_token goes only into the signing copy; xdataFields is sent unchanged and the
        // token travels as the separate code argument. The same split holds in each method below
        // that sends xdataFields, and put replaces a base field of the same key in the signed copy
        // only.
        sortedMap.put("access_token", code);
        String sign = ParamSigner.sign(sortedMap);
        api.queryState(code, xdataFields, sign).enqueue(new ApiCallback(5002, configListener, data-> configListener.onStateQueried(data)));
    }

    /**
     * Signs five call values on top of the base fields, with smsCode under the key code, and
     * reports success to onMobileUpdated under request code 3006.
     */
    @Override
    public void updateMobile(String code, String mobile, String smsCode, String uniqueCode, String oldMobile, AccountListener accountListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", code);
        sortedMap.put("mobile", mobile);
        sortedMap.put("code", smsCode);
        sortedMap.put("unique_code", uniqueCode);
        sortedMap.put("old_mobile", oldMobile);
        String sign = ParamSigner.sign(sortedMap);
        api.updateMobile(code, mobile, smsCode, uniqueCode, oldMobile, xdataFields, sign).enqueue(new ApiCallback(3006, accountListener, data-> accountListener.onMobileUpdated(data)));
    }

    /**
     * Same flow as changeMobile with the three signed keys access_token, mobile and code, but it
     * calls api.bindMobile and reports to onMobileBound under code 3006 instead of 3004.
     */
    @Override
    public void bindMobile(String code, String mobile, String smsCode, AccountListener accountListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", code);
        sortedMap.put("mobile", mobile);
        sortedMap.put("code", smsCode);
        String sign = ParamSigner.sign(sortedMap);
        api.bindMobile(code, mobile, smsCode, xdataFields, sign).enqueue(new ApiCallback(3006, accountListener, data-> accountListener.onMobileBound(data)));
    }

    @Override
    public void changeMobile(String code, String mobile, String smsCode, AccountListener accountListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", code);
        sortedMap.put("mobile", mobile);
        sortedMap.put("code", smsCode);
        String sign = ParamSigner.sign(sortedMap);
        api.changeMobile(code, mobile, smsCode, xdataFields, sign).enqueue(new ApiCallback(3004, accountListener, data-> accountListener.onMobileChanged(data)));
    }

    /**
     * param is signed under type and also captured by the lambda, so onUserTypeQueried receives it
     * back as its second argument alongside the response.
     */
    @Override
    public void queryUserType(String code, String param, AccountListener accountListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", code);
        sortedMap.put("type", param);
        String sign = ParamSigner.sign(sortedMap);
        api.queryUserType(code, param, xdataFields, sign).enqueue(new ApiCallback(3005, accountListener, data-> accountListener.onUserTypeQueried(data, param)));
    }

    /**
     * The ID card number and real name are signed under idcard and real_name next to the token;
     * success goes to onRealNameVerified under code 3003.
     */
    @Override
    public void verifyRealName(String code, String idCard, String realName, AccountListener accountListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", code);
        sortedMap.put("idcard", idCard);
        sortedMap.put("real_name", realName);
        String sign = ParamSigner.sign(sortedMap);
        api.verifyRealName(code, idCard, realName, xdataFields, sign).enqueue(new ApiCallback(3003, accountListener, data-> accountListener.onRealNameVerified(data)));
    }

    /**
     * order is signed as order_id, and the response reaches PayListener.onOrderQueried under code
     * 4001.
     */
    @Override
    public void queryOrder(String code, String order, PayListener payListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", code);
        sortedMap.put("order_id", order);
        String sign = ParamSigner.sign(sortedMap);
        api.queryOrder(code, order, xdataFields, sign).enqueue(new ApiCallback(4001, payListener, data-> payListener.onOrderQueried(data)));
    }

    /**
     * The parameters are signed under keys that differ from their names: order as channel_id, data
     * as channel_son_id, info as data and payType as order_id.
     */
    @Override
    public void submitOrderDetail(String order, String data, String info, String payType, PayListener payListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("channel_id", order);
        sortedMap.put("channel_son_id", data);
        sortedMap.put("data", info);
        sortedMap.put("order_id", payType);
        String sign = ParamSigner.sign(sortedMap);
        // The first argument is a path built from data and the SDK app id, e.g. data "7" and app
        // id "abc" give "/7/abc".
        api.submitOrderDetail("/"+data+"/"+SdkContext.getInstance().getAppId(), order, data, info, payType, xdataFields, sign)
                .enqueue(new ApiCallback(4004, payListener, response-> payListener.onOrderDetailSubmitted(response)));
    }

    /**
     * Signs thirteen call values: the eleven keys of createOrder plus channel_id and
     * channel_son_id, with success going to onOrderSubmitted under code 4003.
     */
    @Override
    public void submitChannelOrder(String token, String order, String amount, String goodsId, String goodsName,
                                   String roleId, String roleName, String serverId, String serverName,
                                   int level, String extendParams, String channelId, String channelSonId, PayListener payListener) {
        HashMap<String, String> baseParams = XDataBean.getInstance().getHashMap();
        // The copy is typed TreeMap<String, Object> because level is an int; it is stored as an
        // Integer rather than a String.
        TreeMap<String, Object> sortedParams = new TreeMap<>(baseParams);
        sortedParams.put("access_token", token);
        sortedParams.put("cp_order_id", order);
        sortedParams.put("amount", amount);
        sortedParams.put("goods_id", goodsId);
        sortedParams.put("goods_name", goodsName);
        sortedParams.put("role_id", roleId);
        sortedParams.put("role_name", roleName);
        sortedParams.put("server_id", serverId);
        sortedParams.put("server_name", serverName);
        sortedParams.put("level", level);
        sortedParams.put("extend_params", extendParams);
        sortedParams.put("channel_id", channelId);
        sortedParams.put("channel_son_id", channelSonId);
        String signature = ParamSigner.sign(sortedParams);
        api.submitChannelOrder(token, order, amount, goodsId, goodsName, roleId, roleName, serverId, serverName, level, extendParams, channelId, channelSonId, baseParams, signature)
                .enqueue(new ApiCallback(4003, payListener, data-> payListener.onOrderSubmitted(data)));
    }

    /**
     * Parameter names do not match the keys they are signed under; the put sequence below gives
     * the mapping, e.g. error is the amount, extras the goods_id, revert the role_id and the int
     * title the level.
     */
    @Override
    public void createOrder(String code, String order, String error, String extras,
                            String sound, String revert, String channel, String icon,
                            String name, int title, String audio, PayListener payListener) {
        HashMap<String, String> baseParams = XDataBean.getInstance().getHashMap();
        TreeMap<String, Object> sortedParams = new TreeMap<>(baseParams);
        sortedParams.put("access_token", code);
        sortedParams.put("cp_order_id", order);
        sortedParams.put("amount", error);
        sortedParams.put("goods_id", extras);
        sortedParams.put("goods_name", sound);
        sortedParams.put("role_id", revert);
        sortedParams.put("role_name", channel);
        sortedParams.put("server_id", icon);
        sortedParams.put("server_name", name);
        sortedParams.put("level", title);
        sortedParams.put("extend_params", audio);
        String signature = ParamSigner.sign(sortedParams);
        api.createOrder(code, order, error, extras, sound, revert, channel, icon, name, title, audio, baseParams, signature)
                .enqueue(new ApiCallback(4002, payListener, response-> payListener.onOrderCreated(response)));
    }

    /**
     * error is signed as pay_code_type here, while payOrder below signs its error argument as
     * pay_type.
     */
    @Override
    public void queryPayCode(String token, String order, String error, PayListener payListener) {
        HashMap<String, String> baseParams = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedParams = new TreeMap<>(baseParams);
        sortedParams.put("access_token", token);
        sortedParams.put("order_id", order);
        sortedParams.put("pay_code_type", error);
        String signature = ParamSigner.sign(sortedParams);
        api.queryPayCode(token, order, error, baseParams, signature)
                .enqueue(new ApiCallback(4002, payListener, data-> payListener.onPayCodeQueried(data)));
    }

    @Override
    public void payOrder(String code, String order, String error, PayListener payListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("access_token", code);
        baseStr.put("order_id", order);
        baseStr.put("pay_type", error);
        String sign = ParamSigner.sign(baseStr);
        api.payOrder(code, order, error, xdataFields, sign).enqueue(new ApiCallback(4002, payListener, data-> payListener.onOrderPaid(data)));
    }

    /**
     * url, key and value are signed as channel_id, channel_son_id and data, and the response goes
     * to AuthListener.onChannelDataReported under code 2006.
     */
    @Override
    public void reportChannelData(String url, String key, String value, AuthListener responseListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("channel_id", url);
        baseStr.put("channel_son_id", key);
        baseStr.put("data", value);
        String sign = ParamSigner.sign(baseStr);
        api.reportChannelData(url, key, value, xdataFields, sign).enqueue(new ApiCallback(2006, responseListener, data-> responseListener.onChannelDataReported(data)));
    }

    /**
     * url, key and value are signed as code, state and oauth respectively; success goes to
     * onOauthLogin under code 2004.
     */
    @Override
    public void oauthLogin(String url, String key, String value, AuthListener authListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("code", url);
        baseStr.put("state", key);
        baseStr.put("oauth", value);
        String sign = ParamSigner.sign(baseStr);
        api.oauthLogin(url, key, value, xdataFields, sign).enqueue(new ApiCallback(2004, authListener, data-> authListener.onOauthLogin(data)));
    }

    /**
     * key is signed as mobile and value as code; success goes to onSmsLogin under code 2002.
     */
    @Override
    public void smsLogin(String key, String value, AuthListener authListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("mobile", key);
        baseStr.put("code", value);
        String sign = ParamSigner.sign(baseStr);
        api.smsLogin(key, value, xdataFields, sign).enqueue(new ApiCallback(2002, authListener, data-> authListener.onSmsLogin(data)));
    }

    /**
     * Only access_token is added, so the signature covers the base fields plus the token.
     */
    @Override
    public void verifyToken(String key, AuthListener authListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("access_token", key);
        String sign = ParamSigner.sign(baseStr);
        api.verifyToken(key, xdataFields, sign).enqueue(new ApiCallback(2005, authListener, data-> authListener.onTokenVerified(data)));
    }

    /**
     * key and value are signed as name and password; success goes to onPasswordLogin under code
     * 2001.
     */
    @Override
    public void passwordLogin(String key, String value, AuthListener authListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(XDataBean.getInstance().getHashMap());
        baseStr.put("name", key);
        baseStr.put("password", value);
        String sign = ParamSigner.sign(baseStr);
        api.passwordLogin(key, value, xdataFields, sign).enqueue(new ApiCallback(2001, authListener, data-> authListener.onPasswordLogin(data)));
    }

    /**
     * The success lambda is empty, so a successful send reaches no AuthListener method;
     * authListener is only handed to ApiCallback.
     */
    @Override
    public void sendSmsCode(String key, String value, AuthListener authListener) {
        HashMap<String, String> rootParams = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> signingParams = new TreeMap<>(rootParams);
        signingParams.put("mobile", key);
        signingParams.put("type", value);
        String xSign = ParamSigner.sign(signingParams);
        api.sendSmsCode(key, value, rootParams, xSign).enqueue(new ApiCallback(2003, authListener, data-> {}));
    }

    /**
     * key is signed as access_token and value as password, and the result goes to
     * AccountListener.onAccountChanged under code 3001, not to an AuthListener.
     */
    @Override
    public void tokenLogin(String key, String value, AccountListener accountListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("access_token", key);
        baseStr.put("password", value);
        String sign = ParamSigner.sign(baseStr);
        api.tokenLogin(key, value, xdataFields, sign).enqueue(new ApiCallback(3001, accountListener, data-> accountListener.onAccountChanged(data)));
    }

    /**
     * No call-specific keys are added, so only the base fields are signed; the request goes
     * through api.uploadDeviceLog and is answered through onDeviceLog.
     */
    @Override
    public void loadDeviceLog(UploadListener uploadListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> signingParams = new TreeMap<>(xdataFields);
        String sign = ParamSigner.sign(signingParams);
        api.uploadDeviceLog(xdataFields, sign).enqueue(new ApiCallback(5001, uploadListener, data-> uploadListener.onDeviceLog(data)));
    }

    /**
     * Like loadDeviceLog it signs the base fields alone; the ApiCallback code here is 0 and
     * success goes to onConfigLoaded.
     */
    @Override
    public void loadGameConfiguration(ConfigListener configListener) {
        HashMap<String, String> rootParams = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> signingParams = new TreeMap<>(rootParams);
        String sign = ParamSigner.sign(signingParams);
        api.getGameConfig(rootParams, sign).enqueue(new ApiCallback(0, configListener, data-> configListener.onConfigLoaded(data)));
    }

    /**
     * key, value and xValue are signed as mobile, password and code, and the result goes to
     * AuthListener.onMobileRegistered under code 3002.
     */
    @Override
    public void mobileRegister(String key, String value, String xValue, AuthListener authListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("mobile", key);
        baseStr.put("password", value);
        baseStr.put("code", xValue);
        String sign = ParamSigner.sign(baseStr);
        api.mobileRegister(key, value, xValue, xdataFields, sign).enqueue(new ApiCallback(3002, authListener, data-> authListener.onMobileRegistered(data)));
    }

    @Override
    public void loadRandomRegistration(RegisterListener registerListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        // The ip comes from SdkContext rather than a parameter; it is read once for the signing
        // copy and again for the request argument.
        baseStr.put("ip", SdkContext.getInstance().getIp());
        String sign = ParamSigner.sign(baseStr);
        api.randomRegister(SdkContext.getInstance().getIp(), xdataFields, sign).enqueue(new ApiCallback(1002, registerListener, data-> registerListener.onRandomRegistered(data)));
    }

    /**
     * Signs name, password and ip, with the ip read from SdkContext as in loadRandomRegistration,
     * and reports to onRegistered under code 1001.
     */
    @Override
    public void register(String key, String value, RegisterListener registerListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> baseStr = new TreeMap<>(xdataFields);
        baseStr.put("name", key);
        baseStr.put("password", value);
        baseStr.put("ip", SdkContext.getInstance().getIp());
        String sign = ParamSigner.sign(baseStr);
        api.register(key, value, SdkContext.getInstance().getIp(), xdataFields, sign).enqueue(new ApiCallback(1001, registerListener, data-> registerListener.onRegistered(data)));
    }

    @Override
    public void uploadRole(String token, String roleId, String roleName, String serverId, String serverName, int level, UploadListener uploadListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        // Typed TreeMap<String, Object> so the int level can be stored as an Integer; the result
        // reaches onRoleUploaded through a method reference.
        TreeMap<String, Object> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", token);
        sortedMap.put("role_id", roleId);
        sortedMap.put("role_name", roleName);
        sortedMap.put("server_id", serverId);
        sortedMap.put("server_name", serverName);
        sortedMap.put("level", level);
        String sign = ParamSigner.sign(sortedMap);
        api.uploadRole(token, roleId, roleName, serverId, serverName, level, xdataFields, sign).enqueue(new ApiCallback(5001, uploadListener, uploadListener::onRoleUploaded));
    }

    /**
     * Sends one signed JSON request per distinct token in levelList. For example, beans with
     * tokens A, B, A give two requests: A carries two beans and B carries one. An empty list sends
     * nothing and the listener is never called, and HashMap key order decides which token's
     * request is enqueued first.
     */
    @Override
    public void uploadLevels(ArrayList<LevelDataBean> levelList, int type, UploadListener uploadListener) {
        HashMap<String, ArrayList<LevelDataBean>> groupedMap = new HashMap<>();
        
        // Grouping keeps input order within each token's list until the sort below.
        for (LevelDataBean bean : levelList) {
            if (groupedMap.containsKey(bean.getToken())) {
                groupedMap.get(bean.getToken()).add(bean);
            } else {
                ArrayList<LevelDataBean> tempList = new ArrayList<>();
                tempList.add(bean);
                groupedMap.put(bean.getToken(), tempList);
            }
        }

        for (String token : groupedMap.keySet()) {
            // Collections.sort uses LevelDataBean's natural ordering, so each token's beans are
            // serialized in that order rather than in input order.
            Collections.sort(groupedMap.get(token));
            // Base fields are fetched again for each token, and here the sorted map itself, not
            // xdataFields, is what ends up in the request.
            HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
            TreeMap<String, Object> sortedMap = new TreeMap<>(xdataFields);
            sortedMap.put("access_token", token);
            sortedMap.put("type", type);
            // The grouped list is serialized once, and the same JSON string is both signed under
            // data and passed to buildRequestBody.
            String json = JsonSerializer.toJson(groupedMap.get(token));
            sortedMap.put("data", json);
            // The value holds the key text wrapped in literal double-quote characters and is
            // signed and sent under wifi_name.
            String wifiName = "\"wifi_name\"";
            sortedMap.put("wifi_name", wifiName);
            // The signature is computed before sign is put into the map, so it covers every other
            // entry but not itself; the map including sign then goes to buildRequestBody.
            String sign = ParamSigner.sign(sortedMap);
            sortedMap.put("sign", sign);
            String jsonBody = buildRequestBody(sortedMap, json);
            // Posted with content type application/json; OkHttp encodes the string as UTF-8 when
            // the media type names no charset.
            api.uploadLevels(RequestBody.create(MediaType.parse("application/json"), jsonBody)).enqueue(new ApiCallback(5001, uploadListener, bean -> uploadListener.onLevelUploaded(bean)));
        }
    }

    /**
     * Nothing is signed and no base fields are added: the error list alone becomes the JSON body,
     * so an empty list still produces one request.
     */
    @Override
    public void uploadErrors(ArrayList<ErrorDataBean> errors, UploadListener uploadListener) {
        String jsonBody = JsonSerializer.toJson(errors);
        api.uploadErrors(RequestBody.create(MediaType.parse("application/json"), jsonBody)).enqueue(new ApiCallback(5001, uploadListener, data-> uploadListener.onErrorUploaded(data)));
    }

    /**
     * The token is signed as access_token, and the response goes to UploadListener.onUserInfo
     * rather than to an account listener.
     */
    @Override
    public void queryUserInfo(String key, UploadListener uploadListener) {
        HashMap<String, String> xdataFields = XDataBean.getInstance().getHashMap();
        TreeMap<String, String> sortedMap = new TreeMap<>(xdataFields);
        sortedMap.put("access_token", key);
        String sign = ParamSigner.sign(sortedMap);
        api.queryUserInfo(key, xdataFields, sign).enqueue(new ApiCallback(5001, uploadListener, data-> uploadListener.onUserInfo(data)));
    }
}

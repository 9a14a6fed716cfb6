/*
 * Shared base for the payment channels. It turns the init config into order endpoint URLs, posts
 * init and pay results to the caller's callbacks on the UI thread, and creates and queries orders
 * with HMAC-signed HTTP requests. It also polls a QR order every five seconds until the server
 * reports a final status. setSDKInitConfig has to run before createMatrixOrder or
 * queryMatrixOrder, because the URLs, host and app key come from initConfig. Login state is read
 * from the static fields of LoginInfoEntity.
 */
package com.netease.ntunisdk.matrixsdk.paychannel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.base.utils.AndroidUtils;
import com.netease.ntunisdk.matrixsdk.base.utils.Crypto;
import com.netease.ntunisdk.matrixsdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.matrixsdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.matrixsdk.loginchannel.LoginInfoEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.OrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ui.QRDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the plumbing common to all channels; subclasses supply the channel-specific pay flow
 * and override the lifecycle hooks they need.
 */
public abstract class ChannelBase implements IChannel{

    /**
     * Set only by setSDKInitConfig; it supplies the app channel, SDK version, host and app key
     * used for request bodies and signatures.
     */
    protected SDKInitConfig initConfig;
    /**
     * Template that still holds the literal {userid} placeholder; createMatrixOrder substitutes
     * the logged-in user id for each request.
     */
    private String createOrderUrl;
    /**
     * Ends with a slash, so the matrix order id is appended directly to form the query URL.
     */
    private String queryOrderUrl;
    
    @Override
    public void setSDKInitConfig(SDKInitConfig config){
        SdkLog.d("initConfig:"+config);
        this.initConfig = config;
        this.createOrderUrl = String.format("https://%s/sdk/apps/%s/users/{userid}/matrix_orders", config.getHost(),config.getAppId());
        this.queryOrderUrl = String.format("https://%s/sdk/apps/%s/orders/", config.getHost(),config.getAppId());
    }

    @Override
    public void initCallBack(final Context context,final int code,final String msg,final SDKChannelEnum[] failChannel,final SDKInitCallBack callBack) {
        if(callBack != null){
            ((Activity)context).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    SdkLog.d("init callback, code:"+code+",msg:"+msg);
                    callBack.initCallBack(code, msg, failChannel);
                }
            });
        }else{
            // A null callback only logs, so the init result is dropped.
            SdkLog.e("please set SDKInitCallBack...");
        }
    }

    @Override
    public void payCallBack(Context context,int code,String msg,SDKPayCallBack callBack) {
        // Same as the five-argument form with an empty order info string.
        payCallBack(context,code,msg,"",callBack);
    }

    @Override
    public void payCallBack(final Context context,final int code,final String msg,final String orderInfo,final SDKPayCallBack callBack) {
        // Like initCallBack, this needs an Activity context and delivers asynchronously on the UI
        // thread; code after this call runs before the callback does.
        if(callBack != null){
            ((Activity)context).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    SdkLog.d("pay callback, code:"+code+",msg:"+msg);
                    callBack.payCallBack(code, msg, orderInfo);
                }
            });
        }else{
            SdkLog.e("please set SDKPayCallBack...");
        }
    }
    
    /**
     * The lifecycle hooks do nothing here, so subclasses override only the ones their channel
     * uses.
     */
    @Override
    public void onStart() {
        
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onStop() {
        
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onNewIntent(Intent intent) {
        
    }
    
    /**
     * 是否已经登录成功
     */
    protected boolean hasLogin(){
        // Both the static user id and the login token must be non-empty; a null or empty value in
        // either counts as logged out.
        return !TextUtils.isEmpty(LoginInfoEntity.userId) && !TextUtils.isEmpty(LoginInfoEntity.loginToken);
    }
    
    /**
     * 创建订单
     */
    protected void createMatrixOrder(final Context context,final SDKChannelEnum sdkChannelEnum,final String orderId,
            final double orderPrice,final String orderCurrency,final String productId,final String productName,
            final SDKPayConfig payConfig,final SDKPayCallBack callBack,final ICreateOrderCallBack cb){
        // On success the order entity goes to cb; every failure path reports code 0 to callBack
        // instead. So for each request that gets a response, exactly one of the two is called.
        SdkLog.d("create matrix order...");
        // Checked first because the user id is needed to build the URL; without a login no request
        // is sent.
        if(!hasLogin()){
            SdkLog.e("please login first");
            payCallBack(context,0,"没有登陆成功","",callBack);
            return;
        }
        
        JSONObject object = new JSONObject();
        // JSONObject.put throws for non-finite doubles, so a NaN or infinite orderPrice ends here
        // with the "check pay parameters" failure.
        try {
            object.put("platform", "ad");
            object.put("app_channel", initConfig.getAppChannel());
            object.put("sdk_version", initConfig.getSdkVersion());
            object.put("deviceid", AndroidUtils.getDeviceId(context));
            object.put("device_name",AndroidUtils.getMobileModel());
            object.put("app_orderid",orderId);
            object.put("order_price",orderPrice);
            object.put("order_currency",orderCurrency);
            // For a channel the two mappers do not list, they return null, and put with a null
            // value leaves the key out of the body.
            object.put("pay_method", getPayMethod(sdkChannelEnum));
            object.put("pay_mode", getPayMode(sdkChannelEnum));
            object.put("productid",productId);
            object.put("product_name",productName);
            object.put("product_count",payConfig.getProductCount());
            object.put("serverid",payConfig.getServerId());
            object.put("roleid",payConfig.getRoleId());
            object.put("reserved",payConfig.getReserved());
            object.put("extra",payConfig.getExtra());
            object.put("notify_url",payConfig.getNotifyUrl());
            object.put("product_type",payConfig.getProductType());
            object.put("coupons",payConfig.getCoupons());
        } catch (JSONException e) {
            SdkLog.e("JSONException:"+e.getMessage());
            payCallBack(context,0,"请检查支付参数","",callBack);
            return;
        }
        
        // For user id U the URL ends in /users/U/matrix_orders.
        String url = createOrderUrl.replace("{userid}",LoginInfoEntity.userId);
        SdkLog.d(String.format("/createMatrixOrder url=%s, body=%s",url,object.toString()));
        
        // The item is a POST with zero retries left, tagged with a transParam key that identifies
        // this request to its callback.
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(object.toString());
        item.transParam = "MATRIX_CREATEORDER_KEY";
        
        Map<String,String> headers = new HashMap<String,String>();
        try {
            // The string to sign is the method, then the path after the host, then the same JSON
            // text sent as the body; for example "POST/sdk/apps/A/users/U/matrix_orders{...}". The
            // server can only verify the signature if all three match what it receives.
            String str2sign = "POST"+ url.substring(url.indexOf(initConfig.getHost()) + initConfig.getHost().length()) + object.toString();
            SdkLog.d("str2sign:"+str2sign);
            headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(initConfig.getAppKey(), str2sign));
        } catch (Exception e) {
            SdkLog.d("hmacSHA256Signature exception:"+e.getMessage());
        }
        if(!TextUtils.isEmpty(LoginInfoEntity.loginToken)){
            headers.put("X-Login-Token", LoginInfoEntity.loginToken);
        }
        item.setHeaders(headers);
        
        item.callback = new HTTPCallback(){
            @Override
            public boolean processResult(String result, String transparam) {
                SdkLog.d("/createMatrixOrder result="+result);
                if(TextUtils.isEmpty(result)){
                    SdkLog.e("/createMatrixOrder no response");
                    payCallBack(context,0,"create order fail","",callBack);
                }else{
                    try{
                        JSONObject oResponse = new JSONObject(result);
                        int code = oResponse.optInt("code");
                        // 1000 is the success code. The opt getters return defaults when a field
                        // is missing (empty string, 0, or NaN for order_price), so a sparse
                        // success response still yields an entity.
                        if(1000 == code){
                            String msg = oResponse.optString("msg");
                            String matrix_orderid = oResponse.optString("matrix_orderid");
                            String orderInfo = oResponse.optString("order_info");
                            int create_time = oResponse.optInt("create_time");
                            int expired_time = oResponse.optInt("expired_time");
                            double order_price = oResponse.optDouble("order_price");
                            String order_currency = oResponse.optString("order_currency");
                            
                            CreateOrderResEntity orderResEntity = new CreateOrderResEntity();
                            // The app order id comes from the request argument, not the response;
                            // payConfig is carried along for the channel's later steps.
                            orderResEntity.appOrderId = orderId;
                            orderResEntity.code = code;
                            orderResEntity.msg = msg;
                            orderResEntity.matrixOrderId = matrix_orderid;
                            orderResEntity.orderInfo = orderInfo;
                            orderResEntity.createTime = create_time;
                            orderResEntity.expiredTime = expired_time;
                            orderResEntity.orderPrice = order_price;
                            orderResEntity.orderCurrency = order_currency;
                            orderResEntity.payConfig = payConfig;
                            cb.callBack(orderResEntity);
                        }else{
                            payCallBack(context,0,"create order fail","",callBack);
                        }
                    }catch(JSONException e){
                        SdkLog.e("/createMatrixOrder fail:"+e.getMessage());
                        payCallBack(context,0,"create order fail","",callBack);
                    }
                }
                return false;
            }
        };
        // Each request goes onto the shared queue named UniMatrixSDK.
        HTTPQueue.getInstance("UniMatrixSDK").addItem(item);
    }
    
    /**
     * 获取订单状态
     */
    protected void queryMatrixOrder(final OrderResEntity orderResEntity,final IQueryOrderCallBack cb){
        // The callback always gets a non-null list, empty when there is no response, a non-1000
        // code or a parse error. Callers therefore cannot tell a failed query from one that
        // returned no orders.
        SdkLog.d("query matrix order...");
        
        String url = queryOrderUrl + orderResEntity.matrixOrderId;
        SdkLog.d(String.format("/queryMatrixOrder url=%s",url));
        
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = url;
        item.bSync = true;
        item.leftRetry = 0;
        item.transParam = "MATRIX_QUERYORDER_KEY";
        Map<String,String> headers = new HashMap<String,String>();
        
        try {
            // A GET has no body, so only the method and path are signed, for example
            // "GET/sdk/apps/A/orders/M".
            String str2sign = "GET" + url.substring(url.indexOf(initConfig.getHost()) + initConfig.getHost().length());
            headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(initConfig.getAppKey(), str2sign));
        } catch (Exception e) {
            SdkLog.d("hmacSHA256Signature exception:"+e.getMessage());
        }
        // Here the token header is named LoginToken, while createMatrixOrder sends X-Login-Token.
        if(!TextUtils.isEmpty(LoginInfoEntity.loginToken)){
            headers.put("LoginToken", LoginInfoEntity.loginToken);
        }
        item.setHeaders(headers);
        
        item.callback = new HTTPCallback(){
            @Override
            public boolean processResult(String result, String transparam) {
                
                List<QueryOrderResEntity> orderResEntityList = new ArrayList<QueryOrderResEntity>();
                SdkLog.d("/queryMatrixOrder result="+result);
                if(TextUtils.isEmpty(result)){
                    SdkLog.e("/queryMatrixOrder no response");
                    cb.callBack(orderResEntityList);
                }else{
                    try{
                        JSONObject oResponse = new JSONObject(result);
                        int code = oResponse.optInt("code");
                        if(1000 == code){
                            JSONArray array = oResponse.optJSONArray("orders");
                            // A missing or empty orders array leaves the list empty, but it is
                            // still passed to cb as a code-1000 result.
                            if(array != null && array.length() > 0){
                                JSONObject ordSubObj;
                                for(int i = 0; i < array.length(); i++){
                                    ordSubObj = array.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped; a missing
                                    // status reads as 0.
                                    if(ordSubObj != null){
                                        // The server's orderid field is the matrix order id that
                                        // the polling loops compare against.
                                        String matrixOrderId = ordSubObj.optString("orderid");
                                        String appOrderId = ordSubObj.optString("app_orderid");
                                        int status = ordSubObj.optInt("status");
                                        int createTime = ordSubObj.optInt("create_time");
                                        double orderPrice = ordSubObj.optDouble("order_price");
                                        String orderCurrency = ordSubObj.optString("order_currency");
                                        
                                        QueryOrderResEntity qryOrderResEntity = new QueryOrderResEntity();
                                        qryOrderResEntity.appOrderId = appOrderId;
                                        qryOrderResEntity.matrixOrderId = matrixOrderId;
                                        qryOrderResEntity.status = status;
                                        qryOrderResEntity.createTime = createTime;
                                        qryOrderResEntity.orderPrice = orderPrice;
                                        qryOrderResEntity.orderCurrency = orderCurrency;
                                        
                                        orderResEntityList.add(qryOrderResEntity);
                                    }
                                }
                            }
                            cb.callBack(orderResEntityList);
                        }else{
                            cb.callBack(orderResEntityList);
                        }
                    }catch(JSONException e){
                        SdkLog.e("/queryMatrixOrder fail:"+e.getMessage());
                        cb.callBack(orderResEntityList);
                    }
                }
                return false;
            }
        };
        HTTPQueue.getInstance("UniMatrixSDK").addItem(item);
    }

    /**
     * 获取资源ID
     * @param resType 对应R.java中的资源类型定义
     */
    protected int getResId(Context context,String resName,String resType){
        // Looks up a resource by name in the app's own package, so channel layouts and drawables
        // can be found without compile-time R references. Resources.getIdentifier returns 0 when
        // no match exists.
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        int resId = resources.getIdentifier(resName,resType,pkgName);
        return resId;
    }
    
    /**
     * Maps a channel to the server's pay_method value, with both Alipay channels sharing "alipay"
     * and all three WeChat channels sharing "weixinpay"; any other channel yields null.
     */
    private String getPayMethod(SDKChannelEnum sdkChannelEnum){
        String payMethod = null;
        switch(sdkChannelEnum){
            case ALIAPPPAY:
                payMethod = "alipay";
                break;
            case ALISUPERQRPAY:
                payMethod = "alipay";
                break;
            case WEIXINAPPPAY:
                payMethod = "weixinpay";
                break;
            case WEIXINQRPAY:
                payMethod = "weixinpay";
                break;
            case WEIXINH5PAY:
                payMethod = "weixinpay";
                break;
            case EPAY:
                payMethod = "epay";
                break;
        }
        return payMethod;
    }
    
    /**
     * Gives the pay_mode that pairs with getPayMethod; for example WEIXINQRPAY sends
     * weixinpay/qrcode and ALISUPERQRPAY sends alipay/superqr. Unlisted channels yield null.
     */
    private String getPayMode(SDKChannelEnum sdkChannelEnum){
        String payMethod = null;
        switch(sdkChannelEnum){
            case ALIAPPPAY:
                payMethod = "app";
                break;
            case ALISUPERQRPAY:
                payMethod = "superqr";
                break;
            case WEIXINAPPPAY:
                payMethod = "app";
                break;
            case WEIXINQRPAY:
                payMethod = "qrcode";
                break;
            case WEIXINH5PAY:
                payMethod = "h5";
                break;
            case EPAY:
                payMethod = "app";
                break;
        }
        return payMethod;
    }
    
    /*
     * 弹出扫码支付框
     */
    protected void showQrDialog(final Context context,final Bitmap bitmap,final CreateOrderResEntity orderResEntity,final SDKPayCallBack payCallBack){
        // Non-Activity contexts are rejected before any dialog is built, since showing the dialog
        // needs an Activity.
        if(!(context instanceof Activity)){
            SdkLog.w("context must be Activity");
            payCallBack(context,0,"context must be Activity","",payCallBack);
            return;
        }
        
        final Activity activity = (Activity)context;
        
        // The dialog is built and shown on the UI thread; cancelling it reports code 3 and
        // dismisses it.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SdkLog.d("showQrDialog...");
                QRDialog qrDialog = new QRDialog(activity,bitmap,new QRDialog.QRDialogOnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SdkLog.d("dialog cancel");
                        payCallBack(context,3,"取消支付","",payCallBack);
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                });
                // Showing the dialog first matters, because queryMatrixOrderStatus starts polling
                // only while the dialog is showing.
                qrDialog.show();
                //启动一个线程去查询订单状态
                queryMatrixOrderStatus(qrDialog,context,orderResEntity,payCallBack);
            }
        });
    }
    
    /*
     * 查询订单状态
     */
    private void queryMatrixOrderStatus(final QRDialog qrDialog,final Context context,final CreateOrderResEntity orderResEntity,final SDKPayCallBack payCallBack){
        // Each round runs only while the dialog is showing. It sleeps five seconds on a new thread
        // and then queries the order. Status 4 reports code 1, 3 and 2 report code 0, and -1
        // reports code 2; each of these dismisses the dialog. Any other status schedules another
        // round. For example, status 1 at five seconds and status 4 at ten seconds ends in success
        // after the second round.
        if(qrDialog.isShowing()){
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // An interrupt only cuts the wait short; the query still runs.
                        Thread.sleep(5*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryMatrixOrder(orderResEntity,new IQueryOrderCallBack(){
                        @Override
                        public void callBack(List<QueryOrderResEntity> orderList) {
                            SdkLog.d("orderResEntityList size :"+orderList.size());
                            boolean isRepeat = true;
                            if(orderList != null && !orderList.isEmpty()){ 
                                for(QueryOrderResEntity order:orderList){
                                    
                                    // An order matches only when both the matrix and app order ids
                                    // equal those from creation; the first match decides the
                                    // outcome, and the loop stops there.
                                    if((orderResEntity.matrixOrderId).equals(order.matrixOrderId) && (orderResEntity.appOrderId).equals(order.appOrderId)){
                                        if(4 == order.status){ //支付成功
                                            qrDialog.dismiss();
                                            payCallBack(context,1,"支付成功","",payCallBack);
                                        }else if(3 == order.status){ //支付失败
                                            qrDialog.dismiss();
                                            payCallBack(context,0,"支付失败","",payCallBack);
                                        }else if(2 == order.status){ //支付超时
                                            qrDialog.dismiss();
                                            payCallBack(context,0,"支付超时","",payCallBack);
                                        }else if(-1 == order.status ){ //未知
                                            qrDialog.dismiss();
                                            payCallBack(context,2,"支付结果未知","",payCallBack);
                                        }else{
                                            // The next round is posted to the UI thread so that
                                            // its isShowing check runs there; a dialog cancelled
                                            // meanwhile stops the loop.
                                            Activity activity = (Activity)context;
                                            activity.runOnUiThread(new Runnable(){
                                                @Override
                                                public void run() {
                                                    queryMatrixOrderStatus(qrDialog,context,orderResEntity,payCallBack);
                                                }
                                            });
                                        }
                                        
                                        // After the loop, isRepeat is true only if a matching
                                        // order was found, because every non-matching entry sets
                                        // it false and a match breaks out with it true.
                                        isRepeat = true;
                                        break;
                                    }else{
                                        isRepeat = false;
                                    }
                                }
                                
                            }else{
                                isRepeat = false;
                            }
                          
                            // An empty list, such as after a failed query, or a list with no
                            // matching order ends polling with code 2 "result unknown".
                            if(!isRepeat){
                                qrDialog.dismiss();
                                payCallBack(context,2,"支付结果未知","",payCallBack);
                            }
                        }
                    });
                }
                
            }).start();
        }
    }
    
    /*
     * 查询订单状态
     */
    protected void queryMatrixOrderStatusByCall(final Context context,final CreateOrderResEntity orderResEntity,final SDKPayCallBack payCallBack,final SDKQrStatusCallBack sdkQrStatusCallBack){
        // Same polling as queryMatrixOrderStatus but without a dialog; the caller's canQueryStatus
        // decides, before every round, whether to keep going.
        boolean isShow = sdkQrStatusCallBack.canQueryStatus();
        SdkLog.d("canQueryStatus:"+isShow);
        // When canQueryStatus returns false, nothing is reported and polling stops silently.
        if(isShow){
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // Waits five seconds before each query, as in the dialog loop.
                        Thread.sleep(5*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryMatrixOrder(orderResEntity,new IQueryOrderCallBack(){
                        @Override
                        public void callBack(List<QueryOrderResEntity> orderList) {
                            SdkLog.d("orderResEntityList size :"+orderList.size());
                            boolean isRepeat = true;
                            if(orderList != null && !orderList.isEmpty()){ 
                                for(QueryOrderResEntity order:orderList){
                                    
                                    // Matching and status codes are the same as in
                                    // queryMatrixOrderStatus, except that there is no dialog to
                                    // dismiss.
                                    if((orderResEntity.matrixOrderId).equals(order.matrixOrderId) && (orderResEntity.appOrderId).equals(order.appOrderId)){
                                        if(4 == order.status){ //支付成功
                                            payCallBack(context,1,"支付成功","",payCallBack);
                                        }else if(3 == order.status){ //支付失败
                                            payCallBack(context,0,"支付失败","",payCallBack);
                                        }else if(2 == order.status){ //支付超时
                                            payCallBack(context,0,"支付超时","",payCallBack);
                                        }else if(-1 == order.status ){ //未知
                                            payCallBack(context,2,"支付结果未知","",payCallBack);
                                        }else{
                                            Activity activity = (Activity)context;
                                            // Re-entering on the UI thread means canQueryStatus is
                                            // asked again from that thread before the next round.
                                            activity.runOnUiThread(new Runnable(){
                                                @Override
                                                public void run() {
                                                    queryMatrixOrderStatusByCall(context,orderResEntity,payCallBack,sdkQrStatusCallBack);
                                                }
                                            });
                                        }
                                        
                                        isRepeat = true;
                                        break;
                                    }else{
                                        isRepeat = false;
                                    }
                                }
                                
                            }else{
                                isRepeat = false;
                            }
                          
                            // No matching order, or an empty list, reports code 2 and ends
                            // polling.
                            if(!isRepeat){
                                payCallBack(context,2,"支付结果未知","",payCallBack);
                            }
                        
                        }
                    });
                }
                
            }).start();
            
        }
    }
}

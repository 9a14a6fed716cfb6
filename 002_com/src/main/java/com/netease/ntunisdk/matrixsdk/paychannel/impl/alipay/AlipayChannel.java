/*
 * Runs Alipay payments for the ALIAPPPAY and ALISUPERQRPAY modes. channelPay first creates an
 * order through the base class, then uses the order's orderInfo in the order callback. The app
 * flow calls the Alipay SDK on a worker thread and turns its status into a numeric code on the UI
 * thread. The QR flow either downloads the QR image and shows it in a dialog, or, when a status
 * callback is supplied, returns the QR URL to the caller and starts status polling. Results go
 * back through the base class payCallBack helper.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.alipay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AlipayChannel extends ChannelBase
{
    /**
     * Makes channelInit report only once per instance. Because ChannelFactory shares one instance,
     * later init calls do nothing until ChannelFactory.clear replaces it.
     */
    private boolean hasInit = false;

    public AlipayChannel()
    {

    }

    @Override
    public void channelInit(final Context context, SDKInitCallBack callBack)
    {
        if (!hasInit) {
            SdkLog.d("alipay init callback, code:1");
            initCallBack(context,1,"", null,callBack);
            hasInit = true;
        }
    }

    @Override
    public void channelPay(final Context context, final SDKChannelEnum channel, final String channelBusinessType,
                           final double productPrice, final String productName, final String productDesc,
                           final String exdata,final SDKPayConfig config,
                           final SDKPayCallBack payCallBack, final SDKQrStatusCallBack call)
    {
        // The anonymous callback receives the created order. The channel argument captured from
        // channelPay then decides which flow its orderInfo feeds.
        createMatrixOrder(context,channel,channelBusinessType,productPrice,
                productName,productDesc,exdata,config, payCallBack,new ICreateOrderCallBack() {
                    @Override
                    public void callBack(CreateOrderResEntity orderResEntity) {
                        switch (channel) {
                            case ALIAPPPAY: {
                                aliAppPay(context, orderResEntity,payCallBack);
                                break;
                            }
                            case ALISUPERQRPAY: {
                                // A non-null status callback selects the path where the caller
                                // renders the QR code, instead of the built-in image dialog.
                                if (call == null) {
                                    SdkLog.d("aliQrPay...");
                                    aliQrPay(context, orderResEntity, payCallBack);
                                } else {
                                    SdkLog.d("aliQrPayByCall...");
                                    aliQrPayByCall(context, orderResEntity, payCallBack,call);
                                }
                                break;
                            }
                            // Any other channel value does nothing further after the order is
                            // created.
                            default:
                                break;
                        }
                    }
            });
    }

    /**
     * 支付宝app支付
     *
     */
    private void aliAppPay(final Context context,final CreateOrderResEntity orderResEntity, final SDKPayCallBack payCallBack)
    {
        // payV2 blocks until the Alipay flow finishes, which is why it runs on a separate thread.
        // The context must be an Activity, because PayTask is built from one and the cast would
        // otherwise throw.
        final Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask((Activity) context);                    // 构造PayTask 对象
                SdkLog.d("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
                Map<String, String> result = alipay.payV2(orderResEntity.orderInfo, true);             // 调用支付接口，获取支付结果
                SdkLog.d("alipay.pay:" + result.toString());
                aliAppPayCallback(context,payCallBack,result);
            }
        };

        Thread payThread = new Thread(payRunnable);                 // 异步调用
        payThread.start();
    }

    /**
     * Converts the raw result map into a code: 9000 becomes 1, 8000 becomes 2, 6001 becomes 3, and
     * any other status becomes 0. The message is always payResult's string form. Posting through
     * runOnUiThread delivers the caller's callback on the main thread.
     */
    private void  aliAppPayCallback(final Context context,final SDKPayCallBack payCallBack, final  Map<String, String> result){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功提示：支付结果确认中reslutStatus为8000，
                // 如果不相同则代表支付失败
                if (TextUtils.equals(resultStatus, "9000"))
                {
                    // 支付成功
                    payCallBack(context,1,payResult.toString(),"",payCallBack);
                } else if (TextUtils.equals(resultStatus, "8000"))
                {
                    payCallBack(context,2,payResult.toString(),"",payCallBack);
                    // 支付结果确认中
                } else if (TextUtils.equals(resultStatus, "6001"))
                {
                    payCallBack(context,3,payResult.toString(),"",payCallBack);
                } else
                {
                    payCallBack(context,0,payResult.toString(),"",payCallBack);
                }
            }
        });
    }

    /**
     * 支付宝扫码支付
     */
    private void aliQrPay(final Context context,final CreateOrderResEntity orderResEntity ,final SDKPayCallBack payCallBack)
    {
        // A null or empty orderInfo reports code 0 immediately, before any thread starts.
        if(TextUtils.isEmpty(orderResEntity.orderInfo)){
            SdkLog.e("生成二维码失败");
            payCallBack(context,0,"生成二维码失败","",payCallBack);
            return;
        }
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                HttpGet httpRequest = null;
                String orderInfo = orderResEntity.orderInfo;
                // 用配置的二维码边长替换 picSize 参数的第一位
                if(orderInfo.contains("picSize=") && orderInfo.lastIndexOf("picSize=")+"picSize=".length()+1<=orderInfo.length()){
                String pSizeStr = orderInfo.substring(orderInfo.lastIndexOf("picSize="),orderInfo.lastIndexOf("picSize=")+"picSize=".length()+1);
                orderInfo = orderInfo.replace(pSizeStr,"picSize="+orderResEntity.payConfig.getQrPicSize());
                SdkLog.d("orderInfo:"+orderInfo);
                }

                // The whole orderInfo, after the size rewrite, is fetched as a URL, and the
                // response body is expected to be the QR image.
                HttpClient httpclient = new DefaultHttpClient();
                //设置超时
                HttpParams httpParameters = httpclient.getParams();
                // Caps both the connect wait and the read wait at 10000 ms. A stalled server
                // therefore ends in the IOException branch with code 0.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);

                httpRequest = new HttpGet(orderInfo);

                try
                {
                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    HttpEntity entity = httpResponse.getEntity();
                    // Buffering reads the whole body into memory before BitmapFactory decodes it.
                    BufferedHttpEntity bfHttpEntity = new BufferedHttpEntity(entity);
                    InputStream bitInput = bfHttpEntity.getContent();
                    // decodeStream returns null when the bytes are not a decodable image. That
                    // case is reported as code 0 rather than through an exception.
                    Bitmap bitMap = BitmapFactory.decodeStream(bitInput);
                    if (bitMap != null)
                    {
                        showQrDialog(context,bitMap , orderResEntity, payCallBack);
                    } else
                    {
                        SdkLog.e("获取数据，生成二维码图片失败");
                        payCallBack(context,0,"获取数据，生成二维码图片失败","",payCallBack);
                    }
                }
                catch (ClientProtocolException e)
                {
                    SdkLog.e("获取二维码图片失败：" + e.getMessage());
                    payCallBack(context,0,"获取二维码图片失败","",payCallBack);
                }
                catch (IOException e)
                {
                    SdkLog.e("获取二维码图片失败：" + e.getMessage());
                    payCallBack(context,0,"获取二维码图片失败","",payCallBack);
                }
                finally
                {
                    // Runs after success and after failure, so the client's connections are
                    // released after every request.
                    httpclient.getConnectionManager().shutdown();
                }
            }

        };
        thread.start();
    }

    /**
     * Applies the same empty check and picSize rewrite as aliQrPay but does no network work. Code
     * 4 carries the rewritten URL in the extra field so the caller can draw the QR code itself,
     * and polling then uses the supplied status callback.
     */
    private void aliQrPayByCall(final Context context,final CreateOrderResEntity orderResEntity ,final SDKPayCallBack payCallBack, SDKQrStatusCallBack call){
        if(TextUtils.isEmpty(orderResEntity.orderInfo)){
            SdkLog.e("生成二维码失败");
            payCallBack(context,0,"生成二维码失败","",payCallBack);
            return;
        }
        String orderInfo = orderResEntity.orderInfo;
        if(orderInfo.contains("picSize=") && orderInfo.lastIndexOf("picSize=")+"picSize=".length()+1<=orderInfo.length()){
            String pSizeStr = orderInfo.substring(orderInfo.lastIndexOf("picSize="),orderInfo.lastIndexOf("picSize=")+"picSize=".length()+1);
            orderInfo = orderInfo.replace(pSizeStr,"picSize="+orderResEntity.payConfig.getQrPicSize());
            SdkLog.d("orderInfo:"+orderInfo);
        }
        // This is reported before polling is started, so the caller gets the QR data first.
        payCallBack(context,4,"获取二维码信息成功",orderInfo,payCallBack);
        queryMatrixOrderStatusByCall(context, orderResEntity, payCallBack, call);
    }
}

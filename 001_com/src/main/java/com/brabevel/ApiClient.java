/*
 * Adapts the channel's service interfaces to ApiServiceImpl requests: each method forwards its
 * arguments and wraps the caller's listener where the answer types differ. Order requests that
 * report to a PayResultListener go through OrderResults, which maps PayListener callbacks onto it,
 * while PayListener callers are passed straight through. Channel login uses an AuthListener that
 * forwards only onChannelDataReported. initialize stores the configured app id in SdkState, and
 * reportStartup and reportEvent send uploads whose listeners override nothing.
 */
package com.brabevel;

import android.content.Context;

import com.brabevel.yysdk.bean.UserDataBean;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * The services of the channel over ApiServiceImpl: login report, orders, session refresh, role
 * and startup uploads, listeners for device log and user info.
 */
public class ApiClient implements PayService, LoginService, ListenerRegistry {
    public final Context context;
    public final ApiServiceImpl service = new ApiServiceImpl();
    public int logLevel = 1;

    public ApiClient(Context context) {
        this.context = context;
    }

    /** Reports a channel SDK's login (channel id, sub-channel id, its login data) and hands on the BrabeVel user. */
    public void login(String channelId, String channelSonId, String data, Consumer<UserDataBean> onLogin) {
        // Only a successful report reaches onLogin; this listener leaves failures unhandled, so
        // onLogin is not called for them.
        service.reportChannelData(channelId, channelSonId, data, new AuthListener() {
            @Override
            public void onChannelDataReported(UserDataBean response) {
                onLogin.accept(response);
            }

            @Override
            public void onMobileRegistered(UserDataBean response) {
            }

            @Override
            public void onSmsLogin(UserDataBean response) {
            }

            @Override
            public void onTokenVerified(UserDataBean response) {
            }

            @Override
            public void onPasswordLogin(UserDataBean response) {
            }

            @Override
            public void onOauthLogin(UserDataBean response) {
            }
        });
    }

    public void createPayOrder(String token, String order, String amount, String goodsId, String goodsName, String roleId,
                               String roleName, String serverId, String serverName, int level, String extendParams,
                               String channelId, String channelSonId, PayResultListener listener) {
        // Wrapped in OrderResults, the created channel order arrives at the listener's onResult.
        service.submitChannelOrder(token, order, amount, goodsId, goodsName, roleId, roleName, serverId, serverName, level,
                extendParams, channelId, channelSonId, new OrderResults(listener));
    }

    public void queryOrderStatus(String channelId, String channelSonId, String data, String orderId, PayResultListener listener) {
        // The verify answer arrives at the listener's onPayStatus through OrderResults.
        service.submitOrderDetail(channelId, channelSonId, data, orderId, new OrderResults(listener));
    }

    @Override
    public void initPay(String token, String orderNo, String amount, String goodsId, String goodsName, String roleId,
                        String roleName, String serverId, String serverName, int level, String extra, PayListener payListener) {
        service.createOrder(token, orderNo, amount, goodsId, goodsName, roleId, roleName, serverId, serverName, level, extra, payListener);
    }

    @Override
    public void checkPayStatus(String token, String orderId, PayListener payListener) {
        // Same order query as queryAccount, but here the caller's PayListener gets the raw
        // onOrderQueried answer.
        service.queryOrder(token, orderId, payListener);
    }

    @Override
    public void queryAccount(String code, String orderId, PayResultListener payResultListener) {
        // The code goes in as the token of the order query, and OrderResults turns the answer into
        // onOrderResult.
        service.queryOrder(code, orderId, new OrderResults(payResultListener));
    }

    @Override
    public void refreshSession(String token, String tag, AccountListener accountListener) {
        // A session refresh is a user-type query: the tag goes out as the query type, and the
        // AccountListener gets the answer.
        service.queryUserType(token, tag, accountListener);
    }

    @Override
    public void addListener(SdkListener sdkListener) {
        // The listener is not stored here; it starts a device-log load whose answer goes to that
        // listener.
        service.loadDeviceLog(sdkListener);
    }

    @Override
    public void addNamedListener(String listenerName, SdkListener sdkListener) {
        // The listener name is sent as the user-info token; checkLoginState passes the saved token
        // as this name.
        service.queryUserInfo(listenerName, sdkListener);
    }

    /** Loads the game's configuration: the WeChat app id. */
    public void initialize() {
        service.loadGameConfiguration(response -> {
            // A reply without config, or without an app id, leaves SdkState.wxId as it was.
            if (response.getConfig() != null && response.getConfig().getWx_appid() != null) {
                SdkState.wxId = response.getConfig().getWx_appid();
            }
        });
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void reportEvent(String token, String serverId, String serverName, String roleId, String roleName, int level) {
        // The UploadListener overrides nothing, so the upload's outcome is ignored.
        service.uploadRole(token, roleId, roleName, serverId, serverName, level, new UploadListener() {
        });
    }

    /** Uploads the device facts gathered at init under the current token. */
    public void reportStartup(HashMap<String, String> startupInfo) {
        // A copy of the map is sent, so changes the caller makes to startupInfo afterwards do not
        // alter this upload.
        service.uploadLog(OrderStatusCode.getToken(), new HashMap<>(startupInfo), new UploadListener() {
        });
    }

    /** Hands each order answer to the PayResultListener method of its request. */
    static final class OrderResults implements PayListener {
        final PayResultListener listener;

        OrderResults(PayResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRequestFailed(int requestCode, UserDataBean response) {
            listener.onRequestFailed(requestCode, response);
        }

        @Override
        public void onOrderSubmitted(UserDataBean response) {
            listener.onResult(response);
        }

        @Override
        public void onOrderDetailSubmitted(UserDataBean response) {
            listener.onPayStatus(response);
        }

        @Override
        public void onOrderQueried(UserDataBean response) {
            listener.onOrderResult(response);
        }

        /**
         * Order-paid, order-created and pay-code answers have no counterpart here and are dropped.
         */
        @Override
        public void onOrderPaid(UserDataBean response) {
        }

        @Override
        public void onOrderCreated(UserDataBean response) {
        }

        @Override
        public void onPayCodeQueried(UserDataBean response) {
        }
    }
}

/*
 * Acts as the one shared channel object that the game calls for login, payment, level logging and
 * lifecycle events. init must run first: it creates the ApiClient-backed services, schedules the
 * delayed startup report and login check, and starts a repeating play timer. login opens the
 * account dialog when a saved token is longer than 5 characters and the login dialog otherwise;
 * onLoginSuccess then shows the float window. startPayFlow stores the order in inherited fields
 * that later steps read. Server verification comes back through wrapPayCallback and
 * onVerifyResult, and ends in startPay checking the order status. Session data is shared through
 * the static OrderStatusCode and SdkState.
 */
package com.brabevel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brabevel.sdk.base.MWChannels;
import com.brabevel.sdk.plugins.YYChannels;
import com.brabevel.sdk.plugins.YYStatistics;
import com.brabevel.yysdk.bean.LevelDataBean;
import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.ExitCallBack;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;
import com.brabevel.yysdk.utils.MappingDerUtil;
import com.brabevel.yysdk.utils.ThreadPoolUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared channel singleton that runs login, payment and level logging, and forwards lifecycle
 * calls to YYChannels whenever the channel is not the BrabeVel SDK.
 */
public class BrabeVelChannel extends BaseBrabeVelChannel implements MWChannels {
    /**
     * This and the next three services are created in init and stay null until it runs, so login,
     * pay and the logging methods must be called after init.
     */
    public PayService payService;
    public ListenerRegistry statisticsService;
    public LoginService loginService;
    /**
     * Set by the first login; each later login first closes the float window and clears the cached
     * mobile and id-card status.
     */
    public boolean loginStarted = false;
    public static final BrabeVelChannel INSTANCE = new BrabeVelChannel();
    public Timer playTimer;
    /**
     * Counts play timer ticks on the timer thread; every tenth tick re-registers the login
     * listener.
     */
    public int tickCount = 0;

    public static BrabeVelChannel getInstance() {
        return INSTANCE;
    }

    public void onRelease() {
    }

    @Override
    public void joinGame() {
    }

    @Override
    public void exitGame(ExitCallBack exitCallBack) {
        confirmExit(exitCallBack);
    }

    /**
     * Sends SdkState.startupInfo through logService; scheduleLoginTimeout runs it after a delay.
     */
    private void resetLoginState() {
        logService.reportStartup(SdkState.startupInfo);
    }

    /**
     * Registers the singleton as a statistics listener, then schedules checkLoginState with a
     * delay of 3.
     */
    private void loginCheck() {
        statisticsService.addListener(getInstance());
        ThreadPoolUtil.schedule(this::checkLoginState, 3L);
    }

    @Override
    public void login(Activity activity, LoginCallBack loginCallBack) {
        // The activity and callback are stored before the busy check, so a call that returns early
        // still updates them for the flow already running.
        currentActivity = activity;
        this.loginCallBack = loginCallBack;
        if (isLoginBusy()) {
            return;
        }
        if (loginStarted) {
            closeLoginDialog();
            clearLoginCache();
        }
        loginStarted = true;
        // The float window and dialogs are rebuilt on every login so they belong to the activity
        // passed in this time.
        floatWindow = new FloatWindowDialog(activity,activity);
        loadingDialog = new LoadingDialog(activity,activity, MappingDerUtil.getResource(activity,"style","common_dialog"));
        accountSwitchDialog = new AccountSwitchDialog(activity,activity,MappingDerUtil.getResource(activity,"style","common_dialog"));
        loadingBuilder = new DialogKit.DialogBuilder(activity)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLayout(MappingDerUtil.getResource(activity,"layout","round_dialog_layout"));
        // A token longer than 5 characters counts as a saved session and opens the account dialog.
        // A 3-character token, for example, goes to the login dialog instead.
        if (OrderStatusCode.getToken().length() > 5) {
            showLoading(true);
            AccountDialog accountDialog = new AccountDialog(activity, activity,MappingDerUtil.getResource(activity,"style","common_dialog"));
            accountDialog.show();
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!YYChannels.getInstance().isBrabeVelSDK()) {
            YYChannels.getInstance().onNewIntent(intent);
        }
    }

    @Override
    public void pay(String orderId, String amountText, String productId, String productName, String callbackUrl, String sign, String roleId, String roleName, int zoneId, String extra, UserDataBean userDataBean, PayStatusCallBack payStatusCallBack) {
        // Payment goes on only when SdkState.idCardStatus is 1; otherwise the session is refreshed
        // with the "pay" tag and nothing is paid. The arguments are not read here: initPayParams
        // works from the fields startPayFlow stored.
        if (SdkState.idCardStatus != 1) {
            loginService.refreshSession(OrderStatusCode.getToken(), "pay", this);
            return;
        }
        initPayParams();
    }

    @Override
    public void switchAccountLogin() {
        if(YYChannels.getInstance().isBrabeVelSDK()){
            floatWindow.showAccountSwitch();
        }
    }

    @Override
    public void initPayParams(){
        // The superclass step runs first. serverId here holds the roleName argument and amount
        // holds the zoneId given to startPayFlow.
        super.initPayParams();
        payService.initPay(OrderStatusCode.getToken(), orderNo, amountText, goodsId, goodsName, callbackUrl, sign, roleId, serverId, amount,extra, this);
    }
    public final void scheduleLoginTimeout() {
        ThreadPoolUtil.schedule(() -> resetLoginState(), 2L);
    }

    public final void scheduleLoginCheck() {
        ThreadPoolUtil.schedule(() -> loginCheck(), 2L);
    }

    /**
     * Reads the activity stored by login, so it needs a login call first.
     */
    public int getScreenOrientation() {
        return currentActivity.getResources().getConfiguration().orientation;
    }

    /**
     * Only the BrabeVel SDK registers here, keyed by the current token. The play timer calls this
     * again every 10 ticks.
     */
    public final void reportSdkLogin(){
        if(YYChannels.getInstance().isBrabeVelSDK()){
            statisticsService.addNamedListener(OrderStatusCode.getToken(),this);
        }
    }

    public void closeLoginDialog(){
        // Clearing loginPending stops onPause2 and onResume2 from hiding and showing the float
        // window.
        loginPending = false;
        if (floatWindow != null) {
            floatWindow.hide();
        }
    }

    public void showLoginDialog() {
        if (isLoginBusy()) {
            return;
        }
        // Returns early while a login is busy; otherwise it builds the dialog against
        // currentActivity, so login must have set that activity.
        showLoading(true);
        loginDialog = new LoginDialog(currentActivity,currentActivity,MappingDerUtil.getResource(currentActivity,"style","common_dialog"));
        loginDialog.show();
    }

    public void onDestroy2() {
        // The timer is cancelled and cleared so no further tick touches the services after
        // destroy.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (!YYChannels.getInstance().isBrabeVelSDK()) YYChannels.getInstance().onDestroy(currentActivity);
        YYStatistics.getInstance().onDestroy(currentActivity);
    }

    public void onPause2() {
        if (!YYChannels.getInstance().isBrabeVelSDK()) YYChannels.getInstance().onPause(currentActivity);
        YYStatistics.getInstance().onPause(currentActivity);
        // While a login is pending, the float window is hidden on pause and shown again by
        // onResume2.
        if (loginPending)
            floatWindow.hide();
    }

    public void onRestart() {
        if (!YYChannels.getInstance().isBrabeVelSDK()) YYChannels.getInstance().onReStart(currentActivity);
    }

    public void onResume2() {
        if (!YYChannels.getInstance().isBrabeVelSDK()) YYChannels.getInstance().onResume(currentActivity);
        YYStatistics.getInstance().onResume(currentActivity);
        // The flag makes the pay status check run once on resume; it is cleared right after
        // startPay is called.
        if (needPayRefresh) {
            startPay(null);
            needPayRefresh = false;
        }
        if (loginPending)
            floatWindow.show();
    }

    public void onStart2() {
        if (!YYChannels.getInstance().isBrabeVelSDK()) YYChannels.getInstance().onStart(currentActivity);
    }

    public void onStop2() {
        if (!YYChannels.getInstance().isBrabeVelSDK()) YYChannels.getInstance().onStop(currentActivity);
    }

    public void clearLoginCache() {
        // Clearing idCardStatus to 0 means the next pay or login success refreshes the session
        // before going on.
        SdkState.mobile = "";
        SdkState.idCardStatus = 0;
    }
    public void onLoginSuccess(){
        // A user without id-card status 1 gets a session refresh tagged "login", but the float
        // window is still shown.
        if (SdkState.idCardStatus != 1) {
            loginService.refreshSession(OrderStatusCode.getToken(),"login",this);
        }
        loginPending = true;
        floatWindow.setLoginCallBack(loginCallBack);
        floatWindow.show();
        floatWindow.setOnClickListener(this::onFloatClick);
        reportSdkLogin();
    }
    public final void startPlayTimer() {
        // Cancelling the old timer keeps a repeated init from running two timers at once.
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override

            public void run() {

                tickCount++;
                // The first tick runs at 1 s and then every 60 s, so tick 10 arrives at 1 + 9 × 60
                // = 541 s and re-registers the login listener.
                if (tickCount % 10 == 0) {
                    reportSdkLogin();
                }
                // Every tick sets the log level back to 1, including after logCreateRole set it to
                // 0.
                logService.setLogLevel(1);
            }

        };

        // 一秒后开始，之后每60秒执行一次此操作。

        playTimer.schedule(timerTask, 1000, 60000);

    }

    @Override
    public void init(Activity activity, final String gameId, String gameKey, String channelId) {
        // INSTANCE is registered with YYChannels right after the superclass init. Each service
        // then gets its own ApiClient before the scheduled tasks and the timer use them.
        super.init(activity,gameId,gameKey,channelId);
        YYChannels.getInstance().addYyChannels(INSTANCE);
        payService = new ApiClient(activity);
        logService = new ApiClient(activity);
        loginService = new ApiClient(activity);
        statisticsService = new ApiClient(activity);
        scheduleLoginCheck();
        scheduleLoginTimeout();
        logService.initialize();
        startPlayTimer();
    }
    public void updateFloatInfo(String inTime,String inTotal){
        // loginDialog is only created by showLoginDialog, so that must have run first.
        loginDialog.updateInfo(inTime,inTotal);
    }
    public final void writeLevelLog(String roleId, String token, String serverId, String extra, int level, String query) {
        // The token argument is replaced by the current SDK token before the record is written.
        LevelDataBean levelData = new LevelDataBean(roleId, token, serverId, extra, level);
        // The record carries the current SDK token beside the server and role.
        levelData.setToken(OrderStatusCode.getToken());
        levelData.setTime(TimeHelper.getInstance().getTime());
        LogBody<LevelDataBean> body = new LogBody<>();
        body.setBody(levelData);
        // The record is wrapped in a LogBody and written to BRABEVEL_Level_LOG.log through the
        // current activity.
        LogWriter.write(currentActivity, "BRABEVEL_Level_LOG.log", body);
    }

    public void sendLevelLog(String roleId, String token, String serverId, String extra, int level, String query) {
        // Sends the level event to the server with the current SDK token in front.
        logService.reportEvent(OrderStatusCode.getToken(),roleId, token, serverId, extra, level);
    }

    public void levelLog2(String roleId, String token, String serverId, String extra, int level, String query) {
        YYStatistics.getInstance().levelLog(level);
        // 把日志文件写到本地
        writeLevelLog(roleId, token, serverId, extra, level, query);
    }

    public final void saveUserData(UserDataBean bean) {
        // Copies the login response into the shared session: the token and name into
        // OrderStatusCode, and uid, mobile and id-card status into SdkState. The id-card status is
        // what pay checks.
        OrderStatusCode.setToken(bean.getAccess_token());
        OrderStatusCode.setName(bean.getName());
        SdkState.uid = bean.getUid();
        SdkState.mobile = bean.getMobile();
        SdkState.idCardStatus = bean.getIs_idcard();
    }

    public void startPay(PayStatusCallBack payStatusCallBack) {
        // Calls that pass null, as onResume2, onVerifyResult and verifyOrder do, leave payCallback
        // null.
        payCallback = payStatusCallBack;
        payBean = new UserDataBean();
        payBean.setOrder_id(orderId);
        payBean.setGoods_name(goodsName);
        payBean.setGoods_id(goodsId);
        payBean.setPayChannel(payChannel);
        payBean.setAmount(amountText);
        // The status check uses orderId, which onVerifyResult or verifyOrder set just before.
        payService.checkPayStatus(OrderStatusCode.getToken(), orderId, this);
    }

    private void onFloatClick(View view) {
        setLoginCallback(loginCallBack);
    }

    public void setLoginCallback(LoginCallBack loginCallBack) {
        floatWindow.setCallback(loginCallBack);
    }

    /**
     * 创角埋点
     */
    public void logCreateRole(String roleId, String token, String serverId, String extra, int level, String query) {
        YYStatistics.getInstance().creatingRole(token);
        writeLevelLog(roleId, token, serverId, extra, level, query);
        // After role creation the log level is set to 0 until the play timer's next tick sets it
        // back to 1.
        logService.setLogLevel(0);
    }

    public final void confirmExit(final ExitCallBack exitCallBack) {
        showExitConfirm("确认要退出游戏吗？", exitCallBack);
    }

    public void loginWithSdk(String uid,String sign,String gameName,LoginCallBack loginCallBack){
        this.loginCallBack = loginCallBack;
        // The uid and sign are kept as sdkUserId and sdkToken for createPayOrder and
        // queryOrderStatus later.
        sdkUserId = uid;
        sdkToken = sign;
        new ApiClient(currentActivity).login(uid, sign, gameName, bean -> {
            // The response is saved before the callback, so the token is already in
            // OrderStatusCode when the game receives the oauth token and joinGame runs.
            saveUserData(bean);
            loginCallBack.login(bean.getOauth_token());
            YYChannels.getInstance().joinGame();
        });
    }

    /**
     * Stores the order fields first, because initPayParams reads them. Then it takes one of three
     * routes: the BrabeVel SDK pays directly, channel "111" pays with no bean, and any other channel
     * first creates the order on the server.
     */
    public void startPayFlow(String orderId, String amountText, String productId, String productName, String callbackUrl, String sign, String roleId, String roleName, int zoneId, String extra, PayStatusCallBack payStatusCallBack) {
        this.orderNo = orderId;
        this.amountText = amountText;
        this.goodsId = productId;
        this.goodsName = productName;
        this.callbackUrl = callbackUrl;
        this.sign = sign;
        this.roleId = roleId;
        // roleName goes into serverId and zoneId into amount; initPayParams passes them on in
        // those positions.
        this.serverId = roleName;
        this.amount = zoneId;
        this.extra = extra;
        pendingCallback = payStatusCallBack;
        if (YYChannels.getInstance().isBrabeVelSDK()) {
            pay(orderId, amountText, productId, productName, callbackUrl, sign, roleId, roleName,zoneId,extra,new UserDataBean(),payStatusCallBack);
        } else if ("111".equals(YYChannels.getInstance().sdkChannelNumber())) {
            YYChannels.getInstance().pay(orderId, amountText, productId, productName, callbackUrl, sign, roleId, roleName, zoneId, extra,null, wrapPayCallback(null,payStatusCallBack));
        } else {
            new ApiClient(currentActivity).createPayOrder(OrderStatusCode.getToken(), orderId, amountText, productId, productName, callbackUrl, sign, roleId, roleName, zoneId, extra,sdkUserId,sdkToken,  new PayResultListener() {
                @Override
                public void onResult(UserDataBean bean) {
                    // The channel pays with the order id and product id the server returned, not
                    // the ones the game passed in.
                    YYChannels.getInstance().pay(bean.getOrder_id(), amountText, bean.getProductId(), productName, callbackUrl, sign, roleId, roleName, zoneId, extra,bean, wrapPayCallback(bean,payStatusCallBack));
                }
            });
        }
    }

    /**
     * Success, close and failure go straight to the game's callback. Verification data goes to
     * onVerifyResult with the bean captured here, which is null on the "111" route.
     */
    public PayStatusCallBack wrapPayCallback(UserDataBean bean, PayStatusCallBack payStatusCallBack) {
        return new PayStatusCallBack() {
            @Override
            public void paySuccessful() {
                payStatusCallBack.paySuccessful();
            }

            @Override
            public void closePay() {
                payStatusCallBack.closePay();
            }

            @Override
            public void payFailed() {
                payStatusCallBack.payFailed();
            }

            @Override
            public void verificationData(int status, String data) {
                onVerifyResult(status,data,bean);
            }
        };
    }
    public void onVerifyResult(int status, String data, UserDataBean bean){
        // Status 0 takes the order id from the bean and checks its status. Status 1 parses the
        // order id from the data and verifies it. Any other status does nothing.
        switch (status) {
            case 0:
                orderId = bean.getOrder_id();
                startPay(null);
                break;
            case 1:
                String oId;
                try {
                    JSONObject jo = new JSONObject(data);
                    // When the key is absent or the JSON fails to parse, "1" is used, which the
                    // length check below always replaces.
                    oId = jo.has("orderId") ? jo.getString("orderId") : "1";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    oId = "1";
                }
                // Ids shorter than 5 characters fall back to the bean's id: data {"orderId":"123"}
                // has length 3, so bean.getOrder_id() is verified instead.
                if (oId.length() < 5) {
                    oId = bean.getOrder_id();
                }
                verifyOrder(data, oId);
                break;
        }
    }

    public void verifyOrder(final String query, final String oId) {
        // Stored first so that startPay checks this order id once the server reports it paid.
        this.orderId = oId;
        new ApiClient(currentActivity).queryOrderStatus(sdkUserId, sdkToken, query, oId, new PayResultListener() {
            @Override
            public void onPayStatus(UserDataBean bean) {
                // Only pay_status 1 leads to startPay; any other status ends the flow with no
                // callback.
                if (bean.getPay_status() == 1) {
                    startPay(null);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

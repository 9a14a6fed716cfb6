/*
 * Hosts the dialog-sized SDK screens: login, payment, user center pages, exit, account menu,
 * messages and the privacy dialog. Static starters put a launch_type from 1 to 7 plus extras into
 * an intent. handleIntent maps that number to a show method, which sizes the container from
 * dimension resources, sets any result mode and shows one fragment. The static resumed flag, true
 * only between onResume and onPause, makes several starters drop requests while an instance is in
 * front. The navigation methods at the end let hosted fragments swap screens with or without
 * animation and back-stack entries.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obbedex.services.R;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.PrivacyDialogFragment;
import com.obbedex.services.login.QuickLoginFragment;
import com.obbedex.services.login.ShareLoginFragment;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.pay.GoodsInfoPayFragment;
import com.obbedex.services.pay.PayRequest;
import com.obbedex.services.quit.QuitFragment;
import com.obbedex.services.usercenter.ChangePhoneFragment;
import com.obbedex.services.usercenter.FeedbackFragment;
import com.obbedex.services.usercenter.GiftFragment;
import com.obbedex.services.usercenter.MessageFragment;
import com.obbedex.services.usercenter.ModifyPasswordFragment;
import com.obbedex.services.usercenter.PasswordSettingFragment;
import com.obbedex.services.usercenter.UserCenterFragment;
import com.obbedex.services.usercenter.UserCenterMenuFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.ConfigManager;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.SignatureVerifier;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.ProgressDialog;

import java.util.HashMap;

public class LaunchActivity extends BaseActivity {
    /**
     * Static, so it is shared by all instances. It is true only between onResume and onPause.
     * Starters that check it drop the request while an instance is in the foreground, without
     * telling the caller; startPayment and startWithTypeAndBundle still open when that instance itself starts them.
     */
    public static boolean resumed = false;

    /** The older login screens hand their one result here (LoginManager); SdkApiImpl sets it. */
    public static MuMuLoginCallback loginCallback = null;
    /** The older user center tells the game of an account change through this. */
    public static MuMuGlobalEventCallback globalEventCallback = null;

    public static void startWithType(Activity from, int type) {
        startWithTypeAndBundle(from, type, null);
    }

    public static void startWithTypeAndBundle(Activity from, int type, Bundle extras) {
        // Requests coming from a LaunchActivity still go through, so an open SDK screen can start
        // another one.
        if (resumed && !(from instanceof LaunchActivity)) return;
        Intent intent = new Intent(from, LaunchActivity.class);
        intent.putExtra("launch_type", type);
        if (extras != null)
            intent.putExtras(extras);
        from.startActivity(intent);
        // Passing 0 for both animations turns off the transition, so the dialog appears without a
        // slide.
        from.overridePendingTransition(0, 0);
    }

    public static void startPayment(Activity from,
                                    String appOrderId,
                                    String productId,
                                    String productName,
                                    String price,
                                    String callbackUrl,
                                    String customData,
                                    String serverId,
                                    String roleId,
                                    int payType) {
        if (resumed && !(from instanceof LaunchActivity)) return;

        Intent intent = new Intent(from, LaunchActivity.class);
        // Type 2 routes to showPayDialog, which builds its PayRequest from this intent.
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        // showPayDialog also reads pay_type directly and treats a missing value as 1.
        intent.putExtra("pay_type", payType);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    public static void startPaymentForResult(Fragment from,
                                             String appOrderId,
                                             String productId,
                                             String productName,
                                             String price,
                                             String callbackUrl,
                                             String customData,
                                             String serverId,
                                             String roleId,
                                             int payType,
                                             int payCoin,
                                             int freeCoin) {

        // Unlike startPayment, this starter does not check resumed. It also adds pay_coin and
        // free_coin, and the result comes back to from under request code 1.
        Intent intent = new Intent(from.getContext(), LaunchActivity.class);
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_coin", payCoin);
        intent.putExtra("free_coin", freeCoin);
        from.startActivityForResult(intent, 1);
        from.getActivity().overridePendingTransition(0, 0);
    }

    public static void startAccountForResult(Fragment from, Context to) {
        // The intent is built against to, while from receives the result under request code 2.
        // Type 5 opens the account menu.
        Intent intent = new Intent(to, LaunchActivity.class);
        intent.putExtra("launch_type", 5);
        from.startActivityForResult(intent, 2);
        from.getActivity().overridePendingTransition(0, 0);
    }

    public static void startPrivacyDialog(Activity from, String content) {
        Intent intent = new Intent(from, LaunchActivity.class);
        // Not gated by resumed. Type 7 opens showPrivacyDialog with content as its text.
        intent.putExtra("launch_type", 7);
        intent.putExtra("launch_privacy_content", content);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    /**
     * Type 6 is routed to showMessagePage by handleIntent.
     */
    public static void startMessagesForResult(Fragment from, Context to) {
        Intent intent = new Intent(to, LaunchActivity.class);
        intent.putExtra("launch_type", 6);
        // The result comes back to from under request code 3.
        from.startActivityForResult(intent, 3);
        from.getActivity().overridePendingTransition(0, 0);
    }

    public static void startExitDialog(Activity from) {
        // Checks resumed alone, so unlike the other gated starters it also drops requests made
        // from a LaunchActivity while one is in front.
        if (resumed) return;
        Intent intent = new Intent(from, LaunchActivity.class);
        intent.putExtra("launch_type", 4);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once for each created instance.
        ConfigManager.fetchConfigs(this);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, and cleared before super.onPause, so the flag is already
        // right while base class code for either step runs.
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("LaunchActivity onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result under request code 1, the code startPaymentForResult uses,
        // closes this activity. Any other code or result leaves it open.
        if(requestCode == 1 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // An instance rebuilt from saved state closes at once instead of rebuilding its screen.
        // This callback runs only when there is saved state, so normal launches are not affected.
        finish();
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        // -1 marks a missing type. That value falls to the default branch, which closes the
        // activity.
        int type = intent.getIntExtra("launch_type", -1);
        switch (type) {

            case 1:
                showLoginDialog();
                break;
            case 2:
                showPayDialog(intent);
                break;
            case 3:
                showUserCenter(intent);
                break;
            case 4:
                showExitDialog();
                break;
            case 5:
                showAccountPage();
                break;
            case 6:
                showMessagePage();
                break;
            case 7:
                showPrivacyDialog(intent);
                break;
            default:
                closeActivity();
        }
    }

    private void showLoginDialog() {
        setContainerSize(getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_login_dialog_width_new),
                getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_login_dialog_height_new));
        // A login callback is registered on the handler only when none is set, so repeated login
        // requests do not register again.
        if (MuMuApi.getInstance().getHandler().getLoginCallback() == null) {
            MuMuApi.getInstance().registerLoginCallback();
        }
        // The static loginCallback forwards results to the handler's dispatchLogin and is replaced
        // on each login request.
        loginCallback = MuMuApi.getInstance().getHandler()::dispatchLogin;
        // With auto-login disabled, the saved token is not tried and the login form shows
        // directly.
        if (UserDataManager.getInstance().isAutoLoginDisabled()) {
            showLoginOrRegister();
            return;
        }
        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        // The saved token is used only when info exists, its token is non-empty and isLogin is
        // true. Every other case shows the form.
        if (info == null) {
            showLoginOrRegister();
        } else if (TextUtils.isEmpty(info.getToken())
                || !info.isLogin()) {
            showLoginOrRegister();
        } else {
            final ProgressDialog progressDialog = ProgressDialog.createWithText(this,
                    getString(R.string.mumu_sdk_login_loading));
            // Each of the three outcomes dismisses the progress dialog first. Success finishes
            // with the returned login info, while failure and error both fall back to the login
            // form.
            LoginHelper.loginWithGameToken(this, info.getToken(), new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess(MuMuLoginInfo data) {
                    progressDialog.dismiss();
                    finishWithLoginInfo(data);
                }

                @Override
                public void onFailure(String message) {
                    progressDialog.dismiss();
                    showLoginOrRegister();
                }

                @Override
                public void onError(String error) {
                    progressDialog.dismiss();
                    showLoginOrRegister();
                }
            });
        }
    }

    private void showLoginOrRegister() {
        // With saved share-login records ShareLoginFragment is shown, otherwise
        // QuickLoginFragment. Both branches call animateOverlay(true, 300) and pass the intent
        // extras as arguments.
        if (ShareLoginManager.instance.hasRecords()) {
            animateOverlay(true, 300);
            ShareLoginFragment fragment = new ShareLoginFragment();
            Bundle bundle = getIntent().getExtras();
            // getExtras is null when the intent carries no extras, so a new Bundle is made to hold
            // from = 1. QuickLoginFragment below may receive null arguments.
            if (null == bundle) {
                bundle = new Bundle();
            }
            bundle.putInt("from", 1);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            animateOverlay(true, 300);
            QuickLoginFragment fragment = new QuickLoginFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment);
        }
    }

    private void showPayDialog(Intent intent) {
        setContainerSize(getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width),
                getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_sdk_alert_width));

        payContext = new PayRequest(intent);
        // A customData of from_web selects RESULT_CODE_PAY as the result mode. Any other value,
        // null included, sets it to 0.
        if ("from_web".equals(payContext.getPayInfo().customData)) {
            resultMode2 = RESULT_CODE_PAY;
        } else {
            resultMode2 = 0;
        }
        // A missing pay_type counts as 1.
        int galleryPayType=intent.getIntExtra("pay_type",1);
        // Checked in order. An invalid request is cancelled first. Then a missing stored login, a
        // request login that is not logged in, or a failed signature check cancels with a
        // login-invalid notice. The stored-login null test comes first, so matrixToken is never
        // read from null. Only a request that passes every check shows the goods page.
        if (!payContext.isValid()) {
            completePay(Const.PayResult.CANCELED);
        } else if (UserDataManager.getInstance().getLoginInfo() == null ||
                !payContext.getLoginInfo().isLogin()
                || SignatureVerifier.isInvalid(UserDataManager.getInstance().getAppId(),
                UserDataManager.getInstance().getAppKey(), UserDataManager.getInstance().getLoginInfo().matrixToken,
                payContext.getPayInfo().verifyData, payContext.getPayInfo().verifySign)) {
            // Registered before completePay, so the handler is told the login is invalid when this
            // activity finishes.
            addFinishCallback(new Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().notifyLoginInvalid();
                }
            });
            completePay(Const.PayResult.CANCELED);

        } else {
            // The goods page gets the stored display name, plus the product name and price from
            // the request and the pay_type read above.
            showFragment(GoodsInfoPayFragment.newInstance(
                    UserDataManager.getInstance().getDisplayName(),
                    payContext.getPayInfo().productName,
                    payContext.getPayInfo().price,
                    galleryPayType
            ));
        }
    }

    private void showUserCenter(Intent intent) {
        setContainerSize(getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width_new),
                getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_height_new));

        String action = intent.getStringExtra("launch_action");
        // Each recognised action shows one page. An unknown or missing action shows none, though
        // the finish callback below is still added. coupon records the usercenter_bubble event
        // before its page.
        if ("user_center".equals(action)) {
            showFragment(UserCenterFragment.newInstance());
        } else if ("set_psw".equals(action)) {
            showFragment(PasswordSettingFragment.newInstance());
        } else if ("change_psw".equals(action)) {
            showFragment(ModifyPasswordFragment.newInstance());
        } else if ("change_mobile".equals(action)) {
            showFragment(ChangePhoneFragment.newInstance());
        } else if ("feedback".equals(action)) {
            showFragment(FeedbackFragment.newInstance());
        } else if ("my_message".equals(action)) {
            showFragment(MessageFragment.newInstance());
        } else if ("coupon".equals(action)) {
            AnalyticsHelper.trackEvent("usercenter_bubble");
            showFragment(WalletFragment.newInstance("coupon"));
        } else if ("gift".equals(action)) {
            showFragment(GiftFragment.newInstance());
        } else if ("wallet".equals(action)) {
            showFragment(WalletFragment.newInstance("wallet"));
        } else if ("coin_recharge".equals(action)) {
            showFragment(WalletFragment.newInstance("coin_recharge"));
        }

        // Added for every action, so the floating window reappears when the user center closes.
        addFinishCallback(new Runnable() {
            @Override
            public void run() {
                MuMuFloatingManager.getInstance().show(null);
            }
        });
    }

    private void showExitDialog() {
        setContainerSize(getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_sdk_exit_dialog_width),
                getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_sdk_exit_dialog_height));
        showFragment(QuitFragment.newInstance());
    }

    private void showAccountPage() {
        setContainerSize(getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width_new),
                getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_height_new));
        // The menu gets from = 1, as showMessagePage does for its page.
        UserCenterMenuFragment fragment = UserCenterMenuFragment.newInstance();
        Bundle args =new Bundle();
        args.putInt("from",1);
        fragment.setArguments(args);
        // The result mode is set before the fragment is shown. It is RESULT_CODE_CANCEL here and
        // RESULT_CODE_FAIL for the message and privacy pages.
        resultMode2 = RESULT_CODE_CANCEL;
        showFragment(fragment);
    }
    private void showMessagePage(){
        setContainerSize(getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width_new),
                getResources()
                        .getDimensionPixelOffset(R.dimen.mumu_uc_dialog_height_new));
        MessageFragment fragment = MessageFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("from",1);
        fragment.setArguments(args);
        resultMode2 = RESULT_CODE_FAIL;
        showFragment(fragment);
    }
    private void showPrivacyDialog(Intent intent){
        String privacyContent = intent.getStringExtra("launch_privacy_content");
        // Portrait takes a share of the display, 85% of its width and 66% of its height. A 1080 x
        // 1920 display gives 918 x 1267 after truncation (1920 x 0.66 = 1267.2). Landscape uses
        // fixed dimension resources.
        if(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            float defaultWidth = 0.85f;
            float defaultHeight = 0.66f;
            int width = (int) ((float) m.getDefaultDisplay().getWidth() * defaultWidth);
            int height = (int) ((float) m.getDefaultDisplay().getHeight() * defaultHeight);
            setContainerSize(width, height);
        }else{
            setContainerSize(getResources()
                    .getDimensionPixelOffset(R.dimen.mumu_uc_privacy_dialog_width),
                    getResources()
                            .getDimensionPixelOffset(R.dimen.mumu_uc_privacy_dialog_height));
        }
        PrivacyDialogFragment fragment = PrivacyDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        // The text from startPrivacyDialog reaches the fragment under privacy_content.
        bundle.putString("privacy_content", privacyContent);
        fragment.setArguments(bundle);
        resultMode2 = RESULT_CODE_FAIL;
        showFragment(fragment);
        //统计
        HashMap<String,Object> eventMap = new HashMap<>();
        // Sent with one parameter, privacy_dialog_event = 1, each time the dialog is shown.
        eventMap.put("privacy_dialog_event",1);
        AnalyticsHelper.trackEventWithParams("privacy_dialog_event",eventMap);

    }

    // Navigation for the LaunchFragment screens (the older generation hosted here).

    public void dismiss() {
        // Closes through closeActivity2, not the closeActivity that handleIntent uses.
        closeActivity2();
    }

    /** Slides fragment in from the right in place of the current one, off the back stack. */
    public void replaceFragment(Fragment fragment) {
        pushFragment(fragment);
    }

    public void pushFragment(Fragment fragment, boolean addToBack) {
        // The caller chooses the back-stack entry here. The one-argument pushFragment that the
        // other methods call is inherited.
        slideToFragment(fragment, addToBack);
    }

    public void slideInFromRight(Fragment fragment) {
        // Same call as replaceFragment.
        pushFragment(fragment);
    }

    public void slideInFromLeft(Fragment fragment) {
        // Uses the left-side animations, the mirror of a push, and adds no back-stack entry.
        showFragmentAnimated(fragment, R.anim.mumu_sdk_slide_in_left, R.anim.mumu_sdk_slide_out_right, false);
    }

    /** Swaps the current screen for fragment without animation or back-stack entry. */
    public void switchFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /** Drops every back-stack entry and shows fragment as the only screen. */
    public void resetToFragment(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued on the
        // fragment manager rather than done at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        pushFragment(fragment);
    }

    public void launchFragment(Fragment fragment, int inAnim, int outAnim, boolean addToBack) {
        // The caller picks both animations and whether a back-stack entry is added.
        showFragmentAnimated(fragment, inAnim, outAnim, addToBack);
    }

    /** A pay page returned RESULT_OK under request code 1: closed as onActivityResult does. */
    public void onPayDone() {
        finish();
    }
}

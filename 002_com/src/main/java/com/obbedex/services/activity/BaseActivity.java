/*
 * Base Android activity that hosts the SDK's full-screen screens: it shows one fragment at a time
 * in a container, tagged "mumu_sdk_fragment", over a dimmed background. onCreate registers the
 * activity with ActivityCollector, lays out the views and hands the intent to the subclass's
 * handleIntent, then plays a slide-and-fade entry animation. finish records a result from
 * resultMode2 and payContext, plays the reverse animation, then posts queued finish callbacks to
 * the main looper and really closes through closeActivity. Login and pay outcomes reach the host
 * app through those queued callbacks, which call MuMuApiImpl's handler once the screen is gone.
 */
package com.obbedex.services.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.pay.PayRequest;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.UiUtils;
import com.obbedex.services.view.FloatingBallView;
import com.obbedex.services.view.MuMuFloatingManager;

import java.util.ArrayList;

/**
 * 基础页面 mumu相关的页面都应该基于这个页面
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * applyResult compares resultMode2 against these three values; the value 0 matches none of
     * them, so setResult is not called and the activity keeps whatever result it already had.
     */
    public static int RESULT_CODE_PAY = 1;
    public static int RESULT_CODE_CANCEL = 2;
    public static int RESULT_CODE_FAIL = 3;

    /** 是否已执行进入动画 */
    protected boolean entered = false;
    /** 支付上下文 */
    public PayRequest payContext = null;
    /** 是否正在finish */
    private boolean finishRequested = false;
    /** 页面布局方式 */
    private int layoutMode = 1;
    /**
     * rootView2 receives the animated background colour and fragmentContainer is slid and faded;
     * both stay null when onCreate returns early on a missing intent.
     */
    private View rootView2;
    private View fragmentContainer;

    /** 支付流程的状态 */
    private Const.PayStatus payStatus = Const.PayStatus.IDLE;
    /** 动画 */
    private AnimatorSet animatorSet;

    /**
     * Chooses the result that applyResult sets; applyResult resets it to 0 each time it runs, and
     * dispatchPayResult queues the host pay callback only while it is 0.
     */
    public int resultMode2 = 0;

    /**
     * ActivityCollector registration happens before the intent check, so even a page closed at
     * once is registered; onDestroy removes it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);

        Intent intent = getIntent();
        if (intent == null) { // 如果没有intent，直接关掉这个页面
            closeActivity();
            return;
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mumu_sdk_activity_launch);

        rootView2 = findViewById(R.id.root_view);
        fragmentContainer = findViewById(R.id.mumu_sdk_fragment_container);

        // Views are looked up first so handleIntent can show fragments; if handleIntent calls
        // finish, finishRequested is set and the entry animation below is skipped, leaving entered
        // false.
        handleIntent(intent);

        if (!finishRequested && !entered) {
            animateOverlay(true, 300);
            entered = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; no entry animation replays
        // because entered is already true.
        setIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    /** 真正的关闭函数 */
    protected void closeActivity() {
        // Calls super.finish directly, so the overridden finish (result, animation, callbacks) is
        // bypassed; overridePendingTransition(0, 0) removes the system transition because the
        // overlay animation replaces it.
        Logger.d("finish BaseActivity");
        super.finish();
        overridePendingTransition(0, 0);
    }

    /** 页面待执行的回调函数 */
    private java.util.ArrayList<java.lang.Runnable> mPendingCallbacks;


    /**
     * 关闭这个页面
     */
    @Override
    public void finish() {

        // Runs on every call, even repeated ones; after finishWithResult has set a result,
        // resultMode2 is already 0 here, so this second call sets nothing and the earlier result
        // stays.
        applyResult(null);

        // Only the first call schedules the exit; later calls change nothing beyond applyResult.
        if(!finishRequested) {
            finishRequested = true;
            // 退出的时候，执行动画
            java.lang.Runnable scheduledCallbacks = new java.lang.Runnable() {
                @Override
                public void run() {
                    if (mPendingCallbacks != null) {
                        for(java.lang.Runnable cb : mPendingCallbacks) {
                            if (cb != null) {
                                // Each callback is posted separately, so they run in insertion
                                // order on later main-loop turns, after closeActivity below has
                                // returned.
                                new Handler(Looper.getMainLooper()).post(cb);
                            }
                        }
                        // Cleared so callbacks cannot run a second time.
                        mPendingCallbacks.clear();
                    }
                    closeActivity();
                }
            };
            // Without an entry animation there is nothing to reverse, so the page closes at once.
            if (!entered) {
                scheduledCallbacks.run();
            } else {
                animateOverlayThen(false, 300, scheduledCallbacks);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The fragment found by the shared tag may consume the press; otherwise the default
        // handling pops the back stack or calls the overridden finish, which animates out.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        if (!(fragment instanceof BackPressHandler) || !((BackPressHandler)fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The callback list is created on first use; null is ignored and duplicates are kept, so
     * adding the same Runnable twice runs it twice.
     */
    public void addFinishCallback(java.lang.Runnable callback) {
        if (callback != null) {
            if (mPendingCallbacks == null) {
                mPendingCallbacks = new java.util.ArrayList<java.lang.Runnable>();
            }
            mPendingCallbacks.add(callback);
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces without animation or back-stack entry; the shared tag lets onBackPressed and
        // onActivityResult find the current fragment. commit is applied asynchronously.
        fragmentTransaction.replace(R.id.mumu_sdk_fragment_container, fragment, "mumu_sdk_fragment");
        fragmentTransaction.commit();
    }

    public void showFragmentAnimated(Fragment fragment, int in_anim, int out_anim, boolean addToBack) {
        replaceFragment(fragment, in_anim, out_anim, addToBack, null);
    }

    public void replaceFragment(Fragment fragment, int in_anim, int out_anim, boolean addToBack, String backName) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Custom animations must be set before replace to apply to it; backName may be null for an
        // unnamed entry.
        fragmentTransaction.setCustomAnimations(in_anim, out_anim);
        fragmentTransaction.replace(R.id.mumu_sdk_fragment_container, fragment, "mumu_sdk_fragment");
        if (addToBack) {
            fragmentTransaction.addToBackStack(backName);
        }
        fragmentTransaction.commit();
    }

    public void animateOverlay(boolean fadeIn, int duration) {
        animateOverlayThen(fadeIn, duration, null);
    }

    public void animateOverlayThen(boolean fadeIn, int duration, final java.lang.Runnable callback) {
        // A running set is cancelled first; Android's cancel also fires onAnimationEnd, so a
        // callback pending on the old set is still posted.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Fade-in goes from fully transparent to black at alpha 0x33 (about 20% opacity); fade-out
        // runs the reverse.
        int fromColor = fadeIn ? Color.parseColor("#00000000") : Color.parseColor("#33000000");
        int toColor = fadeIn ? Color.parseColor("#33000000") : Color.parseColor("#00000000");
        ValueAnimator bgcolor = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        bgcolor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                rootView2.setBackgroundColor(value);
            }
        });
        bgcolor.setDuration(duration);

        // On entry the container moves up from 100 px below its place to 0 while its alpha goes 0
        // to 1; exit reverses both over the same duration.
        float fromY = fadeIn ? 100.0f : 0.0f;
        float toY = fadeIn ? 0.0f : 100.0f;
        ObjectAnimator anim = ObjectAnimator.ofFloat(fragmentContainer, View.TRANSLATION_Y, new float[]{fromY, toY});
        anim.setDuration(duration);

        float fromAlpha = fadeIn ? 0.0f : 1.0f;
        float toAlpha = fadeIn ? 1.0f : 0.0f;
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(fragmentContainer, View.ALPHA, new float[]{fromAlpha, toAlpha});
        alphaAnim.setDuration(duration);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(bgcolor, anim, alphaAnim);
        if (callback != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting through rootView2 queues the callback on the UI thread after the
                    // final animation frame rather than running it inside the listener.
                    rootView2.post(callback);
                }
            });
        }
        animatorSet.start();
    }

    /**
     * Same slide animations as slideToFragment, but never adds a back-stack entry.
     */
    public void pushFragment(Fragment fragment) {
        showFragmentAnimated(fragment,
                R.anim.mumu_sdk_slide_in_right,
                R.anim.mumu_sdk_slide_out_left, false);
    }

    public void slideToFragment(Fragment fragment, boolean addToBack) {
        showFragmentAnimated(fragment,
                R.anim.mumu_sdk_slide_in_right,
                R.anim.mumu_sdk_slide_out_left, addToBack);
    }

    public void showFragmentAnimatedNamed(Fragment fragment, boolean addToBack, String name) {
        replaceFragment(fragment,
                R.anim.mumu_sdk_slide_in_right,
                R.anim.mumu_sdk_slide_out_left, addToBack, name);
    }

    /**
     * Pops every entry above the named one and that entry too; popBackStackTo below keeps the
     * named entry. An unknown name pops nothing.
     */
    public void popBackStackInclusive(String tag) {
        getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popBackStackTo(String tag) {
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    public void goBack() {
        // With an empty back stack there is no earlier fragment, so the whole page closes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closeActivity2();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void closeActivity2() {
        // finish then calls applyResult again; because this call reset resultMode2 to 0, the
        // second call sets nothing.
        applyResult(null);
        finish();
    }

    public void finishWithResult(Const.PayResult result) {
        applyResult(result);
        finish();
    }

    /**
     * Example: resultMode2 = 1 and a pay result on a "from_web" order with an order id gives
     * RESULT_CODE_PAY with both extras; resultMode2 = 1 with result null gives RESULT_CODE_PAY
     * with an empty intent.
     */
    private void applyResult(Const.PayResult result) {
        Intent backIntent = new Intent();
        // The order id and PayResult extras are returned only for a pay result on an order whose
        // custom data is "from_web".
        if (this.payContext != null && this.payContext.getPayInfo() != null
                && result != null && resultMode2 == RESULT_CODE_PAY
                && !TextUtils.isEmpty(this.payContext.getPayInfo().orderId)
                && !TextUtils.isEmpty(this.payContext.getPayInfo().customData)
                && "from_web".equals(this.payContext.getPayInfo().customData)){
            //如果是web 传给SDK的订单
            backIntent.putExtra("app_order_id", this.payContext.getPayInfo().orderId);
            backIntent.putExtra("PayResult", result.getCode());
            setResult(RESULT_CODE_PAY, backIntent);
        } else if (resultMode2 == RESULT_CODE_PAY) {
            setResult(RESULT_CODE_PAY, backIntent);
        } else if (resultMode2 == RESULT_CODE_CANCEL) {
            setResult(RESULT_CODE_CANCEL, backIntent);
        } else if (resultMode2 == RESULT_CODE_FAIL) {
            setResult(RESULT_CODE_FAIL, backIntent);
        }
        // Resetting makes any later call leave the chosen result alone.
        resultMode2 = 0;
    }

    public void completePay(final Const.PayResult result) {
        // Always closes the page after reporting.
        dispatchPayResult(result, true);
    }

    public void dispatchPayResult(final Const.PayResult result, boolean shouldClose) {
        // result must not be null, since getCode is called here first.
        AnalyticsHelper.trackPaymentResult(result.getCode(), payContext);
        // When resultMode2 is 0 the host hears the result through its handler after the page
        // closes; otherwise it is only returned through setResult. With shouldClose false the
        // callback waits until a later finish.
        if(resultMode2 == 0) {
            addFinishCallback(new java.lang.Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().dispatchPay(result.getCode());
                }
            });
        }
        if(shouldClose) {
            finishWithResult(result);
        }
    }

    public void setContainerSize(int width, int height) {
        // The container's layout params must be RelativeLayout params or the cast throws; params
        // are reapplied only when the size changes, avoiding a needless relayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            fragmentContainer.setLayoutParams(params);
        }
    }

    public void finishWithLoginInfo(final MuMuLoginInfo gameInfo) {
        Logger.info("[app <-- sdk] gameInfo success");
        // The login is dispatched only after the exit animation and close, through the finish
        // callback list.
        addFinishCallback(new java.lang.Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().dispatchLogin(gameInfo);
            }
        });
        closeActivity2();
    }

    public void finishWithLoginError(String msg) {
        final MuMuLoginInfo gameInfo = new MuMuLoginInfo();
        // Code 1 with the given message is what the host receives for a failed or cancelled login.
        gameInfo.setCode(1);
        gameInfo.setMsg(msg);
        Logger.info("[app <-- sdk] gameInfo cancel");
        addFinishCallback(new java.lang.Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().dispatchLogin(gameInfo);
            }
        });
        closeActivity2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            // The support FragmentActivity packs a fragment index into the upper 16 bits of the
            // request code and already delivers such results to that fragment; only codes without
            // that index, started from the activity itself, are forwarded here.
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    public View getRootView() {return rootView2;}

    @Override
    protected void onDestroy() {
        // The floating ball is dismissed only when its view's context resolves to this activity,
        // so a ball shown by another activity stays.
        MuMuFloatingManager.MuMuFloating floating = MuMuFloatingManager.getInstance().getFloating();
        if (floating != null) {
            FloatingBallView ballView = floating.getFloatingView();
            if (ballView != null) {
                Activity activity = UiUtils.getActivity(ballView.getContext());
                if (activity == this) {
                    floating.dismiss();
                }
            }
        }
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    public void setPayStatus(Const.PayStatus status) {
        this.payStatus = status;
    }

    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     * Called from onCreate and onNewIntent with a non-null intent; it may call finish to close the
     * page at once.
     */
    public abstract void handleIntent(Intent intent);

    public boolean handlePayStatus() {
        // IDLE means no pay flow to report, so the caller handles the event itself.
        if (payStatus == Const.PayStatus.IDLE) {
            return false;
        } else {
            // CANCELED and PAYING both report CANCELED, SUCCESS reports SUCCESS, and any other
            // non-IDLE status reports FAILED; the page then closes.
            completePay(payStatus == Const.PayStatus.CANCELED ?  Const.PayResult.CANCELED :
                    payStatus == Const.PayStatus.PAYING ? Const.PayResult.CANCELED :
                            payStatus == Const.PayStatus.SUCCESS ? Const.PayResult.SUCCESS :
                                    Const.PayResult.FAILED);
            return true;
        }
    }

    /** Pops the top back-stack entry; false when there is none to pop. */
    public boolean popFragment() {
        // Checked first because popBackStack on an empty stack would do nothing yet still report
        // success.
        if (!hasBackStack()) {
            return false;
        }
        getSupportFragmentManager().popBackStack();
        return true;
    }

    public boolean hasBackStack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Short aliases that forward unchanged: a(fragment, addToBack, name) to
     * showFragmentAnimatedNamed, a(tag) to popBackStackInclusive, b() to goBack, b(tag) to
     * popBackStackTo, b(result) to finishWithResult and c() to closeActivity2.
     */
    public void a(Fragment fragment, boolean addToBack, String name) {
        showFragmentAnimatedNamed(fragment, addToBack, name);
    }

    public void a(String tag) {
        popBackStackInclusive(tag);
    }

    public void b() {
        goBack();
    }

    public void b(String tag) {
        popBackStackTo(tag);
    }

    public void b(Const.PayResult result) {
        finishWithResult(result);
    }

    public void c() {
        closeActivity2();
    }
}

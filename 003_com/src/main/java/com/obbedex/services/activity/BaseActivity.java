/*
 * Hosts SDK screens as fragments inside one full-screen activity laid over a dimmed backdrop, and
 * turns payment and login outcomes into an activity result plus callbacks to the SDK handler.
 * onCreate inflates the base layout, lets the subclass parse the intent through handleIntent, then
 * plays an enter animation that darkens the root background while sliding the fragment container
 * up and fading it in. Every fragment swap replaces the same container under one tag, which is how
 * back presses and forwarded activity results find the current fragment. Closing funnels through
 * finish(): it sets the result once, reverses the animation if the screen had entered, then posts
 * queued callbacks on the main looper and ends with no system transition. Login helpers, and
 * payment helpers when no result mode is set, queue their handler calls with addFinishCallback, so
 * the host hears of the outcome only after the exit animation.
 */
package com.obbedex.services.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl2;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.pay.PayRequest;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.Logger2;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.util.UiUtils;

import java.util.ArrayList;

/**
 * SDK 基础 Activity。
 *
 * <p>封装了透明覆盖层动画、Fragment 堆栈管理（push/pop）、支付/登录结果回调、
 * 悬浮球管理等基础能力。</p>
 *
 * <p>根背景支持透明到半透明的入场/退出动画。</p>
 */
public abstract class BaseActivity extends FragmentActivity {

    /** 是否完成首次入场 */
    protected boolean entered = false;

    /** 当前支付上下文 */
    public PayRequest payContext = null;

    /** finish() 幂等守卫：防止重复调用导致多个收尾动画被叠加执行 */
    private boolean finishRequested = false;

    /** 支付状态标识 */
    private Const.PayStatus payStatus = Const.PayStatus.IDLE;

    /** 布局模式 */
    private int layoutMode = 1;

    /** 结果回传模式，0 表示不设置 Activity 结果 */
    public int resultMode = 0;

    /** 结果回传模式：支付 */
    public static int MODE_PAY = 1;
    /** 结果回传模式 */
    public static int MODE_WEB = 2;
    /** 结果回传模式 */
    public static int MODE_CANCEL = 3;

    /** 布局树根 View */
    private View rootView;

    /** fragment_containers2 容器 */
    private View fragmentContainer2;

    /**
     * A null intent skips layout inflation and closes at once through closeActivity, so no result
     * is set, no queued callback runs and rootView stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The title feature has to be requested before setContentView, otherwise the framework
            // rejects the request once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(ResourceIds.LayoutRes.baseActivity);
            rootView = findViewById(ResourceIds.IdRes2.rootViewId);
            fragmentContainer2 = findViewById(ResourceIds.IdRes2.fragmentContainerId);
            // rootView and fragmentContainer2 are assigned before handleIntent, so a subclass may
            // already push fragments or resize the container from inside it.
            handleIntent(intent);
            // handleIntent 中可能已调用 finish()
            if (finishRequested || entered) return;
            // 首次入场：透明 → 半透明 + 内容向上滑入
            animateOverlay(true, 300);
            this.entered = true;
        } else {
            closeActivity();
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
        // Calling setIntent first means any later getIntent call in the subclass sees this newest
        // intent rather than the launching one.
        setIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    /**
     * 抽象方法：解析 Intent 并初始化页面内容。
     *
     * @param intent Activity 启动时携带的数据
     */
    public abstract void handleIntent(Intent intent);

    /**
     * 完成 Activity 关闭 — 同步结束，无动画，无回调投递。
     * 供 finish() 的 Runnable 链调用。
     */
    protected void closeActivity() {
        // Calling super.finish skips the overridden finish, so nothing here sets a result, runs
        // queued callbacks or animates; overridePendingTransition(0, 0) then suppresses the
        // system's own close animation.
        Logger2.d("finish BaseActivity");
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // This call runs before the guard, on every call. Because applyResult clears resultMode to
        // 0, a result set earlier by finishWithResult or closeActivity2 is not overwritten here:
        // with the mode already 0, no branch calls setResult.
        applyResult(null);
        // The guard keeps repeat calls, such as a back press during the exit animation, from
        // starting a second animation and closing twice.
        if (finishRequested) return;
        finishRequested = true;
        Runnable proceed = new Runnable() {
            @Override
            public void run() {
                // Callbacks are posted to the main looper rather than run inline, so they execute
                // after closeActivity has called super.finish and the activity is already
                // finishing. The list is cleared so none can run twice.
                if (pendingCallbacks != null) {
                    for (Runnable cb : pendingCallbacks) {
                        if (cb != null) new Handler(Looper.getMainLooper()).post(cb);
                    }
                    pendingCallbacks.clear();
                }
                closeActivity();
            }
        };
        // If the enter animation never started, for example because handleIntent finished the
        // activity during onCreate, there is nothing to reverse and closing happens synchronously.
        if (!entered) {
            proceed.run();
        } else {
            animateOverlayThen(false, 300, proceed);
        }
    }

    /**
     * Every fragment is added under the tag "mumu_sdk_fragment", so this lookup finds whatever
     * fragment currently fills the container.
     */
    @Override
    public void onBackPressed() {
        // 检查当前是否有 Fragment 需要处理返回事件
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        if (currentFragment instanceof BackPressHandler) {
            boolean consumed = ((BackPressHandler) currentFragment).handleBackPress();
            if (consumed) {
                // Fragment 已处理返回按下事件
                return;
            }
        }
        // When the fragment does not consume the press, the default behaviour either pops the
        // fragment back stack or calls the overridden finish, which plays the exit animation.
        super.onBackPressed();
    }

    /**
     * The list is created lazily by addFinishCallback and drained only by the Runnable built in
     * finish().
     */
    private ArrayList<Runnable> pendingCallbacks;

    /**
     * 添加退出回调，在退出动画结束后通过主线程 Handler.post() 执行。
     */
    public void addFinishCallback(Runnable callback) {
        // Null callbacks are dropped here, so the list only ever holds runnable entries.
        if (callback != null) {
            if (pendingCallbacks == null) pendingCallbacks = new ArrayList<>();
            pendingCallbacks.add(callback);
        }
    }

    /**
     * 显示或替换 FragmentContainer 中的 Fragment。
     *
     * @param fragment 要显示的 Fragment
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Unlike the animated variants, this replace is never added to the back stack, so a back
        // press will not restore the previous fragment.
        transaction.replace(ResourceIds.IdRes2.fragmentContainerId, fragment, "mumu_sdk_fragment");
        transaction.commit();
    }

    /**
     * 带动画地替换 FragmentContainer 中的 Fragment（不指定回退标签）。
     *
     * @param fragment            要显示的 Fragment
     * @param enterAnimResId      进入动画资源 ID
     * @param exitAnimResId       退出动画资源 ID
     * @param addToBackStack      是否加入回退栈
     */
    public void showFragmentAnimated(Fragment fragment, int enterAnimResId, int exitAnimResId, boolean addToBackStack) {
        replaceFragment(fragment, enterAnimResId, exitAnimResId, addToBackStack, null);
    }

    /**
     * 带动画地替换 FragmentContainer 中的 Fragment。
     *
     * @param fragment            要显示的 Fragment
     * @param enterAnimResId      进入动画资源 ID
     * @param exitAnimResId       退出动画资源 ID
     * @param addToBackStack      是否加入回退栈
     * @param backStackTag        回退栈标签
     */
    public void replaceFragment(Fragment fragment, int enterAnimResId, int exitAnimResId, boolean addToBackStack, String backStackTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only enter and exit animations are set; popping the back stack replays no custom pop
        // animation.
        transaction.setCustomAnimations(enterAnimResId, exitAnimResId);
        transaction.replace(ResourceIds.IdRes2.fragmentContainerId, fragment, "mumu_sdk_fragment");
        if (addToBackStack) {
            // A null backStackTag still creates an entry, but popBackStackTo and
            // popBackStackInclusive can only reach entries that were given a name.
            transaction.addToBackStack(backStackTag);
        }
        transaction.commit();
    }

    /** 当前的透明/半透明过渡动画 */
    private AnimatorSet transitionAnimator;

    public void animateOverlay(boolean enter, int durationMs) {
        animateOverlayThen(enter, durationMs, null);
    }

    /**
     * 透明/半透明 + 内容淡入/淡出的统一动画入口。
     * <p>
     * 单一 {@link AnimatorSet} 同时驱动三个属性：
     * <ul>
     *   <li>rootView backgroundColor: #00→#33 / #33→#00</li>
     *   <li>fragmentContainer2 alpha: 0→1 / 1→0</li>
     *   <li>fragmentContainer2 translationY: +100→0 / 0→+100(向下)</li>
     * </ul>
     * 入场自下向上滑入，出场向下淡出。
     */
    public void animateOverlayThen(boolean enter, int durationMs, final Runnable onEnd) {
        // Cancelling an AnimatorSet also fires onAnimationEnd on its listeners, so the onEnd of an
        // interrupted transition is still posted before this new one starts.
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.cancel();
        }

        // ---- 背景色 ----
        int fromColor = enter ? Color.parseColor("#00000000") : Color.parseColor("#33000000");
        // The alpha byte runs between 0x00 and 0x33, which is about 20% black at full dim,
        // interpolated per channel by ArgbEvaluator.
        int toColor = enter ? Color.parseColor("#33000000") : Color.parseColor("#00000000");

        ValueAnimator bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                rootView.setBackgroundColor(color);
            }
        });
        bgAnimator.setDuration(durationMs);

        // ---- translationY ----
        // 入场：+100px → 0（向上滑入），出场：0 → +100px（向下淡出）
        float fromY = enter ? 100f : 0f;
        float toY = enter ? 0f : 100f;
        // The offset is 100 raw pixels, not density-scaled, so the slide distance looks smaller on
        // denser screens.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(fragmentContainer2,
                View.TRANSLATION_Y, fromY, toY);
        translateAnimator.setDuration(durationMs);

        // ---- alpha ----
        float fromAlpha = enter ? 0f : 1f;
        float toAlpha = enter ? 1f : 0f;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(fragmentContainer2,
                View.ALPHA, fromAlpha, toAlpha);
        alphaAnimator.setDuration(durationMs);

        transitionAnimator = new AnimatorSet();
        // playTogether starts all three animators at the same moment, and since each uses
        // durationMs they also finish together; the set ends when the last one does.
        transitionAnimator.playTogether(bgAnimator, translateAnimator, alphaAnimator);

        if (onEnd != null) {
            transitionAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting through rootView puts onEnd on the UI thread queue after the end
                    // callback returns, rather than running it while the animator is still
                    // finishing.
                    rootView.post(onEnd);
                }
            });
        }
        transitionAnimator.start();
    }

    /** push Fragment（使用默认动画） */
    public void pushFragment(Fragment fragment) {
        showFragmentAnimated(fragment, ResourceIds.AnimRes.enterAnim, ResourceIds.AnimRes.exitAnim, false);
    }

    /** 替换当前 Fragment（带动画） */
    public void showFragmentAnimated(Fragment fragment, boolean addToBackStack) {
        showFragmentAnimated(fragment, ResourceIds.AnimRes.enterAnim, ResourceIds.AnimRes.exitAnim, addToBackStack);
    }

    /** push Fragment 并指定回退标签 */
    public void showFragmentAnimatedNamed(Fragment fragment, boolean addToBackStack, String backStackName) {
        replaceFragment(fragment, ResourceIds.AnimRes.enterAnim, ResourceIds.AnimRes.exitAnim, addToBackStack, backStackName);
    }

    /** 弹出回退栈直到指定标签处（连同该标签对应的条目一起弹出） */
    public void popBackStackInclusive(String tag) {
        // With POP_BACK_STACK_INCLUSIVE, the named entry is popped as well; for a stack A, B, C
        // where B carries the tag, only A remains.
        getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** 弹出回退栈直到指定标签处（保留该标签 Fragment） */
    public void popBackStackTo(String tag) {
        // Flag 0 keeps the named entry: with the same stack A, B, C, popping to B removes only C.
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    /**
     * 回退到上一个 Fragment，回退栈为空时关闭 Activity。
     */
    public void goBack() {
        // An empty back stack means the container shows its root fragment, so going back closes
        // the whole activity instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closeActivity2();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** 以空结果关闭 Activity */
    public void closeActivity2() {
        // The result set here survives the second applyResult(null) inside finish, because
        // resultMode is already reset to 0.
        applyResult(null);
        finish();
    }

    /** 携带结果关闭 Activity */
    public void finishWithResult(Const.PayResult result) {
        // The result is applied before finish so that its own applyResult(null) finds resultMode 0
        // and leaves this result in place.
        applyResult(result);
        finish();
    }

    /**
     * 按结果回传模式构建并设置 Activity 结果，随后重置模式。
     */
    private void applyResult(Const.PayResult result) {
        Intent intent = new Intent();
        // Extras are attached only for a web-sourced payment: a non-null result, MODE_PAY, a
        // non-empty appOrderId and a source equal to "from_web". Other MODE_PAY cases fall through
        // to the next branch and return MODE_PAY with an empty intent.
        if (payContext != null && payContext.getPayInfo() != null
                && result != null
                && resultMode == MODE_PAY
                && !TextUtils.isEmpty(payContext.getPayInfo().appOrderId)
                && !TextUtils.isEmpty(payContext.getPayInfo().source)
                && "from_web".equals(payContext.getPayInfo().source)) {
            intent.putExtra("app_order_id", payContext.getPayInfo().appOrderId);
            intent.putExtra("PayResult", result.getCode());
            // The result code is the mode value itself, 1 for pay, rather than RESULT_OK.
            setResult(MODE_PAY, intent);
        } else if (resultMode == MODE_PAY) {
            setResult(MODE_PAY, intent);
        } else if (resultMode == MODE_WEB) {
            setResult(MODE_WEB, intent);
        } else if (resultMode == MODE_CANCEL) {
            setResult(MODE_CANCEL, intent);
        }
        // Resetting the mode makes each mode apply once: the first applyResult call sets the
        // result, and later calls during the same close set nothing.
        resultMode = 0;
    }

    /** 支付完成 → 上报 + 回调支付结果 + 关闭 Activity */
    public void completePay(final Const.PayResult result) {
        dispatchPayResult(result, true);
    }

    /**
     * 统一派发支付结果 — 上报 + 回调。
     */
    public void dispatchPayResult(final Const.PayResult result, boolean shouldFinish) {
        // result is dereferenced without a null check, so callers must pass a PayResult.
        AnalyticsUtils.trackPayResult(result.getCode(), payContext);

        // 未设置结果回传模式时，在关闭后回调支付结果
        if (resultMode == 0) {
            // The mode is read before finishWithResult clears it. With a mode set, the outcome
            // goes back as an activity result and no handler callback is queued.
            addFinishCallback(new Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl2.getInstance().getHandler().onPayResult(result.getCode());
                }
            });
        }

        // Passing false reports and queues the callback without closing; the queued callback then
        // runs on whichever later finish() drains the list.
        if (shouldFinish) {
            finishWithResult(result);
        }
    }

    public void setContainerSize(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer2.getLayoutParams();
        // Layout params are reassigned only when a dimension changes, which avoids a layout
        // request when the same size is applied again.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            fragmentContainer2.setLayoutParams(params);
        }
    }

    /** 完成登录 — 数据回调后关闭 Activity */
    public void finishWithLoginInfo(final MuMuLoginInfo info) {
        // The callback is queued before closeActivity2, so it is among those posted after the exit
        // animation.
        Logger2.info("[app <-- sdk] gameInfo success");
        addFinishCallback(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl2.getInstance().getHandler().onLoginResult(info);
            }
        });
        closeActivity2();
    }

    /** 登录取消 → 错误回调 + 关闭 Activity */
    public void finishWithLoginError(String msg) {
        final MuMuLoginInfo info = new MuMuLoginInfo();
        // Code 1 marks the result as a cancellation; handlers receive it through the same
        // onLoginResult path as a successful login.
        info.setCode(1);
        info.setMsg(msg);
        Logger2.info("[app <-- sdk] gameInfo cancel");
        addFinishCallback(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl2.getInstance().getHandler().onLoginResult(info);
            }
        });
        closeActivity2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取 requestCode 低 16 位后转发给当前 Fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        // For example, a requestCode of 0x10005 has non-zero high bits and is skipped, while 5
        // passes and reaches the fragment as 5.
        if (fragment != null && (requestCode >> 16) == 0) {
            // A requestCode with a fragment index in its high 16 bits was already delivered by the
            // base class, so only plain codes are forwarded, masked to their low 16 bits.
            fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onDestroy() {
        // 检查悬浮球是否附着在此 Activity 上，若是则解除附着
        com.obbedex.services.view.MuMuFloatingManager.MuMuFloating floating =
                com.obbedex.services.view.MuMuFloatingManager.getInstance().getFloating();
        // The floating ball is detached only when its view's context resolves to this activity, so
        // a ball attached to another activity is left alone.
        if (floating != null) {
            com.obbedex.services.view.FloatingBallView ball = floating.getFloatingView();
            if (ball != null && UiUtils.getActivity(ball.getContext()) == this) {
                floating.detach();
            }
        }
        super.onDestroy();
        // Removal from ActivityCollector comes last, after the floating ball is detached and the
        // framework's own teardown has run.
        ActivityCollector.removeActivity(this);
    }

    /**
     * 设置支付状态。
     *
     * @param status 当前支付流程的状态
     */
    public void setPayStatus(Const.PayStatus status) {
        this.payStatus = status;
    }

    /**
     * 设置布局模式。
     *
     * @param mode 布局模式值
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     * 根据支付状态处理后续操作（finish + 触发回调）。
     *
     * @return 是否执行了 finish
     */
    public boolean handlePayStatus() {
        // IDLE means no payment flow has started, so nothing is reported and the caller goes on
        // with its own handling.
        if (payStatus == Const.PayStatus.IDLE) {
            return false;
        }
        // CANCELED and PAYING both report CANCELED; leaving during an unfinished payment counts as
        // a cancellation.
        if (payStatus == Const.PayStatus.CANCELED) {
            completePay(Const.PayResult.CANCELED);
        } else if (payStatus == Const.PayStatus.PAYING) {
            // 支付中如果退出则回调为取消
            completePay(Const.PayResult.CANCELED);
        } else if (payStatus == Const.PayStatus.SUCCESS) {
            completePay(Const.PayResult.SUCCESS);
        } else {
            // Any status other than IDLE, CANCELED, PAYING or SUCCESS reports FAILED, and every
            // non-idle path closes the activity through completePay.
            completePay(Const.PayResult.FAILED);
        }
        return true;
    }
}

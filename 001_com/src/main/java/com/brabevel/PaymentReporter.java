/*
 * Queues orders, checks them one at a time through payer.queryAccount, and reports results to
 * YYStatistics. addOrder creates the ApiClient on first use and appends to the queue. The
 * scheduled flag keeps scheduleNext from queuing a second task while one is pending. onOrderResult
 * pairs each response with currentOrder, the order most recently dequeued.
 */
package com.brabevel;

import android.content.Context;

import com.brabevel.sdk.plugins.YYStatistics;
import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.utils.ThreadPoolUtil;

import java.util.ArrayList;

public class PaymentReporter implements PayResultListener {
    public static volatile PaymentReporter instance;
    public final ArrayList<UserDataBean> orderQueue = new ArrayList<>();
    public PayService payer;
    public UserDataBean currentOrder;
    public boolean initialized = false;
    public boolean scheduled = false;


    public static PaymentReporter getInstance() {
        if (instance == null) {
            synchronized (PaymentReporter.class) {
                if (instance == null) {
                    instance = new PaymentReporter();
                }
            }
        }

        return instance;
    }

    /**
     * The queue has an entry here because scheduleNext schedules only when it is non-empty.
     * Clearing scheduled before scheduleNext gives each remaining order its own delayed run, so
     * three queued orders take three successive delays.
     */
    private void processNextOrder() {
        currentOrder = orderQueue.get(0);
        orderQueue.remove(0);
        payer.queryAccount(OrderStatusCode.pendingCode(), currentOrder.getOrder_id(), this);
        scheduled = false;
        scheduleNext();
    }

    public final void init(Context context) {
        if (initialized) return;

        initialized = true;
        payer = new ApiClient(context);
    }

    public final synchronized void scheduleNext() {
        if (orderQueue.size() > 0) {
            if (scheduled) return;
            scheduled = true;
            ThreadPoolUtil.schedule(this::processNextOrder, 10L);
        }
    }

    @Override
    public void onOrderResult(UserDataBean orderDataBean) {
        // ad_report 为 1 时向统计插件上报支付结果
        if (orderDataBean.getAd_report() == 1) {
            // Amount is parsed as a double, truncated to int and floored at 1: "12.9" gives 12 and
            // "0.5" gives 1; success means pay_status is 1.
            YYStatistics.getInstance().pay(
                    currentOrder.getGoods_name(),
                    currentOrder.getGoods_id(),
                    currentOrder.getPayChannel(),
                    orderDataBean.getPay_status() == 1,
                    Math.max((int) Double.parseDouble(currentOrder.getAmount()), 1));
        }
    }

    public void addOrder(Context context, UserDataBean orderDataBean) {
        init(context);
        orderQueue.add(orderDataBean);
        scheduleNext();
    }
}

/*
 * Records an uncaught exception as an ErrorDataBean in a one-entry LogBody and writes it through
 * LogWriter to BRABEVEL_EVENT_LOG.log. It then passes the exception on to the handler given at
 * construction, so that handler should be the one previously installed.
 */
package com.brabevel;

import android.content.Context;

import com.brabevel.yysdk.bean.ErrorDataBean;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler{

    public Context context;

    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuilder crash = new StringBuilder();
        ErrorDataBean errorDataBean = new ErrorDataBean();

        crash.append(e); // 异常类型及描述
        crash.append("\n");
        // setError runs before the message and frames are appended, so error holds only
        // e.toString() and a newline, while msg later gets that plus the message ("null" when
        // getMessage returns null) and one line per stack frame.
        errorDataBean.setError(crash.toString());
        crash.append(e.getMessage()); // 异常信息
        crash.append("\n");

        StackTraceElement[] stackElements = e.getStackTrace(); // 栈空间轨迹追溯
        for (StackTraceElement element : stackElements) {
            crash.append(element.toString()); // 栈帧信息
            crash.append("\n");
        }

        errorDataBean.setMsg(crash.toString());
        errorDataBean.setGv(SdkContext.gameVersion);
        errorDataBean.setSv(SdkContext.getInstance().getSdkVersion());
        LogBody<ErrorDataBean> logBody = new LogBody<>();
        logBody.add(errorDataBean);
        LogWriter.write(context, "BRABEVEL_EVENT_LOG.log", logBody);

        // 交给原有的异常处理器
        defaultHandler.uncaughtException(t, e);
    }
}

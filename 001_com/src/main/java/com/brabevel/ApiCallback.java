package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands an answer with code {@value #SUCCESS} to the success handler; any other answer, an empty
 * body or a transport error goes to the listener's onRequestFailed with the request code.
 */
public class ApiCallback implements Callback<UserDataBean> {
    public static final int SUCCESS = 200;
    public final int requestCode;
    public final BaseListener listener;
    public final Consumer<UserDataBean> onSuccess;

    public ApiCallback(int requestCode, BaseListener listener, Consumer<UserDataBean> onSuccess) {
        this.requestCode = requestCode;
        this.listener = listener;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onResponse(Call<UserDataBean> call, Response<UserDataBean> response) {
        UserDataBean bean = response.body();
        if (bean == null) {
            listener.onRequestFailed(requestCode, new UserDataBean(response.code(), response.message()));
        } else if (bean.getCode() == SUCCESS) {
            onSuccess.accept(bean);
        } else {
            listener.onRequestFailed(requestCode, bean);
        }
    }

    @Override
    public void onFailure(Call<UserDataBean> call, Throwable t) {
        listener.onRequestFailed(requestCode, new UserDataBean(-1, String.valueOf(t.getMessage())));
    }
}

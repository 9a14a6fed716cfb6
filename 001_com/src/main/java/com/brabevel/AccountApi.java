/*
 * Declares the requests made for a signed-in account: mobile update, bind and change, a user-type
 * query, a real-name check and a token login. Each method reports its outcome to the
 * AccountListener passed last.
 */
package com.brabevel;

/**
 * Requests on the logged-in account.
 */
public interface AccountApi {
    void updateMobile(String code, String mobile, String smsCode, String uniqueCode, String oldMobile, AccountListener accountListener);

    void bindMobile(String code, String mobile, String smsCode, AccountListener accountListener);

    void changeMobile(String code, String mobile, String smsCode, AccountListener accountListener);

    void queryUserType(String code, String param, AccountListener accountListener);

    void verifyRealName(String code, String idCard, String realName, AccountListener accountListener);

    void tokenLogin(String key, String value, AccountListener accountListener);
}

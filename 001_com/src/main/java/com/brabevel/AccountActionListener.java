package com.brabevel;

import com.brabevel.yysdk.bean.AccountDataBean;

/**
 * Choices made in the SDK's lists: an account picked, the account list left empty, a row picked.
 */
public interface AccountActionListener {
    default void onAccountSelected(AccountDataBean account) {
    }

    default void onEmpty() {
    }

    default void onItemSelected(int position) {
    }
}
